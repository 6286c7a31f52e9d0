/*
 * Shows the holiday periods of every child with access to the holiday period feature in a
 * pull-to-refresh list, and opens one for viewing or editing. A fetch clears the adapter and, for
 * each child, requests the institution's opening hours, which go only into the app cache, and the
 * child's holiday periods, which are tagged with the child's id and added to the adapter.
 * childCount counts the period requests still open; when it reaches zero, childAnswered redraws
 * the list and stops the spinner. When the opened screen returns, the whole fetch runs again.
 */
package dk.velberel.bnet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.HolidayPeriodActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.holidayperiods.holidayperiods.HolidayPeriod;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The holiday periods the institutions ask the parent about, one row per child and period;
 * a row opens {@link HolidayPeriodActivity}, editable until the period's deadline has passed.
 */
public class HolidayPeriodFragment extends BaseFragment implements HistoryAdapter.OnItemClick {

    private List<ListItem> list = new ArrayList<>();
    private List<Child> childrenWithAccess;

    private EmptyRecyclerView history;
    private SwipeRefreshLayout swipeContainer;

    private HistoryAdapter adapter;
    private ImageView empty;
    /**
     * Holiday period requests of the current fetch that have not been answered yet.
     */
    private int childCount;

    public HolidayPeriodFragment() {
    }

    public static HolidayPeriodFragment newInstance() {
        return new HolidayPeriodFragment();
    }

    private void fetchHolidayData() {
        VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());
        adapter.clear();
        // Set once to the number of children before any request is sent, so childAnswered reaches
        // zero only after the last child's answer.
        childCount = childrenWithAccess.size();
        for (final Child child : childrenWithAccess) {
            // The care requirements are answered within the institution's opening hours (AppCacheUtils)
            handles.getOpeningHours(child.InstitutionId, new NetworkListener<InstitutionOpeningHours>() {
                @Override
                public void acceptResponse(InstitutionOpeningHours response) {
                    AppCacheUtils.getInstance(context).putOpeningHours(child.InstitutionId, response);
                }

                // An opening hours error is ignored and does not count toward childCount; only the
                // periods request decides when the list is done.
                @Override
                public void onError(String message, int statusCode) {
                }
            });
            handles.getHolidayPeriods(child.id, new NetworkListener<HolidayPeriod[]>() {
                @Override
                public void acceptResponse(HolidayPeriod[] response) {
                    for (HolidayPeriod period : response) {
                        // relavantFor records which child the period was fetched for, because the
                        // adapter holds the periods of all children together.
                        period.relavantFor = child.id;
                        adapter.addItem(period);
                    }
                    childAnswered();
                }

                @Override
                public void onError(String message, int statusCode) {
                    if (statusCode == 401) ViewUtils.logUserOut(getActivity());
                    // A failed request still counts as answered, so one child's error does not
                    // keep the spinner running; a 401 also logs the user out first.
                    childAnswered();
                }
            });
        }
    }

    /** One answer arrives per child; show the list once all have answered. */
    private void childAnswered() {
        // Pre-decrement: with two children, the first answer takes the count to 1 and the second
        // to 0, which ends the refresh.
        if (--childCount == 0) {
            adapter.notifyDataSetChanged();
            // The image is attached as empty view only when no period came back for any child.
            if (adapter.getItemCount() == 0) history.setEmptyView(empty);
            swipeContainer.setRefreshing(false);
        }
    }

    private void refresh() {
        swipeContainer.setRefreshing(true);
        fetchHolidayData();
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_illness, container, false);
        swipeContainer = view.findViewById(R.id.dual_header_history_layout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.main);
        // Posted so the spinner is switched on after the view is attached; childAnswered switches
        // it off.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });
        // Read before the adapter is built and before fetchHolidayData runs, because both use this
        // list.
        childrenWithAccess = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.HOLIDAY_PERIODS);
        history = view.findViewById(R.id.dual_header_history_container);
        adapter = new HistoryAdapter(list, getContext(), (RelativeLayout) view, childrenWithAccess);
        history.setHasFixedSize(true);
        history.setLayoutManager(new LinearLayoutManager(getActivity()));
        history.setAdapter(adapter);
        empty = view.findViewById(R.id.dual_header_empty);
        adapter.setOnItemClickedListener(this);

        topbar = view.findViewById(R.id.dual_header_top_bar);
        setupTopbar(getResources().getString(R.string.drawer_nav_item_holiday_periods), false, false);

        FloatingActionButton fab = view.findViewById(R.id.fragment_illness_fab);
        // The illness layout is reused here with its add button hidden, so this screen only lists
        // and opens periods.
        fab.setVisibility(View.GONE);

        fetchHolidayData();
        return view;
    }

    @Override
    public void itemClicked(HistoryItemView holder, int position) {
        HolidayPeriod item = (HolidayPeriod) adapter.getItem(position);
        // Only year and day-of-year are compared, so a deadline on day 100 stays editable for the
        // whole of day 100 and locks from day 101, while a deadline in a later year is always
        // editable.
        Calendar today = Calendar.getInstance();
        Calendar deadline = Calendar.getInstance();
        deadline.setTime(item.Deadline);
        // Editable until the end of the deadline's day
        boolean isEditable = today.get(Calendar.YEAR) < deadline.get(Calendar.YEAR)
                || (today.get(Calendar.YEAR) == deadline.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) <= deadline.get(Calendar.DAY_OF_YEAR));

        Intent i = new Intent(getActivity(), HolidayPeriodActivity.class);
        i.putExtra("item", item);
        i.putExtra("isEditable", isEditable);
        startActivityForResult(i, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the request or result code, every child's periods are fetched again when the
        // opened screen closes.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });
        fetchHolidayData();
    }

    @Override
    public void normalResume() {
    }
}
