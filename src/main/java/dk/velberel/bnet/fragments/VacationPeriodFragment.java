/*
 * Lists vacation booking periods for the current profile in a swipe-to-refresh list. A single
 * getVacationPeriods request, keyed by the profile id, returns one wrapper per child. Each
 * wrapper's periods are tagged with that child's id and added to the adapter. Tapping a period
 * opens VacationPeriodActivity only while its last edit date has not passed. Returning from that
 * screen triggers a full refetch. The add button is hidden, and swipe gestures are reported back
 * to this fragment through the adapter's swipe listener.
 */
package dk.velberel.bnet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.VacationPeriodActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriod;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodWrapper;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VacationPeriodFragment extends BaseFragment implements HistoryAdapter.OnItemClick, HistoryAdapter.SwipeListener {

    private List<ListItem> list = new ArrayList<>();

    private EmptyRecyclerView history;
    private SwipeRefreshLayout swipeContainer;

    private HistoryAdapter adapter;
    private ImageView empty;

    private LinearLayoutManager mLayoutManager;

    private ItemTouchHelper mItemTouchHelper;
    private int childCount;


    public VacationPeriodFragment() {
    }

    /**
     * Clears the adapter and sends one request for the whole profile, not one per child, so
     * completion needs no countdown.
     */
    private void fetchHolidayData() {
        VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());
        adapter.clear();

        handles.getVacationPeriods(Profile.getInstance().id, new NetworkListener<VacationPeriodWrapper[]>() {
            @Override
            public void acceptResponse(VacationPeriodWrapper[] response) {
                for (VacationPeriodWrapper wrapper : response) {
                    for (VacationPeriod period : wrapper.VacationPeriods) {
                        // Each period receives its wrapper's ChildId so that, once the list is
                        // flattened, every item still carries its child.
                        period.ChildId = wrapper.ChildId;
                        adapter.addItem(period);
                    }
                }
                // Redrawn once, after all wrappers have been added.
                adapter.notifyDataSetChanged();
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onError(String message, int statusCode) {
                swipeContainer.setRefreshing(false);
                // The callback can arrive after the fragment has detached, when no activity is
                // available for the toast.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });

    }


    public static VacationPeriodFragment newInstance() {
        VacationPeriodFragment fragment = new VacationPeriodFragment();
        fragment.init();
        return fragment;
    }

    private void refresh() {
        swipeContainer.setRefreshing(true);
        fetchHolidayData();
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the fragment_illness layout, so the view ids below, including the button id, come
        // from that layout.
        View view = inflater.inflate(R.layout.fragment_illness, container, false);
        swipeContainer = view.findViewById(R.id.dual_header_history_layout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Unlike the vacation list, a swipe refresh here does not flush the delete queue
                // first; only onPause does.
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
        mLayoutManager = new LinearLayoutManager(getActivity());
        history.setLayoutManager(mLayoutManager);
        history.setAdapter(adapter);
        empty = view.findViewById(R.id.dual_header_empty);
        adapter.setOnItemClickedListener(this);

        // Uses the RESTORE slide type; swipe outcomes come back through onItemArchive and
        // onItemDelete, registered on the next step.
        ItemTouchHelper.Callback callback =
                new PostItemTouchHelperCallback(adapter, SlideType.RESTORE);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(history);

        adapter.setSwipeListener(this);

        topbar = view.findViewById(R.id.dual_header_top_bar);

        setupTopbar(getResources().getString(R.string.VacationBooking), false, false);
        childCount = Profile.getInstance().getChildList().size();

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fragment_illness_fab);

        // Hidden, so new periods cannot be created from this screen; existing periods are opened
        // by tapping.
        fab.setVisibility(View.GONE);

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        fetchHolidayData();

        return view;


    }

    @Override
    public void itemClicked(HistoryItemView holder, int position) {
        Calendar today = Calendar.getInstance();
        Calendar last_edit_date = Calendar.getInstance();
        last_edit_date.setTime(((VacationPeriod)adapter.getItem(position)).LastEditDate);
        // Only editable until the last edit date has passed
        if(today.get(Calendar.YEAR) > last_edit_date.get(Calendar.YEAR)
                || (today.get(Calendar.YEAR) == last_edit_date.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) > last_edit_date.get(Calendar.DAY_OF_YEAR))){
            return;
        }

        Intent i = new Intent(getActivity(), VacationPeriodActivity.class);
        // Only the period is passed; it already carries the ChildId stamped during fetching.
        i.putExtra("item", (VacationPeriod) adapter.getItem(position));
        startActivityForResult(i, 1);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });
        fetchHolidayData();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void normalResume() {

    }

    @Override
    public void onItemArchive(ListItem item, int position) {

    }

    @Override
    public void onItemDelete(ListItem item, int position) {

    }


    public void init() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Flushes the adapter's delete queue only with a nonzero profile id and an existing
        // adapter; the adapter is null until getRealView has run.
        if (Profile.getInstance().id != 0) {
            if (adapter != null)
                adapter.uploadAndEmptyDeleteQueue();
        }
    }


}
