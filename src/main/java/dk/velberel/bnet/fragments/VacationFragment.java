/*
 * Shows each child's vacation records in a swipe-to-refresh list, keeping only records whose last
 * absent day falls after the calendar from ViewUtils.getYesterday. Each fetch round clears the
 * adapter and sends one getVacationHistory request per child, with this fragment as the listener.
 * Every response or error then passes through acceptResponse, which counts down childCount. When
 * the count reaches zero, the round ends: the list is redrawn, the cache flag is stored, the empty
 * view is set if needed and the spinner stops. The adapter's delete queue is flushed on swipe
 * refresh and on pause.
 */
package dk.velberel.bnet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.quickmenu.VacationActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.Vacation;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.sharedmenu.SimpleItemTouchHelperCallback;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VacationFragment extends BaseFragment implements NetworkListener<Vacation[]>, HistoryAdapter.OnItemClick {


    /**
     * Backing list handed to the HistoryAdapter constructor, so the adapter's items live here.
     */
    private List<ListItem> list = new ArrayList<>();

    private EmptyRecyclerView history;
    private SwipeRefreshLayout swipeContainer;

    private HistoryAdapter adapter;
    private ImageView empty;

    private LinearLayoutManager mLayoutManager;

    private ItemTouchHelper mItemTouchHelper;
    /**
     * Number of child responses still awaited in the current fetch round, counted down in
     * acceptResponse.
     */
    private int childCount;


    public VacationFragment() {
    }

    /**
     * Clears the adapter, then issues one request per child; for example, three children give
     * three requests and three later acceptResponse or onError callbacks that refill it.
     */
    private void fetchData() {
        VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());
        adapter.clear();
        for (Child child : Profile.getInstance().getChildList()) {
            handles.getVacationHistory(child.id, this);
        }

    }


    public static VacationFragment newInstance() {
        VacationFragment fragment = new VacationFragment();
        fragment.init();
        return fragment;
    }

    private void refresh() {
        swipeContainer.setRefreshing(true);
        fetchData();
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vacation, container, false);
        swipeContainer = view.findViewById(R.id.dual_header_history_layout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The adapter's delete queue is flushed before refresh calls fetchData, which
                // clears the adapter.
                adapter.uploadAndEmptyDeleteQueue();
                refresh();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.main);
        // Posted so the indicator is switched on once the view is attached and laid out, rather
        // than during inflation.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });
        history = view.findViewById(R.id.dual_header_history_container);
        // The adapter receives the profile's child list along with the shared backing list.
        adapter = new HistoryAdapter(list, getContext(), (RelativeLayout) view, Profile.getInstance().childList);
        history.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        history.setLayoutManager(mLayoutManager);
        history.setAdapter(adapter);
        empty = view.findViewById(R.id.dual_header_empty);
        adapter.setOnItemClickedListener(this);

        ItemTouchHelper.Callback callback =
                new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(history);

        topbar = view.findViewById(R.id.dual_header_top_bar);

        setupTopbar(getResources().getString(R.string.Fri__ferie), false, false);

        // The add button starts VacationActivity with no extras under request code 1, so
        // onActivityResult reloads the list afterwards.
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fragment_vacation_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), VacationActivity.class);
                startActivityForResult(i, 1);
            }
        });

        // Must be set before fetchData so the countdown starts from the same number as the
        // requests sent.
        childCount = Profile.getInstance().getChildList().size();

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        fetchData();

        return view;


    }

    @Override
    public void itemClicked(HistoryItemView holder, int position) {
        // The clicked item is assumed to be a Vacation; the edit screen gets the item and its
        // UserId only when that child has the vacation feature.
        final Vacation item = (Vacation) adapter.getItem(position);
        if (Profile.getInstance().doesChildHasAccess(item.UserId, ConfigUtils.CustomerFeatureType.VACATION)) {
            Intent i = new Intent(getActivity(), VacationActivity.class);
            i.putExtra("item", item);
            i.putExtra("userid", item.UserId);
            startActivityForResult(i, 1);
        } else {
            AlertManager.showNoAccessToThisFeature(context);
        }
    }

    /**
     * Reloads whatever the request or result code, so even a cancelled edit refetches the whole
     * list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });
        fetchData();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onError(String message, int statusCode) {
        // A failed child request counts as an empty answer, so the countdown still reaches zero
        // and the round can finish.
        acceptResponse(new Vacation[0]);
    }

    @Override
    public void normalResume() {

    }


    private void init() {

    }

    /**
     * Adds qualifying items from one child's response; with two children, the first call drops
     * childCount from 2 to 1 and only the second call, reaching 0, finalises the list.
     */
    @Override
    public void acceptResponse(Vacation[] response) {
        Calendar cal_of_yesterday = ViewUtils.getYesterday();
        for (Vacation vacation : response) {
            Calendar cal_of_last_day = Calendar.getInstance(Config.locale);
            cal_of_last_day.setTime(vacation.LastAbsentDay);

            if (cal_of_last_day.after(cal_of_yesterday)) {
                adapter.addItem(vacation);
            }
        }

        // One response arrives per child; finish once all children have answered
        childCount--;
        if (childCount == 0) {
            adapter.notifyDataSetChanged();
            // Reset to the full child count so the next fetch round counts down from the start
            // again.
            childCount = Profile.getInstance().getChildList().size();
            // Caches true when at least one vacation survived the date filter, false otherwise.
            AppCacheUtils.getInstance(getContext()).setVacationAbsense(adapter.getItemCount() == 0 ? false : true);
            if (adapter.getItemCount() == 0) history.setEmptyView(empty);
            swipeContainer.setRefreshing(false);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The queue is flushed only with a nonzero profile id and an existing adapter; the adapter
        // is null until getRealView has run.
        if (Profile.getInstance().id != 0) {
            if (adapter != null)
                adapter.uploadAndEmptyDeleteQueue();
        }
    }


}
