/*
 * Shows a month grid of calendar events and keeps the day manager's selected date and cached data
 * in step with the visible month. Paging back or forward rolls the remembered month date by one
 * month and passes it to checkCachedData, which stores it as the selected date and, when the month
 * is not fully cached, starts the hub spinner and requests one end of the month. The manager
 * answers through requestedCalendarContentReady or requestedCalendarContentFailed, which stop the
 * spinner and, on success, push the manager's event days into the view. Tapping a day stores it as
 * the selected date and switches the hub to day mode.
 */
package dk.velberel.bnet.calendar.hubfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.CalendarHubActivity;
import dk.velberel.bnet.calendar.interfaces.CalendarHubFragment;
import dk.velberel.bnet.calendar.models.CalendarDayManagerListener;
import dk.velberel.bnet.calendar.util.CalendarDayManager;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class CalendarMonthFragment extends BaseFragment implements CalendarDayManagerListener, CalendarHubFragment {


    private CalendarHubActivity ctx;
    private CalendarView calendarView;
    private View view;
    /**
     * Any date inside the month on screen. The page-change listeners roll this by one month, so it
     * has to be set before the first page change; getRealView and checkCachedData set it.
     */
    private Date randomDateInCurrentMonth;

    public CalendarMonthFragment() {
        // Required empty public constructor
    }

    public void init(){

    }


    /**
     * Stores the hub activity before any view exists, so that activatedFromHub can reach the
     * manager. getRealView later replaces ctx with getActivity().
     */
    public static CalendarMonthFragment newInstance(CalendarHubActivity ctx) {
        CalendarMonthFragment fragment = new CalendarMonthFragment();
        fragment.ctx = ctx;
        fragment.init();
        return fragment;
    }

    @Override
    public void activatedFromHub() {
        // Another hub mode may have changed the selected date, so re-running the cache check
        // brings the month data in line with it.
        Date date = CalendarDayManager.instance(ctx).getSelectedDate();
        checkCachedData(date);
    }


    @Override
    public void filterChanged() {
        // Replaces all events on the grid with the manager's current event days. calendarView is
        // only assigned in getRealView, so this needs the view to exist.
        calendarView.setEvents(CalendarDayManager.instance(ctx).getEventDays());
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflation and listener wiring run only on the first call. Later calls return the same
        // view, and randomDateInCurrentMonth is kept.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_calendar_month, parent, false);

            ctx = (CalendarHubActivity) getActivity();

            calendarView = (CalendarView) view.findViewById(R.id.calendarView);
            try {
                // Both the page shown and the month tracker start from the manager's selected
                // date. If this throws, the tracker stays unset.
                calendarView.setDate(CalendarDayManager.instance(ctx).getSelectedDate());
                randomDateInCurrentMonth = CalendarDayManager.instance(ctx).getSelectedDate();
            } catch (Exception e) {
                e.getLocalizedMessage();
            }


            calendarView.setOnDayClickListener(new OnDayClickListener() {
                @Override
                public void onDayClick(EventDay eventDay) {
                    Calendar eventCalendar = eventDay.getCalendar();
                    // The selected date lives in the manager, so the day mode opened next reads
                    // the tapped day from there.
                    CalendarDayManager.instance(ctx).setSelectedDate(eventCalendar.getTime());
                    ctx.switchCalendarMode(CalendarHubActivity.CalendarHubMode.DAY);
                }
            });

            calendarView.setOnPreviousPageChangeListener(new OnCalendarPageChangeListener() {
                @Override
                public void onChange() {
                    // The rolled date also becomes the new tracker inside checkCachedData.
                    // Repeated page turns therefore keep stepping from the last result.
                    Date previousMonth = DateUtil.rollMonth(randomDateInCurrentMonth, -1);
                    checkCachedData(previousMonth);
                }
            });

            calendarView.setOnForwardPageChangeListener(new OnCalendarPageChangeListener() {
                @Override
                public void onChange() {
                    Date nextMonth = DateUtil.rollMonth(randomDateInCurrentMonth, 1);
                    checkCachedData(nextMonth);
                }
            });

        }
        return view;
    }

    private void checkCachedData(Date date) {
        // Returns before touching the tracker or the selected date when no hub activity is
        // attached yet.
        if (ctx == null) return;

        randomDateInCurrentMonth = date;
        CalendarDayManager.instance(ctx).setSelectedDate(randomDateInCurrentMonth);

        Date firstDateOfMonth = DateUtil.firstDateInMonth(randomDateInCurrentMonth);
        Date lastDateOfMonth = DateUtil.lastDateInMonth(randomDateInCurrentMonth);

        // A request is made only when the whole first-to-last interval is not cached. Each call
        // sends at most one requestDay for a single date. One of the two callbacks below stops the
        // spinner.
        Boolean isDataCached = CalendarDayManager.instance(ctx).hasDateIntervalBeenCached(firstDateOfMonth, lastDateOfMonth);
        if (!isDataCached) {
            ctx.startSpinner();
            // Request whichever end of the month is not cached yet.
            if (CalendarDayManager.instance(ctx).hasDateBeenCached(firstDateOfMonth)) {
                CalendarDayManager.instance(ctx).requestDay(lastDateOfMonth, this);
            } else if (CalendarDayManager.instance(ctx).hasDateBeenCached(lastDateOfMonth)) {
                CalendarDayManager.instance(ctx).requestDay(firstDateOfMonth, this);
            } else { // Never data yet. So first ever request.
                CalendarDayManager.instance(ctx).requestDay(firstDateOfMonth, this);
            }

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fetch any Data Present
        filterChanged();

    }

    @Override
    public void normalResume() {

    }

    @Override
    public void refreshHubFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void requestedCalendarContentReady() {
        // Called by the manager after requestDay. It ends the spinner started in checkCachedData
        // and reloads the grid's events.
        ctx.stopSpinner();
        filterChanged();
    }

    @Override
    public void requestedCalendarContentFailed() {
        ctx.stopSpinner();
    }


}
