/*
 * Checks that answering feed items through their answer screens changes what the stub server
 * returns afterwards. Each test logs in through AppSession, fetches the item with
 * VolleyFeedHandles and passes it as an intent extra to the answer activity. It fills the
 * controls, taps the top bar's accept action, waits for the screen to finish, then reads the item
 * again to check the stored reply or booking. The last test shows the re-read activity in
 * DetailsFragment inside the main activity and checks the shown texts.
 */
package dk.velberel.bnet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.model.Replies;
import dk.velberel.bnet.feed.model.Timeslot;
import dk.velberel.bnet.fragments.DetailsFragment;

/** Answers to an activity and a conference from the feed, as the next read of the item shows them. */
@RunWith(RobolectricTestRunner.class)
public class FeedAnswerActivitiesTest {

    private AppSession session;
    private final VolleyFeedHandles handles = new VolleyFeedHandles(ApplicationProvider.getApplicationContext());

    @Before
    public void login() throws Exception {
        session = AppSession.start();
    }

    @After
    public void stop() {
        session.stop();
    }

    /** Emil signs up for the parents' coffee with a comment on the answer screen. */
    private void answerCoffee() {
        ActivityFeedItem coffee = AppSession.await((NetworkListener<ActivityFeedItem> l) -> handles.getActivity("1202", l));
        Activity screen = Robolectric.buildActivity(AcceptActivityInvitationActivity.class,
                new Intent().putExtra("activity", coffee)).setup().get();
        ((CompoundButton) screen.findViewById(R.id.child_switch_switch)).setChecked(true);
        ((EditText) screen.findViewById(R.id.accept_comment)).setText("Vi kommer gerne");
        screen.findViewById(R.id.accept_topbar).findViewById(R.id.top_bar_action_accept).performClick();
        // The screen finishing is taken as the sign that its request was answered; if it never
        // finishes, idleUntil fails after 15 s with a timeout.
        AppSession.idleUntil(screen::isFinishing);
    }

    @Test
    public void anActivityAnswerIsStoredWithItsComment() {
        answerCoffee();

        ActivityFeedItem read = AppSession.await((NetworkListener<ActivityFeedItem> l) -> handles.getActivity("1202", l));
        Replies emil = null;
        // If several replies have UserId 2001 the last one wins; with none, emil stays null and
        // the next line throws.
        for (Replies reply : read.Replies) {
            if (reply.UserId == 2001) {
                emil = reply;
            }
        }
        assertTrue(emil.Attending);
        assertEquals("Vi kommer gerne", emil.Comment);
    }

    @Test
    public void aConferenceBookingTakesTheTimeslot() {
        ConferenceFeedItem talk = AppSession.await((NetworkListener<ConferenceFeedItem> l) -> handles.getConference("1206", l));
        Activity screen = Robolectric.buildActivity(ConferenceActivity.class,
                new Intent().putExtra("item", talk)).setup().get();
        ((Spinner) screen.findViewById(R.id.child_time_chooser_view_spinner)).setSelection(1);
        screen.findViewById(R.id.activity_conference_topbar).findViewById(R.id.top_bar_action_accept).performClick();
        AppSession.idleUntil(screen::isFinishing);

        ConferenceFeedItem read = AppSession.await((NetworkListener<ConferenceFeedItem> l) -> handles.getConference("1206", l));
        Timeslot first = read.Timeslots[0];
        assertTrue(first.Occupied);
        assertEquals(2001, first.ChildId);
    }

    @Test
    public void theDetailsOfTheAnsweredActivityShowTheReply() {
        answerCoffee();
        BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
        AppSession.settle();
        // The activity is read again after answering, so the details screen gets the item with the
        // new reply rather than the copy fetched before.
        ActivityFeedItem read = AppSession.await((NetworkListener<ActivityFeedItem> l) -> handles.getActivity("1202", l));
        DetailsFragment details = new DetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("feeditem", read);
        details.setArguments(arguments);
        main.switchToDetails(details);
        AppSession.settle();
        List<String> shown = AppSession.texts(details.getView());
        // The list of shown texts doubles as the failure message, so a failing check prints what
        // the details screen did show.
        assertTrue(shown.toString(), shown.contains("29 of 30 spots left"));
        assertTrue(shown.toString(), shown.contains(main.getString(R.string.feed_activity_participation_edit)));
    }
}
