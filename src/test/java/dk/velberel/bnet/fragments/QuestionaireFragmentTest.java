/*
 * Checks that answering a questionnaire from its list shows when the list comes back. The test
 * builds the main activity, selects the questionnaire entry in the drawer, opens one questionnaire
 * by its title, fills and accepts the answer screen, and hands RESULT_OK back to the main
 * activity. The reloaded list may order its two items differently, so the answered one is found by
 * its non-null answer rather than by position.
 */
package dk.velberel.bnet.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.quickmenu.QuestionaireActivity;
import dk.velberel.bnet.models.questionaire.Questionnaire;
import dk.velberel.bnet.questionaire.YesNoItem;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;

/** Questionnaires from the drawer: each child's questionnaire is listed; an answer sent is in the next list. */
@RunWith(RobolectricTestRunner.class)
public class QuestionaireFragmentTest {

    private AppSession session;

    @Before
    public void login() throws Exception {
        session = AppSession.start();
    }

    @After
    public void logout() {
        session.stop();
    }

    @Test
    public void answeringAQuestionnaireIsSeenInTheNextList() {
        ActivityController<BNetActivity> main = Robolectric.buildActivity(BNetActivity.class).setup();
        BNetActivity activity = main.get();
        AppSession.settle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Calling onNavigationItemSelected directly picks the entry without opening the drawer.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_questionnaire));
        AppSession.settle();
        RecyclerView list = activity.findViewById(R.id.dual_header_history_container);
        // Two questionnaires, and the first has no answer yet, so an answer found afterwards shows
        // a change.
        assertEquals(2, list.getAdapter().getItemCount());
        Questionnaire first = (Questionnaire) ((HistoryAdapter) list.getAdapter()).getItem(0);
        assertNull(first.Answer);

        // assertTrue fails the test if no row with that title is tapped; the tap starts the answer
        // screen for a result.
        assertTrue(Views.click(list, "Tilladelse til billeder"));
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<QuestionaireActivity> answer = Robolectric.buildActivity(QuestionaireActivity.class, open).setup();
        ((YesNoItem) answer.get().findViewById(R.id.activity_questionaire_yes_no)).setYes(true);
        ((EditText) answer.get().findViewById(R.id.activity_questionaire_comment)).setText("Gerne");
        answer.get().findViewById(R.id.top_bar_action_accept).performClick();
        AppSession.settle();
        assertTrue(answer.get().isFinishing());
        // The result carries no data, so the answer seen afterwards must come from the list
        // loading it again.
        shadowOf(activity).receiveResult(open, android.app.Activity.RESULT_OK, null);
        AppSession.settle();

        // The adapter is fetched again in case the list was given a new one.
        HistoryAdapter next = (HistoryAdapter) list.getAdapter();
        Questionnaire answered = (Questionnaire) next.getItem(0);
        Questionnaire other = (Questionnaire) next.getItem(1);
        // Order is not assumed: with items [unanswered, answered], the swap makes answered item 1
        // and other item 0.
        if (answered.Answer == null) {
            answered = other;
            other = (Questionnaire) next.getItem(0);
        }
        assertNull(other.Answer);
        // The yes choice is expected to be stored as answer value 1.
        assertEquals(1, answered.Answer.Answer);
        assertEquals("Gerne", answered.Answer.Comment);
    }
}
