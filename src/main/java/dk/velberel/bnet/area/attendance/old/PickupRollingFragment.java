/*
 * Shows a child's rolling attendance weeks in a list, lets the user reorder them by drag and save
 * that order, and opens an editor for a new or existing week. On each resume and on
 * pull-to-refresh, requestSchedule asks AttendanceManager to cache the selected child's data, and
 * refresh then fills or creates the PickupRollingAdapter from the cached schedule. The child must
 * be set through setChild before any request, row click, new-plan tap or save, because each of
 * these reads its id. The adapter and its ItemTouchHelper are built from the first non-null
 * schedule and reused afterwards.
 */
package dk.velberel.bnet.area.attendance.old;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;

import dk.velberel.bnet.Interfaces.ChildConsumer;
import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.attendance.manager.AttendanceManager;
import dk.velberel.bnet.area.attendance.manager.OnFinishCaching;
import dk.velberel.bnet.area.attendance.old.models.PickupRollingTouchHelperCallback;
import dk.velberel.bnet.area.attendance.old.models.ScheduleWeekItem;
import dk.velberel.bnet.area.attendance.old.other.PickupCreateRollingActivity;
import dk.velberel.bnet.area.attendance.old.other.PickupRollingAdapter;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.PickupBus;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.schedule.Schedule;
import dk.velberel.bnet.models.schedule.ScheduleWeeks;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class PickupRollingFragment extends BaseFragment implements ChildConsumer {

    private PickupRollingAdapter adapter;
    /**
     * Root layout of the inflated view, handed to the adapter when the adapter is created.
     */
    private RelativeLayout undoContainer;
    private ItemTouchHelper mItemTouchHelper;
    private EmptyRecyclerView recyclerView;
    private Child currentSelectedChild;
    private TextView empty;
    private MenuTopbar topbar;
    /**
     * Bus list from the last non-null schedule, passed to the week editor on every launch.
     */
    private PickupBus[] pickupBuses;
    private SwipeRefreshLayout swipeContainer;


    /**
     * Passed to the adapter so that a row's drag handle can start a drag through this fragment's
     * ItemTouchHelper.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder holder);
    }

    /**
     * Must run after the adapter exists, because the callback wraps it; refresh calls it right
     * after creating the adapter and before attaching the adapter to the list.
     */
    private void initItemHelpers() {
        ItemTouchHelper.Callback callback = new PickupRollingTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Lets the adapter report a tapped row back to the fragment.
     */
    public interface OnItemClickedListener {
        void itemClicked(int position, ScheduleWeekItem item);
    }

    /**
     * Opens the week editor for an existing week with the child id, the bus list and the week
     * looked up in the adapter by position. The item argument is not read. Unlike the new-plan
     * button, this starts the activity without asking for a result.
     */
    private void itemClicked(int position, ScheduleWeekItem item) {
        Intent i = new Intent(getActivity(), PickupCreateRollingActivity.class);
        i.putExtra("childId", currentSelectedChild.id);
        i.putExtra("pickupBuses", pickupBuses);
        i.putExtra("item", adapter.get(position));
        startActivity(i);
    }

    /**
     * Factory method for creating a new instance of this fragment.
     *
     * @return A new instance of fragment PickupRollingFragment.
     */
    public static PickupRollingFragment newInstance() {
        return new PickupRollingFragment();
    }

    private void setEmptyView() {
        recyclerView.setEmptyView(empty);
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pickup_rolling, container, false);



        topbar = view.findViewById(R.id.relativeLayout3);
        String attendance = getString(R.string.tabbar_item_attendance);
        topbar.setTitle(attendance);
        // The accept button in the top bar saves the current week order.
        topbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                updateWeekOrder();
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.dual_header_history_layout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestSchedule();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.main);
        // The refreshing indicator is switched on from a posted Runnable, so it runs after
        // inflation returns. It stays on until refresh or the caching failure turns it off.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.dual_header_history_container);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        undoContainer = (RelativeLayout) view;

        empty = (TextView) view.findViewById(R.id.fragment_pickup_rolling_empty);

        FloatingActionButton fabmix = (FloatingActionButton) view.findViewById(R.id.fragment_pickup_rolling_fab);
        fabmix.setTitle(getString(R.string.pickup_rolling_week_new_plan));
        fabmix.setVisibility(View.VISIBLE);
        fabmix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), PickupCreateRollingActivity.class);
                i.putExtra("pickupBuses", pickupBuses);
                i.putExtra("childId", currentSelectedChild.id);
                // Request code 400 marks this launch of the editor for a new week.
                startActivityForResult(i, 400);
            }
        });

        return view;
    }

    @Override
    public void normalResume() {
        // Each resume reloads the schedule for the child set through setChild.
        requestSchedule();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter is asked to check for changes only when the profile id is not zero and a
        // schedule has already built the adapter.
        if (Profile.getInstance().id != 0 && adapter != null) {
            adapter.hasChanged();
        }
    }

    /**
     * Applies a fetched schedule. It stores the schedule's bus list, then either clears and
     * reloads the existing adapter or creates the adapter with its drag and click listeners and
     * attaches it. Weeks are added only when RecurringAttendance and its Weeks are both present. A
     * null schedule leaves the list unchanged but still stops the refreshing indicator.
     */
    public void refresh(Schedule data) {
        if (data != null) {
            pickupBuses = data.BusList;
            if (adapter != null) {
                adapter.clear();
                adapter.setSchedule(data);
            } else {
                adapter = new PickupRollingAdapter(getContext(), data, new OnStartDragListener() {
                    @Override
                    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                        mItemTouchHelper.startDrag(viewHolder);
                    }
                }, undoContainer);
                adapter.setItemClickedListener(new OnItemClickedListener() {
                    @Override
                    public void itemClicked(int position, ScheduleWeekItem item) {
                        PickupRollingFragment.this.itemClicked(position, item);
                    }
                });
                initItemHelpers();
                recyclerView.setAdapter(adapter);
            }
            // The child is set on every refresh, so a child changed through setChild reaches the
            // adapter without rebuilding it.
            adapter.setCurrentChild(currentSelectedChild);
            if (data.RecurringAttendance != null && data.RecurringAttendance.Weeks != null)
                adapter.addAll(data.RecurringAttendance.Weeks);
        }
        // The empty view is attached only once the adapter exists and holds no rows.
        if (adapter != null && adapter.getItemCount() == 0) {
            setEmptyView();
        }
        swipeContainer.setRefreshing(false);
    }


    /**
     * Has AttendanceManager select and cache the current child, then passes the cached schedule to
     * refresh on success. On failure it stops the indicator and shows a general error toast, but
     * only if the fragment still has a context.
     */
    public void requestSchedule() {
        AttendanceManager manager = AttendanceManager.Companion.getInstance();
        manager.setSelectedChild(getContext(), currentSelectedChild, new OnFinishCaching() {
            @Override
            public void cachingSuccessful() {
                refresh(AttendanceManager.Companion.getInstance().getSchedule());
            }

            @Override
            public void cachingFailed() {
                swipeContainer.setRefreshing(false);
                if (getContext() != null) {
                    Toast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void setChild(@NotNull Child c) {
        currentSelectedChild = c;
    }

    /**
     * Sends the week order as a list of week ids. The adapter's weeks are first sorted by their
     * own ordering, so weeks that sort as ids 12, 5 and 8 give [12, 5, 8]. Success and error both
     * hide the top bar's progress and right button and then go back. On error a toast is shown
     * first.
     */
    public void updateWeekOrder() {
        VolleyFeedHandles handles = new VolleyFeedHandles(getContext());
        ArrayList<Integer> weekIds = new ArrayList<>();
        List<ScheduleWeeks> list = adapter.getAll();
        Collections.sort(list);
        for (int i = 0; i < list.size(); i++) {
            weekIds.add(list.get(i).Id);
        }
        handles.putWeekOrder(currentSelectedChild.id, weekIds, new NetworkListener<JSONObject>() {
            @Override
            public void onError(String error, int statusCode) {
                topbar.setProgressVisible(false);
                topbar.setRightVisibility(false);
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                getActivity().onBackPressed();
            }

            @Override
            public void acceptResponse(JSONObject data) {
                topbar.setProgressVisible(false);
                topbar.setRightVisibility(false);
                getActivity().onBackPressed();
            }
        });
        // The adapter's changed flag is cleared as soon as the request is sent, before any
        // response arrives.
        adapter.setChanged(false);
    }

}
