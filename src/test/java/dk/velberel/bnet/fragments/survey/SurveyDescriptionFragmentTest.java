/*
 * Answers a survey reached from its sticky in the feed for both children of the profile:
 * description, rating, free text and summary. answerForBothChildren binds the feed row of the
 * first StickySurvey and clicks it. It then moves forward with the toolbar's second child, sets
 * the rating and the text, switches on every child selector and stops at the submit dialog. The
 * success test collects each answer's ForUserId from the answers request on the Volley queue and
 * rereads the feed. The failure test stops the server before submitting and expects an error toast
 * while the summary stays shown.
 */
package dk.velberel.bnet.fragments.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.feed.FeedAdapter;
import dk.velberel.bnet.feed.model.InitFeedItem;
import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;
import dk.velberel.bnet.feed.model.stickies.StickySurvey;
import dk.velberel.bnet.feed.views.FeedView;
import dk.velberel.bnet.fragments.FeedFragment;
import dk.velberel.bnet.models.profile.Profile;

/** A survey answered from its sticky in the feed: description, a rating, a text, the summary, posted for each child, or kept with an error. */
@RunWith(RobolectricTestRunner.class)
public class SurveyDescriptionFragmentTest {

    private AppSession session;
    /**
     * Built and settled in openFeed, so each test starts with the feed as the current fragment.
     */
    private BNetActivity activity;

    @Before
    public void openFeed() throws Exception {
        session = AppSession.start();
        activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        AppSession.settle();
    }

    @After
    public void stop() {
        session.stop();
    }

    private View screen() {
        return activity.getCurrentFragment().getView();
    }

    /**
     * Clicks the toolbar's second child, used as the forward button on the survey screens, then
     * settles before the next screen is read.
     */
    private void forward() {
        ((ViewGroup) screen().findViewById(R.id.toolbar)).getChildAt(1).performClick();
        AppSession.settle();
    }

    /** Answers the feed's survey for both children, up to the dialog that asks to submit. */
    private void answerForBothChildren() {
        FeedAdapter adapter = ((FeedFragment) activity.getCurrentFragment()).feedAdapter;
        RecyclerView list = screen().findViewById(R.id.my_recycler_view);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof StickySurvey) {
                // The row is created and bound by hand from the adapter, so the survey sticky can
                // be clicked whether or not the list has laid it out.
                FeedView row = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(row, i);
                row.itemView.performClick();
                break;
            }
        }
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof SurveyDescriptionFragment);

        forward();
        SimpleRatingBar rating = screen().findViewById(R.id.survey_ratingBar);
        // A single ACTION_UP one pixel inside the bar's right edge, placed at its last star.
        rating.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, rating.getWidth() - 1, 1, 0));
        forward();
        ((EditText) screen().findViewById(R.id.free_text_answer)).setText("Flere ture i skoven");
        forward();
        assertTrue(activity.getCurrentFragment() instanceof SurveySummeryFragment);
        // Both children get the answers
        ViewGroup children = screen().findViewById(R.id.child_selector_container);
        for (int i = 0; i < children.getChildCount(); i++) {
            CompoundButton on = children.getChildAt(i).findViewById(R.id.child_switch_switch);
            // Rows without a child switch are skipped; every switch that exists is turned on.
            if (on != null) {
                on.setChecked(true);
            }
        }
        forward();
    }

    @Test
    public void aSurveyFromTheFeedIsAnsweredAndPosted() {
        answerForBothChildren();
        List<Integer> answeredFor = new ArrayList<>();
        // Added before submitting so it sees the answers request; that request's body is a JSON
        // array with one object per answer.
        VolleySingleton.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
            try {
                if (request.getUrl().endsWith("/surveys/answers")) {
                    for (JsonElement answer : JsonParser.parseString(new String(request.getBody(), StandardCharsets.UTF_8)).getAsJsonArray()) {
                        answeredFor.add(answer.getAsJsonObject().get("ForUserId").getAsInt());
                    }
                }
            } catch (AuthFailureError e) {
                // getBody can throw AuthFailureError, which is turned into a test failure.
                throw new AssertionError(e);
            }
        });
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.idleUntil(() -> activity.getCurrentFragment() instanceof FeedFragment);
        // Each question is answered once for each child
        Collections.sort(answeredFor);
        // Two answers for each of the children 2001 and 2002 give four entries; sorting makes the
        // order in the request irrelevant.
        assertEquals(List.of(2001, 2001, 2002, 2002), answeredFor);

        // The next read of the feed has no survey sticky left
        InitFeedItem feed = AppSession.await((NetworkListener<InitFeedItem> l) ->
                new VolleyFeedHandles(activity).getInitFeedItems(Profile.getInstance().id, 10, l));
        // AppSession.await turns the callback-based feed request into its result, which must no
        // longer hold a survey sticky.
        for (StickyFeedItem sticky : feed.StickyItems) {
            assertFalse(sticky instanceof StickySurvey);
        }
    }

    @Test
    public void aSurveyThatFailsToPostStaysWithAnError() {
        answerForBothChildren();
        // The server is stopped only after answering, so only the post of the answers fails.
        session.server.stop();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.settle();
        assertEquals(activity.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
        // After the failed post, the summary stays the current fragment and the feed does not come
        // back.
        assertTrue(activity.getCurrentFragment() instanceof SurveySummeryFragment);
    }
}
