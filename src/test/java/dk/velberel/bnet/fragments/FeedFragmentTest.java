/*
 * openFeed opens BNetActivity on its feed and keeps the feed fragment's adapter for all tests. row
 * binds any position into a fresh holder, and position finds the first row whose texts include a
 * string, so tests can reach rows outside the visible area. The tests cover the seeded titles, the
 * order of stickies before other items, what a news item and each sticky kind open, and the
 * translate toggle. After each tap, AppSession.settle is called before the current fragment is
 * read.
 */
package dk.velberel.bnet.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.area.genericform.fragments.contractsigning.ContractSigningFormListFragment;
import dk.velberel.bnet.contactbook.fragments.ContactBookMessagesFragment;
import dk.velberel.bnet.feed.FeedAdapter;
import dk.velberel.bnet.feed.model.FeedItemType;
import dk.velberel.bnet.feed.model.stickies.StickyCareRequirementRsvp;
import dk.velberel.bnet.feed.model.stickies.StickyContactBook;
import dk.velberel.bnet.feed.model.stickies.StickyContractSigning;
import dk.velberel.bnet.feed.model.stickies.StickyIncompleteIndexCard;
import dk.velberel.bnet.feed.model.stickies.StickySurvey;
import dk.velberel.bnet.feed.model.stickies.StickyUnreadMail;
import dk.velberel.bnet.feed.model.stickies.StickyVoucher;
import dk.velberel.bnet.feed.views.FeedView;
import dk.velberel.bnet.fragments.indexcard.DynamicIndexCardFragment;
import dk.velberel.bnet.fragments.mail.PostBoxFragment;
import dk.velberel.bnet.fragments.survey.SurveyDescriptionFragment;
import dk.velberel.bnet.fragments.voucher.VoucherListFragment;

/** The feed of the main screen: its items and stickies as the server has them, and what a tap opens. */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {

    private AppSession session;
    private BNetActivity activity;
    private FeedAdapter adapter;

    @Before
    public void openFeed() throws Exception {
        session = AppSession.start();
        activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        AppSession.settle();
        // The first screen must be a FeedFragment, or this cast fails before any test runs.
        adapter = ((FeedFragment) activity.getCurrentFragment()).feedAdapter;
    }

    @After
    public void stop() {
        session.stop();
    }

    /** The row of the item at the position, as the list shows it. */
    private FeedView row(int position) {
        // Each call makes and binds a new holder in the feed's own list, so the position need not
        // be laid out.
        RecyclerView list = activity.getCurrentFragment().getView().findViewById(R.id.my_recycler_view);
        FeedView row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return row;
    }

    private int position(String text) {
        // Binds every row in turn until one matches. The first match wins, and a missing text
        // fails the test with AssertionError.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (AppSession.texts(row(i).itemView).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("not in the feed: " + text);
    }

    @Test
    public void listsTheSeededItemsAfterTheStickies() {
        for (String title : new String[]{"Velkommen til efteråret", "Forældrekaffe", "Sommerfest", "Tur i skoven",
                "Madplan", "Forældresamtale", "Tilfredshed", "Unread mail"}) {
            // Called only for its check that each title is in some row.
            position(title);
        }
        // -1 and MAX_VALUE stand for none found. If there is no item other than stickies, meta or
        // notifications, firstItem stays MAX_VALUE and only lastSticky > 0 decides.
        int lastSticky = -1;
        int firstItem = Integer.MAX_VALUE;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            FeedItemType type = adapter.getItem(i).getFeedType();
            if (type == FeedItemType.Sticky) {
                lastSticky = i;
            } else if (type != FeedItemType.Meta && type != FeedItemType.Notification) {
                firstItem = Math.min(firstItem, i);
            }
        }
        // Example: stickies at 0 to 3 and the first item at 4 give 3 > 0 and 3 < 4. lastSticky > 0
        // also requires a sticky somewhere past position 0.
        assertTrue(lastSticky > 0 && lastSticky < firstItem);
    }

    @Test
    public void aNewsItemOpensItsDetails() {
        row(position("Velkommen til efteråret")).itemView.performClick();
        // The tap replaces the fragment, and settle runs before getCurrentFragment is read.
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof DetailsFragment);
        List<String> shown = AppSession.texts(activity.getCurrentFragment().getView());
        assertTrue(shown.toString(), shown.contains("Velkommen til efteråret"));
        // The texts are joined with spaces so the phrase is found even inside a longer body text.
        assertTrue(shown.toString(), String.join(" ", shown).contains("Vi har haft en god start"));
    }

    @Test
    public void theSurveyStickyOpensTheSurvey() {
        int position = position("Tilfredshed");
        assertTrue(adapter.getItem(position) instanceof StickySurvey);
        row(position).itemView.performClick();
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof SurveyDescriptionFragment);
        List<String> shown = AppSession.texts(activity.getCurrentFragment().getView());
        assertTrue(shown.toString(), shown.contains("Tilfredshed"));
        assertTrue(shown.toString(), shown.contains("Hvor tilfreds er du med institutionen?"));
    }

    @Test
    public void anItemIsTranslatedAndShownInTheOriginalAgain() {
        View row = row(position("Tur i skoven")).itemView;
        // The button is found by its localised label, and click returns false if no view carries
        // it.
        assertTrue(Views.click(row, activity.getString(R.string.feed_cell_button_translate)));
        // The stand-in translates word by word from its dictionary (Danish to the app's English)
        AppSession.idleUntil(() -> Views.find(row, "Tur in the forest") != null);
        // The original title is expected back at once, with no wait as there was for the
        // translation.
        assertTrue(Views.click(row, activity.getString(R.string.feed_cell_button_original)));
        assertNotNull(Views.find(row, "Tur i skoven"));
        assertNotNull(Views.find(row, activity.getString(R.string.feed_cell_button_translate)));
    }

    @Test
    public void eachKindOfStickyOpensItsScreen() {
        // Each row holds the sticky class, the fragment class it must open, and a text that screen
        // must show.
        Object[][] screens = {{StickyVoucher.class, VoucherListFragment.class, "Fripladstilskud 2025"},
                {StickyCareRequirementRsvp.class, HolidayPeriodFragment.class, "Efterårsferie"},
                {StickyContractSigning.class, ContractSigningFormListFragment.class, "Pladsaftale"},
                {StickyIncompleteIndexCard.class, DynamicIndexCardFragment.class, "Tilladelser"},
                {StickyContactBook.class, ContactBookMessagesFragment.class, "Emil har haft en god dag og spist det hele."},
                {StickyUnreadMail.class, PostBoxFragment.class, "Sommerferie"}};
        for (Object[] screen : screens) {
            int position = 0;
            while (!((Class<?>) screen[0]).isInstance(adapter.getItem(position))) position++;
            row(position).itemView.performClick();
            AppSession.settle();
            assertEquals(screen[1], activity.getCurrentFragment().getClass());
            assertTrue(AppSession.texts(activity.getCurrentFragment().getView()).contains((String) screen[2]));
            // Back returns to the feed, which the next pass needs because row() reads the list
            // from the current fragment's view.
            activity.onBackPressed();
        }
    }
}
