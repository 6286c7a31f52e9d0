/*
 * Drives the pickup week plan for child 2001 under Robolectric. A session is opened before each
 * test and stopped after it. showPlan hosts a PickupFragment and waits for its adapter to fill,
 * and nextMonday finds next week's Monday in that adapter. The test checks that day's scheduled
 * time and picker, then edits the day through the PickupSingleDayCreateActivity the fragment
 * starts. Finally it reads the override from a newly hosted fragment, not from the first one's
 * adapter.
 */
package dk.velberel.bnet.area.attendance.old;

import static dk.velberel.bnet.AppSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Screens;
import dk.velberel.bnet.area.attendance.old.models.PickupDay;
import dk.velberel.bnet.area.attendance.old.other.PickupCreateRollingDay;
import dk.velberel.bnet.area.attendance.old.other.PickupSingleDayCreateActivity;
import dk.velberel.bnet.models.profile.Profile;

/** Pickup: PickupFragment's week plan lists the child's schedule; PickupSingleDayCreateActivity's override is listed next. */
@RunWith(RobolectricTestRunner.class)
public class PickupFragmentTest {

    /**
     * Set in login and stopped in stop, so each test runs in its own session.
     */
    private AppSession session;

    @Before
    public void login() throws Exception {
        session = AppSession.start();
    }

    @After
    public void stop() {
        session.stop();
    }

    private static PickupFragment showPlan() {
        PickupFragment fragment = PickupFragment.newInstance();
        fragment.setChild(Profile.getInstance().getChildById(2001));
        Screens.host(fragment);
        // Waits for at least eight rows, which is more than one seven-day week, so next week's
        // Monday can be in the list before nextMonday searches it.
        idleUntil(() -> fragment.adapter.getItemCount() > 7);
        return fragment;
    }

    /** Position of next week's Monday in the plan. */
    private static int nextMonday(PickupFragment fragment) {
        Calendar monday = fragment.getLastMonday();
        // Calendar.add rolls over month and year ends, so the last Monday of a year plus 7 lands
        // in January of the next.
        monday.add(Calendar.DATE, 7);
        for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
            // Rows of other types are skipped by the instanceof check, and days are matched by
            // DAY_OF_YEAR alone, without comparing the year.
            if (fragment.adapter.getItem(i) instanceof PickupDay
                    && ((PickupDay) fragment.adapter.getItem(i)).getCalendar().get(Calendar.DAY_OF_YEAR) == monday.get(Calendar.DAY_OF_YEAR)) return i;
        }
        // An AssertionError makes a missing Monday a test failure rather than an error.
        throw new AssertionError("next Monday not in the plan");
    }

    @Test
    public void theWeekPlanListsTheScheduleAndAnOverride() {
        PickupFragment fragment = showPlan();
        int position = nextMonday(fragment);
        PickupDay monday = (PickupDay) fragment.adapter.getItem(position);
        assertEquals("16:00", monday.getPickupTime());   // week B of the rolling plan (A from four weeks ago)
        assertEquals("Lars Hansen (far)", monday.getPicker().Name);

        // Under Robolectric, editDay's start request is only recorded, so the test builds the
        // activity itself from that recorded intent and gets the same extras.
        fragment.editDay(position);
        Intent started = shadowOf(fragment.getActivity()).getNextStartedActivity();
        PickupSingleDayCreateActivity activity = Robolectric.buildActivity(PickupSingleDayCreateActivity.class, started).setup().get();
        PickupCreateRollingDay day = activity.findViewById(R.id.create_override_pickup_day);
        // Chooses the last entry of the picker list before typing in alternate; the assertion
        // further down expects the typed name as the picker.
        day.pickerupper.setSelection(day.pickerupper.getCount() - 1);
        ((EditText) day.alternate).setText("Morfar");
        activity.findViewById(R.id.top_bar_action_accept).performClick();
        // Accepting saves and then finishes the activity, so waiting for isFinishing means the
        // save is done before the plan is loaded again.
        idleUntil(activity::isFinishing);

        PickupFragment again = showPlan();
        PickupDay changed = (PickupDay) again.adapter.getItem(nextMonday(again));
        assertTrue(changed.isOverride());
        assertEquals("Morfar", changed.getPicker().Name);
    }
}
