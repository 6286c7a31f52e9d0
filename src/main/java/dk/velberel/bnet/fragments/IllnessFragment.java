/*
 * Lists the current and coming sick reports of all the profile's children in a pull-to-refresh
 * list. The fragment is its own NetworkListener: fetchData clears the adapter and sends one
 * illness history request per child. Each answer or error goes through acceptResponse, which
 * decrements childCount and finishes the refresh at zero. Swipes are handled by
 * SimpleItemTouchHelperCallback on the adapter, and the adapter's uploadAndEmptyDeleteQueue runs
 * on pull-to-refresh and on pause.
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
import dk.velberel.bnet.activities.quickmenu.IllnessActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.Illness;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.sharedmenu.SimpleItemTouchHelperCallback;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The children's current and coming sick reports; a report opens in {@link IllnessActivity},
 * the button reports a new illness and a swipe deletes one.
 */
public class IllnessFragment extends BaseFragment implements NetworkListener<Illness[]>, HistoryAdapter.OnItemClick {

    private List<ListItem> list = new ArrayList<>();

    private EmptyRecyclerView history;
    private SwipeRefreshLayout swipeContainer;

    private HistoryAdapter adapter;
    private ImageView empty;

    private ItemTouchHelper mItemTouchHelper;
    /**
     * Responses still expected in the current fetch. It is set to the child count in getRealView
     * and reset to it after each completed fetch, so the next fetchData counts down from the full
     * number.
     */
    private int childCount;

    public IllnessFragment() {
    }

    public static IllnessFragment newInstance() {
        return new IllnessFragment();
    }

    private void fetchData() {
        VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());
        adapter.clear();
        // Requests go out for every child, not only those with illness access; access is checked
        // when a report is opened.
        for (Child child : Profile.getInstance().getChildList()) {
            handles.getIllnessHistory(child.id, this);
        }
    }

    private void refresh() {
        swipeContainer.setRefreshing(true);
        fetchData();
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_illness, container, false);
        swipeContainer = view.findViewById(R.id.dual_header_history_layout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter's queue is handed off first, before the refetch clears the adapter.
                adapter.uploadAndEmptyDeleteQueue();
                refresh();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.main);
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });
        history = view.findViewById(R.id.dual_header_history_container);
        adapter = new HistoryAdapter(list, getContext(), (RelativeLayout) view, Profile.getInstance().childList);
        history.setHasFixedSize(true);
        history.setLayoutManager(new LinearLayoutManager(getActivity()));
        history.setAdapter(adapter);
        empty = view.findViewById(R.id.dual_header_empty);
        adapter.setOnItemClickedListener(this);

        mItemTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(adapter));
        mItemTouchHelper.attachToRecyclerView(history);

        topbar = view.findViewById(R.id.dual_header_top_bar);
        setupTopbar(getResources().getString(R.string.tabbar_item_sick), false, false);

        FloatingActionButton fab = view.findViewById(R.id.fragment_illness_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), IllnessActivity.class), 1);
            }
        });

        // Set before the first fetchData so its responses count down from the number of children.
        childCount = Profile.getInstance().getChildList().size();
        fetchData();
        return view;
    }

    @Override
    public void itemClicked(HistoryItemView holder, int position) {
        Illness item = (Illness) adapter.getItem(position);
        // Reports of children without illness access are still listed, but opening one shows a
        // no-access alert instead.
        if (Profile.getInstance().doesChildHasAccess(item.UserId, ConfigUtils.CustomerFeatureType.ILLNESS)) {
            Intent i = new Intent(getActivity(), IllnessActivity.class);
            i.putExtra("item", item);
            i.putExtra("userid", item.UserId);
            startActivityForResult(i, 1);
        } else {
            AlertManager.showNoAccessToThisFeature(context);
        }
    }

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
    public void normalResume() {
    }

    @Override
    public void onError(String message, int statusCode) {
        // An error is handled as an empty answer so it still counts down childCount; a 401 then
        // logs the user out.
        acceptResponse(new Illness[0]);
        if (statusCode == 401) ViewUtils.logUserOut(getActivity());
    }

    @Override
    public void acceptResponse(Illness[] response) {
        // Only reports whose LastAbsentDay lies after ViewUtils.getYesterday() are added, so
        // absences that ended earlier are dropped; the comparison uses full timestamps, not just
        // dates.
        Calendar yesterday = ViewUtils.getYesterday();
        for (Illness illness : response) {
            Calendar lastDay = Calendar.getInstance(Config.locale);
            lastDay.setTime(illness.LastAbsentDay);
            if (lastDay.after(yesterday)) {
                adapter.addItem(illness);
            }
        }

        // One response arrives per child; finish once all children have answered
        if (--childCount == 0) {
            adapter.notifyDataSetChanged();
            // Reset at once so the next fetch, started by a refresh or an activity result, counts
            // down from the full number again.
            childCount = Profile.getInstance().getChildList().size();
            // The cache records whether any current or coming absence remains, based on the
            // filtered count.
            AppCacheUtils.getInstance(getContext()).setIllnessAbsense(adapter.getItemCount() != 0);
            if (adapter.getItemCount() == 0) history.setEmptyView(empty);
            swipeContainer.setRefreshing(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped before the view exists, while the adapter is null, and when the profile id is 0.
        if (Profile.getInstance().id != 0 && adapter != null) {
            adapter.uploadAndEmptyDeleteQueue();
        }
    }
}
