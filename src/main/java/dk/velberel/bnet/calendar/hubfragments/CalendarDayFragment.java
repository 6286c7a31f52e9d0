/*
 * Shows one day of calendar items in a list under a swipeable date strip, and opens item details
 * on tap. The selected date and the filtered item lists live in the CalendarDayManager singleton;
 * this fragment reads them and redraws. Selecting a date stores it in the manager, then either
 * refills the list from cache or starts the host's spinner and requests the day with this fragment
 * as listener. requestedCalendarContentReady re-runs the selection once data arrives. The host
 * must be a CalendarHubActivity, since getRealView casts the context and the spinner and
 * activity-result calls go through it.
 */
package dk.velberel.bnet.calendar.hubfragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.ConferenceActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.calendar.CalendarDetailsFragment;
import dk.velberel.bnet.calendar.CalendarHubActivity;
import dk.velberel.bnet.calendar.interfaces.CalendarHubFragment;
import dk.velberel.bnet.calendar.interfaces.DateSelectedListener;
import dk.velberel.bnet.calendar.itemviews.base.BaseItemView;
import dk.velberel.bnet.calendar.models.CalendarDayManagerListener;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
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
import java.util.Date;
import java.util.List;

public class CalendarDayFragment extends BaseFragment implements CalendarDayAdapter.OnItemClick, CalendarDayManagerListener, CalendarHubFragment {
    private View view;
    private EmptyRecyclerView recycleViewCalendarItems;
    private LinearLayoutManager mLayoutManager;
    private CalendarDayAdapter adapterRecycleViewCalendarItems;


    private DatePagerAdapter adapterDatePicker;
    private ViewPager datePicker;

    /**
     * Set by newInstance and again in getRealView; used for every manager lookup and for the
     * spinner.
     */
    private CalendarHubActivity ctx;
    /**
     * Only the starting list handed to CalendarDayAdapter; later loads go through the adapter's
     * clear and addItems instead.
     */
    private List<BaseCalendarItem> list = new ArrayList<>();
    private TextView filter, txtDatePickerText;
    private TextView btnDay, btnWeek, btnMonth;
    private int lastPage = 0;


    /**
     * Loads the selected date's filtered items; skipped while the adapter is null, i.e. before
     * getRealView has run. Unlike updateDataFromFetch it does not call notifyDataSetChanged
     * itself.
     */
    private void addDataFromFetch() {
        List<BaseCalendarItem> list = CalendarDayManager.instance(ctx).getItemsForSelectedDateWithFilter();
        if (adapterRecycleViewCalendarItems != null) {
            this.adapterRecycleViewCalendarItems.clear();
            adapterRecycleViewCalendarItems.addItems(list);
        }
    }

    /**
     * Like addDataFromFetch, but reads the current date rather than the selected one and notifies
     * the adapter explicitly; refreshHubFragment uses this path.
     */
    private void updateDataFromFetch() {
        List<BaseCalendarItem> list = CalendarDayManager.instance(ctx).getItemsForCurrentDateWithFilter();
        if (adapterRecycleViewCalendarItems != null) {
            this.adapterRecycleViewCalendarItems.clear();
            adapterRecycleViewCalendarItems.addItems(list);
            adapterRecycleViewCalendarItems.notifyDataSetChanged();
        }
    }

    /**
     * ctx is set here so the fragment holds the hub before getRealView runs; init does nothing.
     */
    public static CalendarDayFragment newInstance(CalendarHubActivity context) {
        CalendarDayFragment result = new CalendarDayFragment();
        result.ctx = context;
        result.init();

        return result;
    }

    public void init() {
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and cached; later calls return the same tree, so the setup below
        // runs only the first time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_calendar_day, container, false);
            // Requires the host to be a CalendarHubActivity; any other host throws
            // ClassCastException.
            ctx = (CalendarHubActivity) getContext();
            recycleViewCalendarItems = view.findViewById(R.id.fragment_calendar_items_list_view);
            txtDatePickerText = view.findViewById(R.id.fragment_calendar_datepicker_txtDate);

            adapterRecycleViewCalendarItems = new CalendarDayAdapter(list, getContext());
            recycleViewCalendarItems.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(getActivity());
            recycleViewCalendarItems.setLayoutManager(mLayoutManager);
            recycleViewCalendarItems.setAdapter(adapterRecycleViewCalendarItems);

            adapterRecycleViewCalendarItems.setOnItemClickedListener(this);

            datePicker = view.findViewById(R.id.fragment_calendar_day_view_pager);
            adapterDatePicker = new DatePagerAdapter(getActivity(), new DateSelectedListener() {
                @Override
                public void dateSelected(Date date) {
                    // The manager is updated first, then the label, then the pager snaps back to
                    // its middle page without animation, leaving pages on both sides for the next
                    // swipe.
                    handleDateSelect(date);
                    updateTextLabel(date);
                    datePicker.setCurrentItem(Integer.MAX_VALUE / 2, false);
                }

                @Override
                public void datesLoaded(List<Date> datesLoaded) {

                }
            });

            datePicker.setAdapter(adapterDatePicker);
            // Integer.MAX_VALUE / 2 is 1073741823, a middle page with about a billion pages on
            // each side.
            datePicker.setCurrentItem(Integer.MAX_VALUE / 2, false);
            // ViewPager treats a limit below 1 as 1, so one page on each side stays loaded.
            datePicker.setOffscreenPageLimit(0);


            adapterRecycleViewCalendarItems.clear();
            addDataFromFetch();

            // The label starts from the date already stored as selected in the manager.
            Date selectedDate = CalendarDayManager.instance(ctx).getSelectedDate();
            updateTextLabel(selectedDate);
        }
        return view;
    }

    private void updateTextLabel(Date date) {
        if (txtDatePickerText != null) {
            // The pattern gives full weekday name, unpadded day, full month name and four-digit
            // year; the null check covers calls before getRealView.
            String datePickerDateString = DateUtil.datePickerDateString(date, "EEEE, d MMMM yyyy");
            txtDatePickerText.setText(datePickerDateString);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void refreshHubFragment() {
        updateDataFromFetch();
    }

    /**
     * Selected and current date get the same value, so addDataFromFetch and updateDataFromFetch
     * show the same day afterwards.
     */
    private void handleDateSelect(Date date) {

        CalendarDayManager.instance(ctx).setSelectedDate(date);
        CalendarDayManager.instance(ctx).setCurrentDate(date);
        updateTextLabel(date);
        // Cached days redraw at once; otherwise the request answers through
        // requestedCalendarContentReady or requestedCalendarContentFailed, and both stop the
        // spinner started here.
        if (CalendarDayManager.instance(ctx).hasDateBeenCached(date)) {
            addDataFromFetch();
        } else {
            ctx.startSpinner();
            CalendarDayManager.instance(ctx).requestDay(date, this);
        }


    }

    /**
     * Detail screens replace the whole activity layout and are pushed onto the back stack, so Back
     * returns to this list.
     */
    @Override
    public void itemClicked(BaseItemView holder, int position) {
        CalendarDetailsFragment frag = new CalendarDetailsFragment();
        BaseCalendarItem item = adapterRecycleViewCalendarItems.getItem(position);
        frag.bci = item;

        switch (adapterRecycleViewCalendarItems.getItem(position).itemType) {
            case Activity:
                // Only the Activity case gives its transaction a fragment tag.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, frag, "ActivityCalendarDetailsFragment").addToBackStack(null).commit();
                break;
            // Sleep registrations and check-in statuses have no detail screen; taps on them do
            // nothing.
            case SleepRegistration:
                break;
            case CheckinStatus:
                break;
            case Invitation:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, frag).addToBackStack(null).commit();
                break;
            case DailyMessage:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, frag).addToBackStack(null).commit();
                break;
            case MealPlan:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, frag).addToBackStack(null).commit();
                break;
            case ParentDialog:
                // Parent dialogs open ConferenceActivity once the conference is fetched by item
                // Id; the hub activity receives the result under request code 201.
                VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
                vfh.getConference(item.Id, new NetworkListener<ConferenceFeedItem>() {
                    @Override
                    public void acceptResponse(ConferenceFeedItem data) {
                        data.recipientUserIds = item.getRecipientIds();
                        Intent i = new Intent(ctx, ConferenceActivity.class);
                        i.putExtra("item", data);
                        ctx.startActivityForResult(i, 201);
                    }

                    @Override
                    public void onError(String message, int statusCode) {

                    }
                });
                break;
            case Diary:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, frag).addToBackStack(null).commit();
                break;
            case HealthStatus:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, frag).addToBackStack(null).commit();
                break;
            case Playdate:
                VolleyFeedHandles vfhPlaydate = new VolleyFeedHandles(getActivity());
                vfhPlaydate.getPlaydate(item.Id, new NetworkListener<PlaydateInvitation>() {
                    @Override
                    public void acceptResponse(PlaydateInvitation data) {
                        data.publishDate = item.startDate;
                        data.recipientUserIds = item.getRecipientIds();
                        // Takes the first recipient id, so an item with an empty recipient array
                        // throws ArrayIndexOutOfBoundsException here.
                        data.relavantFor = item.getRecipientIds()[0];
                        PlaydateFragment playdateFragment = PlaydateFragment.newInstance();
                        playdateFragment.playdateItem = data;
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, playdateFragment).addToBackStack(null).commit();
                    }

                    @Override
                    public void onError(String message, int statusCode) {

                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void filterChanged() {
        // Re-reads the manager's items for the selected date without calling requestDay.
        addDataFromFetch();
    }

    @Override
    public void requestedCalendarContentReady() {
        ctx.stopSpinner();
        // Re-runs selection with the stored date: if the manager now reports it cached, the list
        // is refilled; otherwise the spinner and another request start.
        handleDateSelect(CalendarDayManager.instance(ctx).getSelectedDate());
    }

    @Override
    public void requestedCalendarContentFailed() {
        // Only the spinner stops; the list keeps whatever it showed before.
        ctx.stopSpinner();
    }



    @Override
    public void activatedFromHub() {
    }

    @Override
    public void normalResume() {
    }
}
