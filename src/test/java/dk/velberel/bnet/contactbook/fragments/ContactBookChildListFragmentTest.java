/*
 * Opens the contact book the way the navigation drawer does. Setup builds BNetActivity, passes the
 * nav_contact_book menu item to onNavigationItemSelected and idles the main looper. childList
 * waits for the child RecyclerView to have an adapter and exactly two attached rows. The test
 * checks that the shown texts include both child names and one message line for each.
 */
package dk.velberel.bnet.contactbook.fragments;

import static dk.velberel.bnet.AppSession.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

/** The contact book's child list as the drawer opens it in BNetActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContactBookChildListFragmentTest {
    private AppSession session;
    private BNetActivity activity;

    @Before
    public void start() throws Exception {
        session = AppSession.start();
        activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Calls the activity's navigation callback directly with the real menu item instead of
        // opening the drawer and tapping.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_contact_book));
        // Runs the fragment change and other posted work before any test looks up the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        session.stop();
    }

    private RecyclerView childList() {
        RecyclerView list = activity.findViewById(R.id.contactbook_child_list);
        // Counts attached rows, not adapter items, so both rows must be laid out, one per child,
        // before a test reads their texts.
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        return list;
    }

    @Test
    public void theChildListShowsEachChildsThread() {
        List<String> texts = texts(childList());
        // containsAll ignores order and extra entries, so other labels on the rows do not affect
        // the check.
        assertTrue(texts.containsAll(List.of("Emil", "Sofie", "Emil har haft en god dag og spist det hele.", "Sofie har sovet dårligt i nat.")));
    }

    /** The texts of the shown TextViews under the view. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not shown, or whose ancestor is not, contributes nothing, and neither do
        // its children.
        if (view.isShown()) {
            if (view instanceof TextView) out.add(((TextView) view).getText().toString());
            if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
