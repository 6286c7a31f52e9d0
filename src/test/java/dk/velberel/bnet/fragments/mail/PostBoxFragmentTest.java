/*
 * Tests the mail screens of the main activity. Before each test a session starts and a main
 * activity is built and kept in a field. open selects a folder in the drawer and waits until both
 * the adapter and the laid-out rows reach an expected count; openMail taps a row and waits for a
 * non-empty subject. The tests read the inbox and one mail, check the clock format of a sent mail,
 * send a reply and a new mail and find them in the sent folder, archive and delete a mail and
 * check both folders, and search the inbox. texts gathers the visible text under a view for these
 * checks.
 */
package dk.velberel.bnet.fragments.mail;

import static dk.velberel.bnet.AppSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;

/** Mail as the drawer opens it in BNetActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PostBoxFragmentTest {
    private AppSession session;
    /**
     * Built once per test and shared by the helpers, so every folder and mail in a test is opened
     * in the same activity.
     */
    private BNetActivity activity;

    @Before
    public void start() throws Exception {
        session = AppSession.start();
        activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
    }

    @After
    public void stop() {
        session.stop();
    }

    /** Opens a mail folder from the drawer and waits for its list. */
    private RecyclerView open(int navId, int expected) throws Exception {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(navId));
        // Runs the main looper's queued work so the folder switch has taken effect before the list
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.postbox_recyclerview);
        // Both counts must match, because tests tap and read rows by child index, which needs the
        // rows laid out and not only held by the adapter.
        idleUntil(() -> list.getAdapter().getItemCount() == expected && list.getChildCount() == expected);
        return list;
    }

    /** Taps the mail in the list and waits for its details. */
    private void openMail(RecyclerView list, int position) throws Exception {
        // position is a child index of the RecyclerView, so it matches the adapter position only
        // for rows laid out from the top.
        list.getChildAt(position).performClick();
        // The subject view existing is not enough; it must also hold text before the details are
        // read.
        idleUntil(() -> activity.findViewById(R.id.post_item_details_subject) != null
                && ((TextView) activity.findViewById(R.id.post_item_details_subject)).getText().length() > 0);
    }

    @Test
    public void inboxListsTheSeededMailAndOpensOne() throws Exception {
        RecyclerView inbox = open(R.id.nav_inbox, 2);
        // Containment is checked over all shown texts, so the sender and the two subjects match
        // whichever row they are in.
        assertTrue(texts(inbox).containsAll(List.of("Karen (leder)", "Sommerferie", "Tøj til turen")));
        openMail(inbox, 0);
        assertEquals("Sommerferie", ((TextView) activity.findViewById(R.id.post_item_details_subject)).getText().toString());
        assertEquals("Husk at melde ferie senest 1. maj.", ((TextView) activity.findViewById(R.id.post_item_details_content)).getText().toString());
    }

    @Test
    public void aSentMailShowsItsTimeOnTheTwentyFourHourClock() throws Exception {
        openMail(open(R.id.nav_sendt, 1), 0);
        String date = ((TextView) activity.findViewById(R.id.post_item_details_date)).getText().toString();
        // The date text is the failure message, so a wrong format shows in the report; a
        // twelve-hour clock would show this time differently.
        assertTrue(date, date.contains("20:15"));
    }

    @Test
    public void aReplyIsSentAndShownInTheSentBox() throws Exception {
        openMail(open(R.id.nav_inbox, 2), 0);
        activity.findViewById(R.id.post_item_details_reply_icon).performClick();
        idleUntil(() -> activity.findViewById(R.id.fragment_post_composer_body) != null);
        ((EditText) activity.findViewById(R.id.fragment_post_composer_body)).setText("Vi holder ferie i juli.");
        activity.findViewById(R.id.fragment_post_composer_send).performClick();
        // The composer's body view disappearing marks that sending finished and the composer
        // closed.
        idleUntil(() -> activity.findViewById(R.id.fragment_post_composer_body) == null);
        // The sent folder goes from one mail to two.
        RecyclerView sent = open(R.id.nav_sendt, 2);
        assertTrue(texts(sent).containsAll(List.of("Re: Sommerferie", "Vi holder ferie i juli.")));
    }

    @Test
    public void aNewMailIsSentAndShownInTheSentBox() throws Exception {
        open(R.id.nav_inbox, 2);
        activity.findViewById(R.id.fragment_post_box_fab).performClick();
        idleUntil(() -> activity.findViewById(R.id.fragment_post_composer_body) != null);
        // Waits for the contacts spinner to leave view before a receiver is typed by hand.
        idleUntil(() -> activity.findViewById(R.id.fragment_post_composer_contacts_spinner).getVisibility() != View.VISIBLE);
        ((TextView) activity.findViewById(R.id.fragment_post_composer_receiver)).setText("Stuen Mariehønen");
        ((EditText) activity.findViewById(R.id.fragment_post_composer_subject)).setText("Afhentning");
        ((EditText) activity.findViewById(R.id.fragment_post_composer_body)).setText("Mormor henter fredag.");
        activity.findViewById(R.id.fragment_post_composer_send).performClick();
        idleUntil(() -> activity.findViewById(R.id.fragment_post_composer_body) == null);
        RecyclerView sent = open(R.id.nav_sendt, 2);
        assertTrue(texts(sent).containsAll(List.of("Stuen Mariehønen", "Afhentning", "Mormor henter fredag.")));
    }

    @Test
    public void archivingMovesTheMailToTheArchive() throws Exception {
        openMail(open(R.id.nav_inbox, 2), 0);
        activity.findViewById(R.id.post_item_details_more_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The more icon opens a popup whose content view is a ListView, reached through
        // Robolectric's latest popup window; entry 0 must be Archive.
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Archive", ((TextView) menu.getChildAt(0).findViewById(androidx.appcompat.R.id.title)).getText().toString());
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idleUntil(() -> activity.findViewById(R.id.post_item_details_subject) == null);
        // The archive now holds the moved mail beside one it already had, and the inbox drops to
        // one.
        assertTrue(texts(open(R.id.nav_archive, 2)).containsAll(List.of("Sommerferie", "Velkommen")));
        assertFalse(texts(open(R.id.nav_inbox, 1)).contains("Sommerferie"));
    }

    @Test
    public void deletingMovesTheMailToTheDeletedBox() throws Exception {
        // Position 1 is the second inbox mail; after deleting, the deleted folder holds one mail
        // and it is this one.
        openMail(open(R.id.nav_inbox, 2), 1);
        activity.findViewById(R.id.post_item_details_delete_icon).performClick();
        idleUntil(() -> activity.findViewById(R.id.post_item_details_subject) == null);
        assertTrue(texts(open(R.id.nav_deleted, 1)).contains("Tøj til turen"));
        assertFalse(texts(open(R.id.nav_inbox, 1)).contains("Tøj til turen"));
    }

    @Test
    public void searchShowsOnlyTheMatchingMail() throws Exception {
        open(R.id.nav_inbox, 2);
        activity.findViewById(R.id.postbox_header_search).performClick();
        EditText search = activity.findViewById(R.id.postbox_header_edittext);
        // The query does not appear in the matching mail's subject, so search must look beyond
        // subjects.
        search.setText("gummistøvler");
        // Firing the keyboard's search action submits the query.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView inbox = activity.findViewById(R.id.postbox_recyclerview);
        // Waits for exactly one item, both in the adapter and on screen.
        idleUntil(() -> inbox.getAdapter().getItemCount() == 1 && inbox.getChildCount() == 1);
        assertTrue(texts(inbox).contains("Tøj til turen"));
        assertFalse(texts(inbox).contains("Sommerferie"));
    }

    /** The texts of the shown TextViews under the view. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only shown views count: a hidden group adds nothing, not even its children, so texts
        // from closed screens or hidden rows do not match.
        if (view.isShown()) {
            if (view instanceof TextView) out.add(((TextView) view).getText().toString());
            if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
