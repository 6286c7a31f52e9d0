/*
 * Writes a daily message for child 2002 through DailyMessageActivity, then hosts a fresh
 * DailyMessageFragment and waits until its history holds that message. The fragment is created
 * only after the activity is finishing, so the message has to come back through the fragment's own
 * history.
 */
package dk.velberel.bnet.fragments;

import static dk.velberel.bnet.AppSession.idleUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Screens;
import dk.velberel.bnet.activities.quickmenu.DailyMessageActivity;
import dk.velberel.bnet.models.DailyMessage;

/** Daily messages: DailyMessageActivity writes today's message for a child, DailyMessageFragment lists it. */
@RunWith(RobolectricTestRunner.class)
public class DailyMessageFragmentTest {

    private AppSession session;

    @Before
    public void login() throws Exception {
        session = AppSession.start();
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void aWrittenMessageIsListed() {
        // The userid extra picks the child the message is written for, and the assertion below
        // expects the same id back.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), DailyMessageActivity.class).putExtra("userid", 2002);
        DailyMessageActivity activity = Robolectric.buildActivity(DailyMessageActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.activity_daily_message_text)).setText("Farmor henter kl. 14");
        activity.findViewById(R.id.top_bar_action_accept).performClick();
        // Nothing further runs until the activity is finishing after the accept.
        idleUntil(activity::isFinishing);

        DailyMessageFragment fragment = DailyMessageFragment.newInstance();
        Screens.host(fragment);
        // Read right after hosting, so getView() must not be null here.
        RecyclerView history = fragment.getView().findViewById(R.id.dual_header_history_container);
        idleUntil(() -> listed(history) != null);
        assertEquals(2002, listed(history).UserId);
    }

    private static DailyMessage listed(RecyclerView history) {
        // Skips items that are not DailyMessage and matches on the written text, so other messages
        // in the history don't count. Returns null while nothing matches, which is what the wait
        // tests for.
        return (DailyMessage) Screens.items(history).stream().filter(i -> i instanceof DailyMessage && "Farmor henter kl. 14".equals(((DailyMessage) i).Message)).findFirst().orElse(null);
    }
}
