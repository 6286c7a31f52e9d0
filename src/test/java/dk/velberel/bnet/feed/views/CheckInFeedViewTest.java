package dk.velberel.bnet.feed.views;

import static dk.velberel.bnet.AppSession.idleUntil;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.FeedAdapter;
import dk.velberel.bnet.feed.model.CheckInFeedItem;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.Status;

/** Check-in: a tap on the feed's check-in row checks the child in at the institution, the next tap checks it out. */
@RunWith(RobolectricTestRunner.class)
public class CheckInFeedViewTest {

    private AppSession session;

    @Before
    public void login() throws Exception {
        session = AppSession.start();
    }

    @After
    public void stop() {
        session.stop();
    }

    private static String rowText(RecyclerView feed) {
        return ((TextView) feed.getChildAt(0).findViewById(R.id.feed_row_checkin_checkin)).getText().toString();
    }

    @Test
    public void tappingTheRowChecksTheChildInThenOut() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView feed = new RecyclerView(activity);
        feed.setLayoutManager(new LinearLayoutManager(activity));
        List<FeedItem> items = new ArrayList<>();
        items.add(new CheckInFeedItem(2001));
        feed.setAdapter(new FeedAdapter(items, activity, null, null));
        activity.setContentView(feed);
        idleUntil(() -> feed.getChildCount() == 1);
        assertEquals("Check Emil in", rowText(feed));

        feed.getChildAt(0).performClick();
        idleUntil(() -> "Check Emil out".equals(rowText(feed)));
        assertEquals(Status.StatusType.CheckedIn, Profile.getInstance().getChildById(2001).getStatus().getStatusType());

        feed.getChildAt(0).performClick();
        idleUntil(() -> "Check Emil in".equals(rowText(feed)));
        assertEquals(Status.StatusType.CheckedOut, Profile.getInstance().getChildById(2001).getStatus().getStatusType());
    }
}
