/*
 * Opens the bulletin board through the drawer, picks a child when a picker appears, and waits
 * until a bound row carries the expected bulletin title. shown reads the rows by binding every
 * adapter position itself, not by looking at the laid-out children.
 */
package dk.velberel.bnet.fragments;

import static dk.velberel.bnet.AppSession.idleUntil;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.feed.FeedAdapter;
import dk.velberel.bnet.feed.views.FeedView;

/** The bulletin board as the drawer opens it: pick a child, its bulletins are listed. */
@RunWith(RobolectricTestRunner.class)
public class BulletinFragmentTest {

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
    public void listsTheSeededBulletinForThePickedChild() {
        BNetActivity activity = AppSession.openFromDrawer(R.id.nav_bulletin);
        // A picker may come first. Only then is a child clicked, and the click must hit a view
        // with that label.
        if (!(activity.getCurrentFragment() instanceof BulletinFragment)) {
            assertTrue(Views.click(activity.getCurrentFragment().getView(), "Emil"));
        }
        idleUntil(() -> activity.getCurrentFragment() instanceof BulletinFragment && activity.getCurrentFragment().getView() != null);
        BulletinFragment fragment = (BulletinFragment) activity.getCurrentFragment();
        // shown is rebuilt on each check, so rows that a later load adds are seen as well.
        idleUntil(() -> shown(fragment).contains("Glemt tøj"));
    }

    /** The texts of all the list's rows, as the list binds them. */
    private static List<String> shown(BulletinFragment fragment) {
        // Reads the fragment's feedAdapter field directly.
        FeedAdapter adapter = fragment.feedAdapter;
        RecyclerView list = fragment.getView().findViewById(R.id.my_recycler_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Makes a new holder for each position, parented to the fragment's list, so rows
            // outside the visible area are bound too. An empty adapter gives an empty list.
            FeedView row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            out.addAll(AppSession.texts(row.itemView));
        }
        return out;
    }
}
