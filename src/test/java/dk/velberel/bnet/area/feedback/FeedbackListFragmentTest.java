/*
 * Walks user feedback from the drawer. It opens the entry, taps the child Sofie and checks that
 * the FeedbackListFragment's list is empty. It then taps Add to reach GenericFormFragment, picks
 * the topic Mad, types a text and saves. Last, it checks that the list fragment is back with one
 * item. Every Views.click result is asserted, and AppSession.settle follows each click that
 * changes the screen.
 */
package dk.velberel.bnet.area.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Screens;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;

/** User feedback from the drawer: the child's list is empty, feedback with a picked topic is sent and then listed. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackListFragmentTest {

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
    public void sentFeedbackIsListed() {
        BNetActivity activity = AppSession.openFromDrawer(R.id.nav_user_feedback);
        View root = activity.findViewById(R.id.drawer_layout);
        assertTrue(Views.click(root, "Sofie"));
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof FeedbackListFragment);
        RecyclerView list = activity.findViewById(R.id.recycleview_fragment_generic_fragment);
        // An adapter that is still null counts as zero rows, so the empty check holds whether or
        // not the list has been given an adapter yet.
        assertEquals(0, list.getAdapter() == null ? 0 : list.getAdapter().getItemCount());

        assertTrue(Views.click(root, "Add"));
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof GenericFormFragment);
        Screens.pick(activity, "Emne", "Mad");
        ((EditText) activity.findViewById(R.id.edittext_form_input)).setText("Mere frugt, tak");
        assertTrue(Views.click(root, "Save"));
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof FeedbackListFragment);
        // Looked up again after saving, because the earlier reference may belong to the list
        // fragment that was replaced by the form.
        list = activity.findViewById(R.id.recycleview_fragment_generic_fragment);
        // Exactly one row: the empty list plus the one feedback just sent.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
