/*
 * Checks the list of rolling pickup plan weeks for child 2001. showWeeks hosts a
 * PickupRollingFragment and blocks until its RecyclerView adapter holds exactly the expected
 * number of weeks. titles reads the week titles back out of the PickupRollingAdapter in order. The
 * test adds a week through the floating button and PickupCreateRollingActivity, then hosts a fresh
 * fragment to see it. Each test gets its own session from login and stop.
 */
package dk.velberel.bnet.area.attendance.old;

import static dk.velberel.bnet.AppSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Screens;
import dk.velberel.bnet.area.attendance.old.other.PickupCreateRollingActivity;
import dk.velberel.bnet.area.attendance.old.other.PickupRollingAdapter;
import dk.velberel.bnet.models.profile.Profile;

/** Rolling weeks: PickupRollingFragment lists the child's plan weeks; PickupCreateRollingActivity adds one. */
@RunWith(RobolectricTestRunner.class)
public class PickupRollingFragmentTest {

    private AppSession session;

    @Before
    public void login() throws Exception {
        session = AppSession.start();
    }

    @After
    public void stop() {
        session.stop();
    }

    private static PickupRollingFragment showWeeks(int count) {
        PickupRollingFragment fragment = PickupRollingFragment.newInstance();
        fragment.setChild(Profile.getInstance().getChildById(2001));
        Screens.host(fragment);
        RecyclerView list = fragment.getView().findViewById(R.id.dual_header_history_container);
        // The wait is for an exact count, not a minimum, so showWeeks(3) after the save only
        // returns once the added week is loaded.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return fragment;
    }

    private static List<String> titles(PickupRollingFragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.dual_header_history_container);
        // Maps each week to its Title field in the adapter's order; the assertions compare ordered
        // lists, so position matters as well as content.
        return ((PickupRollingAdapter) list.getAdapter()).getAll().stream().map(w -> w.Title).collect(Collectors.toList());
    }

    @Test
    public void aNewPlanWeekIsListedAfterTheOthers() {
        PickupRollingFragment fragment = showWeeks(2);
        assertEquals(List.of("Uge A", "Uge B"), titles(fragment));

        fragment.getView().findViewById(R.id.fragment_pickup_rolling_fab).performClick();
        // The fab click is only recorded as a started intent, and the activity is built from that
        // intent so it receives whatever extras the fragment put in.
        Intent started = shadowOf(fragment.getActivity()).getNextStartedActivity();
        PickupCreateRollingActivity activity = Robolectric.buildActivity(PickupCreateRollingActivity.class, started).setup().get();
        LinearLayout days = activity.findViewById(R.id.create_rolling_container);
        // Waits until the container holds seven child rows before the title is filled and the form
        // accepted.
        idleUntil(() -> days.getChildCount() == 7);
        ((EditText) activity.findViewById(R.id.create_rolling_title)).setText("Uge C");
        activity.findViewById(R.id.top_bar_action_accept).performClick();
        idleUntil(activity::isFinishing);

        // A new fragment is hosted for the check, and the expected list puts the new week after
        // the existing two.
        assertEquals(List.of("Uge A", "Uge B", "Uge C"), titles(showWeeks(3)));
    }
}
