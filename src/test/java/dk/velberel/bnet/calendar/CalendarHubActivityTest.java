/*
 * Exercises CalendarHubActivity in day, week and month mode, switched by clicking child 0, 1 or 2
 * of its segmentedController. The hub is built in start, right after the session is started. Rows
 * of the items list are found by their shown texts, which the recursive texts helper collects, and
 * idleUntil polls until loaded content appears. The month test finds today's cell in the calendar
 * library's pager grids, checks that it carries a day icon and clicks it to get back to a day
 * list. The recreate test expects only a CalendarDayFragment after leaving week mode.
 */
package dk.velberel.bnet.calendar;

import static dk.velberel.bnet.AppSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.hubfragments.CalendarDayFragment;

/** The calendar hub (day, week, month) as the drawer starts it, against the stand-in server; turned, it starts again in day mode. */
@RunWith(RobolectricTestRunner.class)
public class CalendarHubActivityTest {
    private AppSession session;
    /**
     * Kept so hub.recreate can simulate turning the screen; activity stays the instance from
     * before any recreation.
     */
    private ActivityController<CalendarHubActivity> hub;
    private CalendarHubActivity activity;

    @Before
    public void start() throws Exception {
        session = AppSession.start();
        hub = Robolectric.buildActivity(CalendarHubActivity.class).setup();
        activity = hub.get();
    }

    @After
    public void stop() {
        session.stop();
    }

    /**
     * Expected among today's items; the tests use its row as the sign that the day list has
     * loaded.
     */
    private static final String DAILY_MESSAGE = "Emil bliver hentet af mormor i dag.";

    private RecyclerView items() {
        return activity.findViewById(R.id.fragment_calendar_items_list_view);
    }

    /** The item row whose text is the given one. */
    private View row(String text) {
        // Only rows attached as list children are searched, so a row scrolled out is not found;
        // null means no match yet, which idleUntil callers poll on.
        RecyclerView list = items();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void dayModeShowsTodaysItemsAndAnItemsDetails() {
        idleUntil(() -> row(DAILY_MESSAGE) != null);
        assertNotNull(row("Sofie ate lunch at 11:00"));
        row(DAILY_MESSAGE).performClick();
        // The details container may not exist until the click is handled, so it is null-checked
        // before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> activity.findViewById(R.id.fragment_details_container) != null
                && texts(activity.findViewById(R.id.fragment_details_container)).contains(DAILY_MESSAGE));
    }

    @Test
    public void weekModeShowsTheWeeksItemsUnderTheirDays() {
        idleUntil(() -> row(DAILY_MESSAGE) != null);
        // Child 1 of the segmented control selects week mode; month mode is child 2.
        activity.segmentedController.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the meal plan of this week is seeded for Monday to Friday
        String monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).format(DateTimeFormatter.ofPattern("EEE dd MMM", Locale.ENGLISH));
        idleUntil(() -> texts(items()).containsAll(List.of(monday, "Madplan")));
    }

    @Test
    public void turningTheScreenInWeekModeShowsTheDayModeAgain() {
        AppSession.settle();
        activity.segmentedController.getChildAt(1).performClick();
        AppSession.settle();
        hub.recreate();
        AppSession.settle();
        // Only fragment classes are compared, so the manager must hold exactly one
        // CalendarDayFragment and no week fragment.
        assertEquals(List.of(CalendarDayFragment.class), hub.get().getSupportFragmentManager().getFragments().stream().map(Object::getClass).collect(Collectors.toList()));
    }

    @Test
    public void monthModeMarksTheDaysWithItemsAndOpensADay() {
        idleUntil(() -> row(DAILY_MESSAGE) != null);
        activity.segmentedController.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pattern has two spaces between month and year to match the calendar's label text
        // exactly.
        assertEquals(new SimpleDateFormat("MMMM  yyyy", Locale.ENGLISH).format(new Date()),
                ((TextView) activity.findViewById(com.applandeo.materialcalendarview.R.id.currentDateLabel)).getText().toString());
        String today = LocalDate.now().toString();
        ViewGroup pager = activity.findViewById(com.applandeo.materialcalendarview.R.id.calendarViewPager);
        GridView grid = null;
        int position = -1;
        // Both loops stop once position is set; grid is left at the pager page whose cells include
        // today.
        for (int p = 0; p < pager.getChildCount() && position < 0; p++) {
            grid = (GridView) pager.getChildAt(p);
            for (int i = 0; i < grid.getChildCount() && position < 0; i++) {
                // Each adapter item is a Date, matched to today through its yyyy-MM-dd form, the
                // same form LocalDate.toString gives.
                if (today.equals(new SimpleDateFormat("yyyy-MM-dd").format((Date) grid.getAdapter().getItem(i)))) position = i;
            }
        }
        View cell = grid.getChildAt(position);
        // A drawable in the cell's dayIcon marks a day that has items.
        assertNotNull(((ImageView) cell.findViewById(com.applandeo.materialcalendarview.R.id.dayIcon)).getDrawable());
        // Clicking today's cell goes back to a day list, which must show the daily message again.
        grid.performItemClick(cell, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> items() != null && row(DAILY_MESSAGE) != null);
    }

    /** The texts of the shown TextViews under the view. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Hidden views and all views below them are skipped, since isShown is false under a hidden
        // ancestor; texts come out depth-first in child order.
        if (view.isShown()) {
            if (view instanceof TextView) out.add(((TextView) view).getText().toString());
            if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
