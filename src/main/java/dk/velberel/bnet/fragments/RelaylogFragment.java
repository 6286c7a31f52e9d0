/*
 * Lists relay logs for every child in the profile in a pull-to-refresh list. The fragment is its
 * own network listener: fetchData sends one request per child with this fragment as the callback.
 * acceptResponse adds each batch and counts down the shared childCount, so the list redraws, the
 * empty image shows and the spinner stops only after the last reply. Errors pass through
 * acceptResponse as empty batches. The tap, delete and archive callbacks do nothing, while
 * deletions queued in the adapter are sent when the fragment pauses.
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
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.RelayLog;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RelaylogFragment extends BaseFragment implements NetworkListener<RelayLog[]>, HistoryAdapter.OnItemClick, HistoryAdapter.SwipeListener {

    private EmptyRecyclerView history;
    private LinearLayoutManager mLayoutManager;
    private HistoryAdapter adapter;
    private SwipeRefreshLayout swipeContainer;
    private ImageView empty;
    private List<ListItem> list = new ArrayList<>();
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Replies still expected in the current fetch. It starts at the number of children and each
     * reply or error counts it down by one.
     */
    private int childCount;


    public static RelaylogFragment newInstance() {
        RelaylogFragment fragment = new RelaylogFragment();
        fragment.init();
        return fragment;
    }

    private void refresh() {
        swipeContainer.setRefreshing(true);
        fetchData();
    }

    public void init() {
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_illness, container, false);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.dual_header_history_layout);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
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

        history = (EmptyRecyclerView) view.findViewById(R.id.dual_header_history_container);
        // Every child of the profile is handed to the adapter, and fetchData sends a request for
        // each of them.
        adapter = new HistoryAdapter(list, getContext(), (RelativeLayout) view, Profile.getInstance().getChildList());
        history.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        history.setLayoutManager(mLayoutManager);
        history.setAdapter(adapter);
        empty = (ImageView) view.findViewById(R.id.dual_header_empty);
        adapter.setOnItemClickedListener(this);

        // Row swipes are handled by PostItemTouchHelperCallback in RESTORE mode.
        ItemTouchHelper.Callback callback = new PostItemTouchHelperCallback(adapter, SlideType.RESTORE);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(history);
        // Registers this fragment for the adapter's delete and archive events, which are empty
        // methods below.
        adapter.setSwipeListener(this);
        topbar = (MenuTopbar) view.findViewById(R.id.dual_header_top_bar);
        setupTopbar(getResources().getString(R.string.transition), false, false);

        // The countdown starts at the size of the profile's child list, matching the number of
        // requests fetchData sends.
        childCount = Profile.getInstance().getChildList().size();
        FloatingActionButton fb = (FloatingActionButton) view.findViewById(R.id.fragment_illness_fab);
        // The button is hidden. Its click listener starts IllnessActivity with request code 1, and
        // the return from that activity triggers a refetch in onActivityResult.
        fb.setVisibility(View.GONE);

        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), IllnessActivity.class);
                startActivityForResult(i, 1);
            }
        });

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        fetchData();

        return view;
    }

    @Override
    public void normalResume() {

    }


    /**
     * Clears the adapter, then asks for relay logs once per child, with every reply delivered to
     * acceptResponse on this fragment.
     */
    private void fetchData() {
        VolleyFeedHandles volley = new VolleyFeedHandles(getActivity());
        adapter.clear();
        for (Child c : Profile.getInstance().getChildList()) {
            volley.getRelaylogs(c.id, this);
        }
    }

    @Override
    public synchronized void acceptResponse(RelayLog[] data) {
        adapter.addItems(data);
        childCount = childCount - 1;
        if (childCount == 0) {
            adapter.notifyDataSetChanged();
            childCount = Profile.getInstance().getChildList().size();
            // Record in the app cache whether at least one item was loaded.
            AppCacheUtils.getInstance(getContext()).setIllnessAbsense(adapter.getItemCount() == 0 ? false : true);
            if (adapter.getItemCount() == 0) {
                history.setEmptyView(empty);
            }
            swipeContainer.setRefreshing(false);
        }
    }

    @Override
    public void onError(String error, int statusCode) {
        // A failed request is handled as an empty batch so the countdown still reaches zero.
        acceptResponse(new RelayLog[0]);
    }

    /**
     * Taps on a relay log are ignored.
     */
    @Override
    public void itemClicked(HistoryItemView holder, int position) {

    }

    @Override
    public void onItemDelete(final ListItem li, final int position) {

    }

    @Override
    public void onItemArchive(final ListItem li, final int position) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from a started activity shows the spinner and reloads all relay logs.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });
        fetchData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped when no profile id is set, or when getRealView has not yet created the adapter.
        if (Profile.getInstance().id != 0 && adapter != null) {
            adapter.uploadAndEmptyDeleteQueue();
        }
    }
}
