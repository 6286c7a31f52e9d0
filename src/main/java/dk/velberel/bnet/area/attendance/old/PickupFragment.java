/*
 * Shows a child's pickup schedule as an endlessly scrolling list, one week at a time. Each week is
 * a header row followed by the days of that week that have business hours. setupView builds the
 * adapter and scroll listener, then asks AttendanceManager to cache the selected child's schedule;
 * on success fetchData appends the week at workingDate and moves workingDate forward seven days,
 * and reaching the list's end calls fetchData again. Each day first takes its values from the
 * recurring week rotation, then from a dated override if one matches. fetchData and editDay read
 * currentSelectedChild.id, so setChild has to run before the schedule loads.
 */
package dk.velberel.bnet.area.attendance.old;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import dk.velberel.bnet.Interfaces.ChildConsumer;
import dk.velberel.bnet.R;
import dk.velberel.bnet.abstracts.EndlessRecyclerOnScrollListener;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.area.attendance.manager.AttendanceManager;
import dk.velberel.bnet.area.attendance.manager.OnFinishCaching;
import dk.velberel.bnet.area.attendance.old.models.IPickupItem;
import dk.velberel.bnet.area.attendance.old.models.PickupDay;
import dk.velberel.bnet.area.attendance.old.models.PickupWeekHeader;
import dk.velberel.bnet.area.attendance.old.other.PickupAdapter;
import dk.velberel.bnet.area.attendance.old.other.PickupSingleDayCreateActivity;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.GenericPickup;
import dk.velberel.bnet.models.PickupAfternoonActivities;
import dk.velberel.bnet.models.PickupBus;
import dk.velberel.bnet.models.PickupPerson;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.schedule.ScheduleAttendanceOverrides;
import dk.velberel.bnet.models.schedule.ScheduleDays;
import dk.velberel.bnet.models.schedule.ScheduleRecurringAttendance;
import dk.velberel.bnet.models.schedule.ScheduleWeeks;
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PickupFragment extends BaseFragment implements ChildConsumer {
    private LinearLayoutManager mLayoutManager;
    private EmptyRecyclerView recyclerView;
    public PickupAdapter adapter;
    private List<IPickupItem> list;
    private EndlessRecyclerOnScrollListener mScrollListener;
    private MenuTopbar topbar;
    private Child currentSelectedChild;
    /**
     * Start of the next week to append; reset to this week's Monday while the adapter holds zero
     * or one item, then advanced by seven days after each appended week.
     */
    public Calendar workingDate;

    /**
     * Reloads the whole list only when the edit activity returns a data Intent; a result without
     * data, such as a cancel, leaves the list as it is.
     */
    public ActivityResultLauncher<Intent> createSingleOverwrite = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getData() != null) {
                        refresh();
                    }
                }
            });

    private Calendar dateToCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    private OnItemClick getItemClickListener() {
        return new OnItemClick() {
            @Override
            public void itemClicked(int position) {
                editDay(position);
            }
        };
    }

    /**
     * Uses the first override whose year and day of year match the day. A nonzero ProxyId is
     * resolved through getPickupPerson, which may return null; a zero ProxyId makes a PickupPerson
     * from the Alternate text with id -1. Departs is split on ":", so "14:30" gives hour 14 and
     * minute 30 on the override's date. ContractValues is copied from the day's recurring schedule
     * entry, or points at the override itself when there is none. Returns true only when an
     * override was applied.
     */
    private boolean getOverride(PickupDay pickupDay) {
        for (ScheduleAttendanceOverrides override : AttendanceManager.Companion.getInstance().getSchedule().AttendanceOverrides) {
            Calendar pickupCal = Calendar.getInstance(Config.locale);

            pickupCal.setTime(override.Date);
            if (pickupDay.getCalendar().get(Calendar.YEAR) == pickupCal.get(Calendar.YEAR) && pickupDay.getCalendar().get(Calendar.DAY_OF_YEAR) == pickupCal.get(Calendar.DAY_OF_YEAR)) {
                if (override.ProxyId != 0) {
                    pickupDay.setPicker(getPickupPerson(override.ProxyId));
                } else {
                    pickupDay.setPicker(new PickupPerson(override.Alternate, -1));
                }
                String[] timeString = override.Departs.split(":");
                pickupCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeString[0]));
                pickupCal.set(Calendar.MINUTE, Integer.parseInt(timeString[1]));
                pickupDay.setTime(pickupCal);

                if (pickupDay.getScheduleDay() != null) {
                    override.ContractValues = pickupDay.getScheduleDay().ContractValues;
                } else {
                    override.ContractValues = override;
                }
                pickupDay.setScheduleDay(override);
                pickupDay.setId(override.Id);
                return true;
            }
        }
        return false;
    }

    /**
     * Attaches swipe handling in RESTORE mode; it needs adapter and recyclerView to exist already.
     */
    private void initHelpers() {
        PostItemTouchHelperCallback touchHelperCallback = new PostItemTouchHelperCallback(adapter, SlideType.RESTORE);
        ItemTouchHelper touchHelper = new ItemTouchHelper(touchHelperCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * init is empty, so the returned fragment still has no child until setChild is called.
     */
    public static PickupFragment newInstance() {
        PickupFragment f = new PickupFragment();
        f.init();
        return f;
    }

    /**
     * Emptying the adapter makes fetchData see zero items and restart at this week's Monday, and
     * resetting the listener's page lets endless loading start over. mScrollListener must already
     * exist, so this only works after setupView.
     */
    private void refresh() {
        if (adapter != null) {
            if (adapter.getItemCount() > 0) {
                adapter.removeAll();
            }
        }
        mScrollListener.resetCurrentPage();
        requestExpandedSchedule(currentSelectedChild);
    }

    /**
     * Caches the schedule for currentSelectedChild and loads the first week on success; on failure
     * nothing is added and the list stays empty.
     */
    private void requestExpandedSchedule(final Child child) {
        AttendanceManager.Companion.getInstance().setSelectedChild(getContext(), currentSelectedChild, new OnFinishCaching() {
            @Override
            public void cachingSuccessful() {
                fetchData();
            }

            @Override
            public void cachingFailed() {

            }
        });
    }

    public interface OnItemClick {
        void itemClicked(int position);
    }

    /**
     * The page number is ignored; each load-more call appends exactly one more week.
     */
    private void scrollSetup() {
        mScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                fetchData();
            }

            @Override
            public void onScrollChange(int dx, int dy) {

            }
        };
    }

    /**
     * Copies the weeks and sorts them by their natural ordering; that sorted order is the rotation
     * index used by getNormalPickup and getWeekName.
     */
    public List<ScheduleWeeks> createAndSortList(ScheduleWeeks[] weeks) {
        List<ScheduleWeeks> list = new ArrayList<>();
        for (ScheduleWeeks week : weeks) {
            list.add(week);
        }
        Collections.sort(list);
        return list;
    }

    /**
     * The item is cast to PickupDay, so position must point at a day row, not a week header. The
     * child, pickup persons and buses are passed along so the edit screen can offer choices.
     */
    public void editDay(int position) {
        Intent intent = new Intent(getActivity(), PickupSingleDayCreateActivity.class);
        intent.putExtra("day", (PickupDay) adapter.getItem(position));
        intent.putExtra("childId", currentSelectedChild.id);
        intent.putExtra("pickupPersons", AttendanceManager.Companion.getInstance().getSchedule().PickupPersonList);
        intent.putExtra("pickupBuses", AttendanceManager.Companion.getInstance().getSchedule().BusList);
        intent.putExtra("position", position);
        createSingleOverwrite.launch(intent);
    }

    /**
     * Does nothing until the schedule and its PickupPersonList are cached. It adds a header titled
     * by getWeekName, then up to seven days from workingDate plus 0 to 6 days, skipping any day
     * whose business hours are null.
     */
    public void fetchData() {
        if (AttendanceManager.Companion.getInstance().getSchedule() != null && AttendanceManager.Companion.getInstance().getSchedule().PickupPersonList != null) {
            if (adapter.getItemCount() == 1) {
                workingDate = getLastMonday();
            } else if (adapter.getItemCount() == 0) {
                workingDate = getLastMonday();
            }

            // The header gets its own Calendar, so later changes to workingDate never reach it.
            Calendar cal = Calendar.getInstance(Config.locale);
            cal.setTime(workingDate.getTime());
            PickupWeekHeader header = new PickupWeekHeader(cal, getWeekName(cal));
            header.setCurrentChildId(currentSelectedChild.id);
            adapter.addItem(header);
            for (int i = 0; i < 7; i++) {
                PickupDay pickupDay = getPickupDay(workingDate, i);
                if (AttendanceManager.Companion.getInstance().getBusinessHours(pickupDay.getCalendar()) != null) {
                    adapter.addItem(pickupDay);
                }
            }
            // A new Calendar replaces workingDate instead of changing it in place, so calendars
            // already handed to rows are not moved.
            Calendar temp = Calendar.getInstance(Config.locale);
            temp.setTime(workingDate.getTime());
            temp.add(Calendar.DATE, 7);
            workingDate = temp;
        }
    }

    /**
     * Setting DAY_OF_WEEK keeps the current week as Config.locale defines it and keeps the current
     * time of day. With a Monday-first locale this is this week's Monday; with a Sunday-first
     * locale, on a Sunday it gives the next day.
     */
    public Calendar getLastMonday() {
        Calendar cal = Calendar.getInstance(Config.locale);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return cal;
    }

    /**
     * The rotation week is the number of weeks between FromDate's week start and the day's week
     * start, taken modulo the number of weeks; with three weeks and seven weeks between them, 7 %
     * 3 = 1 selects the second sorted week. The weekday key is (daysToAdd + 1) % 7, so Monday (0)
     * maps to 1 and Sunday (6) to 0, which assumes the week starts on Monday. Both the current and
     * the normal fields are set, so an override applied later still leaves the normal values.
     * Returns false when there is no rotation, no Days, or no entry for that weekday.
     */
    public boolean getNormalPickup(PickupDay day, int daysToAdd) {
        if (AttendanceManager.Companion.getInstance().getSchedule() != null && AttendanceManager.Companion.getInstance().getSchedule().RecurringAttendance != null) {
            ScheduleRecurringAttendance attendance = AttendanceManager.Companion.getInstance().getSchedule().RecurringAttendance;
            ScheduleWeeks[] weeks = attendance.Weeks;
            if (weeks != null && weeks.length > 0) {
                List<ScheduleWeeks> weeksList = createAndSortList(weeks);

                Calendar startCalendar = Calendar.getInstance(Config.locale);
                startCalendar.setTime(attendance.FromDate);
                startCalendar.set(Calendar.DAY_OF_WEEK, startCalendar.getFirstDayOfWeek());
                Calendar targetCal = Calendar.getInstance(Config.locale);
                targetCal.setTime(day.getCalendar().getTime());
                targetCal.set(Calendar.DAY_OF_WEEK, targetCal.getFirstDayOfWeek());

                ScheduleWeeks scheduleWeek = weeksList.get(ViewUtils.getWeeksBetween(startCalendar.getTime(), targetCal.getTime()) % weeksList.size());

                if (scheduleWeek.Days != null) {
                    ScheduleDays scheduleDay = scheduleWeek.getDay((daysToAdd + 1) % 7);

                    if (scheduleDay == null) {
                        return false;
                    }

                    Calendar pickupCal = Calendar.getInstance(Config.locale);
                    pickupCal.setTime(day.getCalendar().getTime());
                    // Departs must be "hours:minutes"; a value without a colon or with non-numeric
                    // parts makes parsing throw.
                    String[] time = scheduleDay.Departs.split(":");
                    pickupCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                    pickupCal.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                    day.setTime(pickupCal);

                    day.setNormalCalendar(pickupCal);
                    day.setScheduleDay(scheduleDay);
                    day.setNormalScheduleDay(scheduleDay);
                    if (scheduleDay.ProxyId == 0) {
                        day.setPicker(new PickupPerson(scheduleDay.Alternate, -1));
                        day.setNormalPicker(new PickupPerson(scheduleDay.Alternate, -1));
                    } else {
                        // If the id matches no person, bus or activity, the picker is left unset.
                        GenericPickup pickup = getPickupPerson(scheduleDay.ProxyId);
                        if (pickup != null) {
                            day.setPicker(pickup);
                            day.setNormalPicker(pickup);
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The day is startDate plus daysToAdd. The recurring schedule is applied first and any
     * override second, so an override replaces the time, picker and schedule entry while the
     * normal fields stay.
     */
    public PickupDay getPickupDay(Calendar startDate, int daysToAdd) {
        Calendar targetCal = Calendar.getInstance(Config.locale);
        targetCal.setTime(startDate.getTime());
        targetCal.add(Calendar.DATE, daysToAdd);

        PickupDay pickupDay = new PickupDay(targetCal);
        pickupDay.setUserId(currentSelectedChild.id);

        if (AttendanceManager.Companion.getInstance().getSchedule() == null) {
            return pickupDay;
        }

        boolean normal = getNormalPickup(pickupDay, daysToAdd);

        // With an override, the flag is true only when a recurring entry also existed; every other
        // case stores false.
        if (getOverride(pickupDay)) {
            pickupDay.setOverride(normal);
        } else {
            if (normal) {
                pickupDay.setOverride(false);
            } else {
                pickupDay.setOverride(false);
            }
        }

        return pickupDay;
    }

    /**
     * Searches persons, then buses, then afternoon activities and returns the first id match, so
     * an id shared across lists resolves to the person. Returns null when nothing matches; all
     * three lists are iterated without null checks.
     */
    public GenericPickup getPickupPerson(int id) {
        for (PickupPerson person : AttendanceManager.Companion.getInstance().getSchedule().PickupPersonList) {
            if (person.getId() == id) return person;
        }
        for (PickupBus bus : AttendanceManager.Companion.getInstance().getSchedule().BusList) {
            if (bus.getId() == id) return bus;
        }
        for (PickupAfternoonActivities activities : AttendanceManager.Companion.getInstance().getSchedule().AfternoonActivities) {
            if (activities.getId() == id) return activities;
        }

        return null;
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout's root is cast to RelativeLayout in setupView, so it must stay that type.
        View view = inflater.inflate(R.layout.fragment_pickup, container, false);

        setupView(view);

        return view;
    }

    /**
     * Uses the same rotation as getNormalPickup but returns the week's Title. Returns an empty
     * string when no rotation weeks are cached.
     */
    public String getWeekName(Calendar week) {
        if (AttendanceManager.Companion.getInstance().getSchedule() != null && AttendanceManager.Companion.getInstance().getSchedule().RecurringAttendance != null) {
            ScheduleRecurringAttendance attendance = AttendanceManager.Companion.getInstance().getSchedule().RecurringAttendance;
            ScheduleWeeks[] weeks = attendance.Weeks;
            if (weeks != null && weeks.length > 0) {
                List<ScheduleWeeks> weeksList = createAndSortList(weeks);

                Calendar startCalendar = Calendar.getInstance(Config.locale);
                startCalendar.setTime(attendance.FromDate);
                startCalendar.set(Calendar.DAY_OF_WEEK, startCalendar.getFirstDayOfWeek());
                Calendar targetCal = Calendar.getInstance(Config.locale);
                targetCal.setTime(week.getTime());
                targetCal.set(Calendar.DAY_OF_WEEK, targetCal.getFirstDayOfWeek());

                ScheduleWeeks scheduleWeek = weeksList.get(ViewUtils.getWeeksBetween(startCalendar.getTime(), targetCal.getTime()) % weeksList.size());
                return scheduleWeek.Title;
            }
        }

        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs the adapter's queued work immediately so it is not held back while the fragment is
        // paused.
        if (adapter != null)
            adapter.executeQueueNow();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void normalResume() {

    }

    @Override
    public void setChild(@NonNull Child child) {
        // Only stores the child; it does not reload the schedule on its own.
        currentSelectedChild = child;
    }

    /**
     * The order matters: scrollSetup needs mLayoutManager, the listener must exist before refresh
     * can reset it, and requestExpandedSchedule starts the first load once the adapter is
     * attached.
     */
    public void setupView(View view) {
        list = new ArrayList<>();

        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.dual_header_history_container);
        adapter = new PickupAdapter(list, getContext(), getItemClickListener(), (RelativeLayout) view, currentSelectedChild);

        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        scrollSetup();
        recyclerView.addOnScrollListener(mScrollListener);
        requestExpandedSchedule(currentSelectedChild);

        initHelpers();

        topbar = (MenuTopbar) view.findViewById(R.id.topbar_pickup);
        // The right topbar button swaps in the rolling-week view for the same child.
        topbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                PickupRollingFragment f = PickupRollingFragment.newInstance();
                f.setChild(currentSelectedChild);
                activityCallback.switchFragment(f);
            }
        }, MenuTopbar.MenuButtonType.ROLLING_WEEK);


    }

    /**
     * Called by newInstance and does nothing.
     */
    public void init() {

    }

}
