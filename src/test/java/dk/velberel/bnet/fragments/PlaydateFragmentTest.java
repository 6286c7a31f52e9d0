/*
 * Drives the playdate screens through the main activity, with a session started before each test
 * and stopped after it. Each test opens the playdate list from the drawer and works a child screen
 * the list starts for a result. Robolectric only records that start, so the test builds the child
 * screen from the recorded intent and hands its result back to the list activity by hand. The
 * first test creates a playdate and expects the list to grow from one item to two. The second
 * answers the first invitation through its swipe action and checks the answer stored on it.
 */
package dk.velberel.bnet.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import android.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Screens;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.quickmenu.PlaydateActivity;
import dk.velberel.bnet.models.PlaydateAnswer;
import dk.velberel.bnet.models.PlaydateInvitation;
import dk.velberel.bnet.sharedmenu.CommentActivity;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;

/** Playdates from the drawer: the children's playdates are listed; one created is in the next list; an invitation is answered. */
@RunWith(RobolectricTestRunner.class)
public class PlaydateFragmentTest {

    /**
     * Started fresh before each test and stopped after it, so every test begins from the same
     * seeded data.
     */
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
    public void aCreatedPlaydateIsInTheNextList() {
        BNetActivity activity = AppSession.openFromDrawer(R.id.nav_playdate);
        RecyclerView list = activity.findViewById(R.id.dual_header_history_container);
        // One playdate before creating, so the count of two at the end shows the new one was added
        // beside it rather than replacing it.
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(Views.find(list, "Legeaftale hos Oliver"));

        // Tapping the add button starts the create screen for a result; the recorded intent is
        // reused both to build that screen and to deliver its result.
        activity.findViewById(R.id.fragment_illness_fab).performClick();
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<PlaydateActivity> create = Robolectric.buildActivity(PlaydateActivity.class, open).setup();
        AppSession.settle();
        ((EditText) create.get().findViewById(R.id.activity_playdate_description)).setText("Leg i parken");
        create.get().findViewById(R.id.multi_select_button).performClick();
        // The invite picker is the latest dialog; clicking row 0 ticks the first invitee, and the
        // positive button confirms the choice.
        AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
        invite.getListView().performItemClick(invite.getListView().getChildAt(0), 0, 0);
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        create.get().findViewById(R.id.top_bar_action_accept).performClick();
        AppSession.settle();
        // Accepting must finish the create screen before RESULT_OK is passed back with the same
        // intent, since Robolectric does not return results between activities by itself.
        assertTrue(create.get().isFinishing());
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, null);
        AppSession.settle();

        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(Views.find(list, "Leg i parken"));
    }

    @Test
    public void anInvitationIsAnsweredWithAComment() {
        BNetActivity activity = AppSession.openFromDrawer(R.id.nav_playdate);
        RecyclerView list = activity.findViewById(R.id.dual_header_history_container);
        ((HistoryAdapter) list.getAdapter()).onItemArchive(0); // Oliver's invitation swiped to the end: attending
        // Archiving row 0 starts the comment screen for a result; it is built from that recorded
        // intent.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<CommentActivity> comment = Robolectric.buildActivity(CommentActivity.class, open).setup();
        ((EditText) comment.get().findViewById(R.id.activity_comment_comment)).setText("Emil glæder sig");
        comment.get().findViewById(R.id.top_bar_action_accept).performClick();
        assertTrue(comment.get().isFinishing());
        // Unlike the create flow, the code and data the comment screen actually set are passed
        // back, so the list receives what that screen produced.
        shadowOf(activity).receiveResult(open, shadowOf(comment.get()).getResultCode(), shadowOf(comment.get()).getResultIntent());
        AppSession.settle();

        // The list as the stand-in now has it: Emil's answer with its comment
        PlaydateAnswer answer = ((PlaydateInvitation) Screens.items(list).get(0)).Answers.get(0);
        // Read from the adapter's data rather than from views, so this checks what the list holds
        // after the round trip: attending, the typed comment, and invitee 2001.
        assertEquals(PlaydateAnswer.AnswerType.Attending, answer.Answer);
        assertEquals("Emil glæder sig", answer.Comment);
        assertEquals(2001, answer.InviteeId);
    }
}
