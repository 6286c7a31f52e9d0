/*
 * Shows a pager of week strips above a sectioned list of calendar items for the visible days, and
 * opens a detail screen when an item is tapped. arrDatesVisible is the shared state: filterChanged
 * rebuilds it as Monday to Sunday around the manager's selected date, and page swipes rebuild it
 * from the selected page's day views. The pager adapter's datesLoaded callback appends to it.
 * handleDateSelect either builds the list from cached data through addDataFromFetch or asks the
 * manager for the visible interval, and requestedCalendarContentReady runs that check again once
 * data arrives. Taps replace the activity content with a details screen; for playdates and parent
 * dialogs, the full record is fetched first.
 */
package dk.velberel.bnet.calendar.hubfragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.ConferenceActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.calendar.CalendarDayView;
import dk.velberel.bnet.calendar.CalendarDetailsFragment;
import dk.velberel.bnet.calendar.CalendarHubActivity;
import dk.velberel.bnet.calendar.interfaces.CalendarHubFragment;
import dk.velberel.bnet.calendar.interfaces.DateSelectedListener;
import dk.velberel.bnet.calendar.itemviews.base.BaseItemView;
import dk.velberel.bnet.calendar.models.CalendarDayManagerListener;
import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.models.CalendarWeekManagerListener;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.SectionCalendarItem;
import dk.velberel.bnet.calendar.util.CalendarDayAdapter;
import dk.velberel.bnet.calendar.util.CalendarDayManager;
import dk.velberel.bnet.calendar.util.DatePagerAdapter;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.fragments.PlaydateFragment;
import dk.velberel.bnet.models.PlaydateInvitation;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarWeekFragment extends BaseFragment implements CalendarDayAdapter.OnItemClick, CalendarDayManagerListener, CalendarWeekManagerListener, CalendarHubFragment {

    private CalendarDayAdapter adapterCalendarDayItems;
    private EmptyRecyclerView recycleViewCalendarItems;
    private TextView txtDatePickerText, btnMonth, btnWeek, btnDay, filter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Dates whose items are listed, in display order. The first and last entries bound the
     * interval that is checked in the cache and requested. When the list is empty,
     * handleDateSelect does nothing.
     */
    private List<Date> arrDatesVisible = new ArrayList<Date>();
    private List<BaseCalendarItem> arrBaseCalendarItems = new ArrayList<BaseCalendarItem>();
    private View view;
    private DatePagerAdapter adaptorDatePicker;
    private ViewPager datePicker;
    private CalendarHubActivity ctx;


    public CalendarWeekFragment() {
    }

    /**
     * Builds a new list with a section header for each visible date that has filtered items,
     * followed by those items. Dates without items get no header. Example: Monday has 2 items and
     * Tuesday has none, which gives a Monday header, its 2 items, then the next date that has
     * items. If the adapter has not been created yet, the built list is dropped.
     */
    private void addDataFromFetch() {
        List<BaseCalendarItem> arrNewCalendarItems = new ArrayList<BaseCalendarItem>();

        for (Date datePickerItem : arrDatesVisible) {
            List<BaseCalendarItem> itemsForDate = CalendarDayManager.instance(ctx).getItemsForDateWithFilter(datePickerItem);
            if (itemsForDate.size() > 0) {
                SectionCalendarItem sectionHeaderModel = new SectionCalendarItem();
                sectionHeaderModel.dateForHeader = datePickerItem;
                sectionHeaderModel.itemType = CalendarItemType.SectionHeader;
                arrNewCalendarItems.add(sectionHeaderModel);

                arrNewCalendarItems.addAll(itemsForDate);
            }
        }

        if (adapterCalendarDayItems != null) {
            adapterCalendarDayItems.clear();
            adapterCalendarDayItems.addItems(arrNewCalendarItems);
            adapterCalendarDayItems.notifyDataSetChanged();
        }

    }

    @Override
    public void activatedFromHub() {
        // Recomputes the week from the manager's selected date, which month or day mode may have
        // changed.
        filterChanged();
    }

    /**
     * Creates a new instance of this Fragment.
     *
     * @return A new instance of this Fragment.
     */
    public static CalendarWeekFragment newInstance(CalendarHubActivity ctx) {
        // Like the month fragment, this sets ctx before the view exists. init resets the
        // visible-date list.
        CalendarWeekFragment fragment = new CalendarWeekFragment();
        fragment.ctx = ctx;
        fragment.init();
        return fragment;
    }

    @Override
    public void filterChanged() {

        // Re-setting the adapter and jumping back to the middle page resets the pager. Without a
        // built view, only handleDateSelect runs, using whatever dates are already listed.
        if (datePicker != null && adaptorDatePicker != null) {
            datePicker.setAdapter(adaptorDatePicker);
            // Integer.MAX_VALUE / 2 is 1073741823, the middle of the pager's position range, which
            // leaves room to swipe far in both directions.
            datePicker.setCurrentItem(Integer.MAX_VALUE / 2, false);
            arrDatesVisible.clear();

            Calendar calendarShowingWeekOf = Calendar.getInstance(Config.locale);
            calendarShowingWeekOf.setTime(CalendarDayManager.instance(ctx).getSelectedDate());
            // Moves to the Monday of the same week, as Config.locale defines the week. In a
            // Monday-first locale, a Thursday selection gives the Monday three days earlier.
            calendarShowingWeekOf.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

            for (int iD = 0; iD < 7; iD++) {
                // Each day copies the Monday and adds iD days, so the entries run Monday through
                // Sunday in order.
                Calendar cal = Calendar.getInstance();
                cal.setTime(calendarShowingWeekOf.getTime());
                cal.add(Calendar.DATE, iD);
                Date datePickerItem = cal.getTime();
                arrDatesVisible.add(datePickerItem);
            }

            updateWeekLabel(CalendarDayManager.instance(ctx).getSelectedDate());
        }

        // Runs even when the pager is not ready, using the dates currently listed.
        handleDateSelect();
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_calendar_week, parent, false);

            // Setting up calendar item adapter and recycleview
            recycleViewCalendarItems = view.findViewById(R.id.fragment_calendar_items_list_view);
            txtDatePickerText = view.findViewById(R.id.fragment_calendar_datepicker_txtDate);

            adapterCalendarDayItems = new CalendarDayAdapter(arrBaseCalendarItems, getContext());
            recycleViewCalendarItems.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(getActivity());
            recycleViewCalendarItems.setLayoutManager(mLayoutManager);
            recycleViewCalendarItems.setAdapter(adapterCalendarDayItems);
            adapterCalendarDayItems.setOnItemClickedListener(this);

            datePicker = view.findViewById(R.id.fragment_calendar_week_view_pager);
            datePicker.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int i) {
                }

                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {

                    // The list is cleared before the new page's days are read. If the adapter has
                    // no view for this position, the list stays empty until another update.
                    arrDatesVisible.clear();

                    LinearLayout weekCalendar = adaptorDatePicker.getItemFromPosition(i);
                    if (weekCalendar != null) {
                        // Load Data from API for this week.
                        for (int iD = 0; iD < weekCalendar.getChildCount(); iD++) {
                            View weekdayiewAsset = weekCalendar.getChildAt(iD);
                            // Every child of a week page is cast to CalendarDayView, so the page
                            // layout must contain only day views.
                            CalendarDayView dv = (CalendarDayView) weekdayiewAsset;
                            Date weekdayiewDay = dv.getDate();
                            arrDatesVisible.add(weekdayiewDay);
                        }

                        updateWeekLabel(arrDatesVisible.get(0));

                        // Every page selection requests the whole week without checking the cache
                        // first. The manager's ready callback then runs handleDateSelect, which
                        // builds the list.
                        CalendarDayManager.instance(ctx).requestDayInterval(arrDatesVisible.get(0), arrDatesVisible.get(arrDatesVisible.size() - 1), CalendarWeekFragment.this);
                    }

                }

            });

            adaptorDatePicker = new DatePagerAdapter(getActivity(), new DateSelectedListener() {
                @Override
                public void dateSelected(Date date) {
                }

                @Override
                public void datesLoaded(List<Date> dates) {
                    // Adds the adapter's reported dates to those already listed, then rebuilds the
                    // item list.
                    arrDatesVisible.addAll(dates);
                    addDataFromFetch();
                }
            });
            adaptorDatePicker.isDateSelectionAvaliable = false;
            datePicker.setAdapter(adaptorDatePicker);


            datePicker.setCurrentItem(Integer.MAX_VALUE / 2, false);
            datePicker.setOffscreenPageLimit(0);

            // The list starts empty. Items appear after filterChanged, a page selection or
            // datesLoaded.
            adapterCalendarDayItems.clear();
            updateWeekLabel(CalendarDayManager.instance(ctx).getSelectedDate());

        }

        return view;
    }

    @Override
    public void requestedCalendarWeekContentReady() {

    }

    /**
     * The label is the week string resource, a space, then DateUtil's week number for the given
     * date. Callers pass either the selected date or the first visible date.
     */
    private void updateWeekLabel(Date firstDateOfWeekToDisplay) {
        // Week number of the given date.
        String weekNumber = DateUtil.weekNumber(firstDateOfWeekToDisplay);
        String weekLabel = ctx.getString(R.string.calendar_hub_week) + " " + weekNumber;
        txtDatePickerText.setText(weekLabel);
    }

    private void handleDateSelect() {
        if (arrDatesVisible.size() > 0) {
            // Uses the first and last visible dates as the interval. Cached data is listed at
            // once; otherwise this fragment is registered for the manager's callback.
            if (CalendarDayManager.instance(ctx).hasDateIntervalBeenCached(arrDatesVisible.get(0), arrDatesVisible.get(arrDatesVisible.size() - 1))) {
                addDataFromFetch();
            } else {
                CalendarDayManager.instance(ctx).requestDayInterval(arrDatesVisible.get(0), arrDatesVisible.get(arrDatesVisible.size() - 1), this);
            }
        }
    }

    public void init() {
        // Called from newInstance before the view exists, so the fragment starts with an empty
        // date list.
        arrDatesVisible = new ArrayList<Date>();
    }


    @Override
    public void requestedCalendarContentReady() {
        // Re-runs the cache-or-request check, so the list is built from the data just fetched.
        handleDateSelect();
    }

    @Override
    public void requestedCalendarContentFailed() {
    }

    @Override
    public void itemClicked(BaseItemView v, int pos) {

        // The item is looked up by adapter position. The details fragment is prepared for every
        // type but is only shown for types other than Playdate and ParentDialog.
        BaseCalendarItem item = adapterCalendarDayItems.getItem(pos);
        CalendarDetailsFragment fragment = new CalendarDetailsFragment();
        fragment.bci = item;

        switch (adapterCalendarDayItems.getItem(pos).itemType) {
            case Activity:
                // Only activity details are added under the tag "ActivityCalendarDetailsFragment";
                // other types replace the content without a tag.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, fragment, "ActivityCalendarDetailsFragment").addToBackStack(null).commit();
                break;
            case Invitation:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, fragment).addToBackStack(null).commit();
                break;
            case Diary:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, fragment).addToBackStack(null).commit();
                break;
            case MealPlan:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, fragment).addToBackStack(null).commit();
                break;
            case Playdate: {
                // Fetches the full invitation by the item's Id. The response gets the list item's
                // start date and recipients, with the first recipient as the relevant one, before
                // PlaydateFragment is shown.
                new VolleyFeedHandles(getActivity()).getPlaydate(item.Id, new NetworkListener<PlaydateInvitation>() {

                    @Override
                    public void onError(String message, int code) {

                    }

                    @Override
                    public void acceptResponse(PlaydateInvitation playdate) {
                        playdate.publishDate = item.startDate;
                        playdate.recipientUserIds = item.getRecipientIds();
                        playdate.relavantFor = item.getRecipientIds()[0];
                        PlaydateFragment playdateFragment = PlaydateFragment.newInstance();
                        playdateFragment.playdateItem = playdate;
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, playdateFragment).addToBackStack(null).commit();
                    }
                });
                break;
            }
            case ParentDialog:
                // Fetches the conference by Id and attaches the item's recipients. It then starts
                // ConferenceActivity through the hub activity with request code 201, so the result
                // goes to the hub activity.
                new VolleyFeedHandles(getActivity()).getConference(item.Id, new NetworkListener<ConferenceFeedItem>() {

                    @Override
                    public void onError(String message, int code) {

                    }

                    @Override
                    public void acceptResponse(ConferenceFeedItem conference) {
                        conference.recipientUserIds = item.getRecipientIds();
                        Intent intent = new Intent(ctx, ConferenceActivity.class);
                        intent.putExtra("item", conference);
                        ctx.startActivityForResult(intent, 201);
                    }
                });
                break;
            case DailyMessage:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, fragment).addToBackStack(null).commit();
                break;
            case HealthStatus:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, fragment).addToBackStack(null).commit();
                break;


        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void normalResume() {

    }

    @Override
    public void refreshHubFragment() {
        // Rebuilds the list from the dates already visible without requesting any data.
        addDataFromFetch();
    }

}
