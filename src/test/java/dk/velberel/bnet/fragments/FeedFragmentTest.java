package dk.velberel.bnet.fragments;

import static org.junit.Assert.assertTrue;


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
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.feed.FeedAdapter;
import dk.velberel.bnet.feed.model.FeedItemType;
import dk.velberel.bnet.feed.model.stickies.StickySurvey;
import dk.velberel.bnet.feed.views.FeedView;
import dk.velberel.bnet.fragments.survey.SurveyDescriptionFragment;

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
        adapter = ((FeedFragment) activity.getCurrentFragment()).feedAdapter;
    }

    @After
    public void stop() {
        session.stop();
    }

    /** The row of the item at the position, as the list shows it. */
    private FeedView row(int position) {
        RecyclerView list = activity.getCurrentFragment().getView().findViewById(R.id.my_recycler_view);
        FeedView row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return row;
    }

    private int position(String text) {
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
            position(title);
        }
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
        assertTrue(lastSticky > 0 && lastSticky < firstItem);
    }

    @Test
    public void aNewsItemOpensItsDetails() {
        row(position("Velkommen til efteråret")).itemView.performClick();
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof DetailsFragment);
        List<String> shown = AppSession.texts(activity.getCurrentFragment().getView());
        assertTrue(shown.toString(), shown.contains("Velkommen til efteråret"));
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
}
