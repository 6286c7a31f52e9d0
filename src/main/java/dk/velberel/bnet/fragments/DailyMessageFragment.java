/*
 * Gathers daily messages for every child whose customer has the check-in message feature into one
 * list, keeping only non-empty messages dated after the point returned by ViewUtils.getYesterday.
 * fetchData sends one request per child, all reporting to this fragment, and childCount tracks how
 * many replies are still outstanding. Each reply adds its rows, and only the last one refreshes
 * the adapter, stops the spinner and records in the app cache whether any messages exist. Errors
 * other than 401 are handled as empty replies so the count still reaches zero. The button and row
 * taps open DailyMessageActivity, and any result triggers a reload.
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
import dk.velberel.bnet.activities.quickmenu.DailyMessageActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.DailyMessage;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.sharedmenu.SimpleItemTouchHelperCallback;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DailyMessageFragment
		extends BaseFragment
		implements NetworkListener<DailyMessage[]>, HistoryAdapter.OnItemClick
{
	private List<ListItem>              list = new ArrayList<>();
	/**
	 * Read from the Profile singleton when the fragment object is constructed, not on each fetch.
	 */
	private List<Child>                 childrenWithAccess = Profile.getInstance()
			.getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.CHECKIN_MESSAGE);
	private EmptyRecyclerView           history;
	private HistoryAdapter              adapter;
	private ImageView                   empty;
	private SwipeRefreshLayout          swipeContainer;
	private LinearLayoutManager         mLayoutManager;
	private ItemTouchHelper             mItemTouchHelper;
	/**
	 * Replies still expected for the current fetch; set from the child count in getRealView and
	 * reset after the last reply.
	 */
	private int childCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (Profile.getInstance().id != 0 && adapter != null) {
			adapter.uploadAndEmptyDeleteQueue();
		}
	}

	private void fetchData() {
		VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
		// Cleared once before the requests, since every reply appends its own rows.
		adapter.clear();
		for (Child child : childrenWithAccess) {
			vfh.getDailyMessages(child.id, this);
		}
	}

	private void init() {

	}

	public static DailyMessageFragment newInstance() {
		DailyMessageFragment fragment = new DailyMessageFragment();
		fragment.init();
		return fragment;
	}

	private void refresh() {
		swipeContainer.setRefreshing(true);
		fetchData();
	}

	/**
	 * Returns a new list holding only messages whose text is neither null nor empty; the input
	 * array is left as is.
	 */
	private List<DailyMessage> removeEmptyDailyMessages(DailyMessage[] data) {
		ArrayList<DailyMessage> processedData = new ArrayList<>();
		for (DailyMessage dm: data) {
			if (dm.Message != null && !dm.Message.equals("")) {
				processedData.add(dm);
			}
		}
		return processedData;
	}

	@Override
	public void normalResume() {

	}

	@Override
	public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_illness, container, false);
		swipeContainer = view.findViewById(R.id.dual_header_history_layout);
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipeContainer.setRefreshing(true);
				// Pending deletions are flushed before the list is reloaded.
				adapter.uploadAndEmptyDeleteQueue();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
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
		adapter = new HistoryAdapter(list, getContext(), (RelativeLayout) view, childrenWithAccess);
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
		setupTopbar(getResources().getString(R.string.dailymessage_toolbar_header), false, false);
		// With 3 children, three replies are expected, and the third brings the count to zero.
		childCount = childrenWithAccess.size();
		final FloatingActionButton fab = view.findViewById(R.id.fragment_illness_fab);
		fab.setIcon(R.drawable.nav_besked);
		fab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), DailyMessageActivity.class);
				// Request code 111 marks both the create and the open-message launches;
				// onActivityResult reloads whatever code comes back.
				startActivityForResult(intent, 111);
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
	public void itemClicked(HistoryItemView holder, int eventId) {
		Intent intent = new Intent(getActivity(), DailyMessageActivity.class);
		// The cast holds because acceptResponse only ever adds DailyMessage rows.
		DailyMessage item = (DailyMessage) adapter.getItem(eventId);
		intent.putExtra("item", item);
		intent.putExtra("userid", item.UserId);
		startActivityForResult(intent, 111);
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
	public void onError(String data, int errorCode) {
		// Non-401 errors go through acceptResponse with an empty array so this child's reply is
		// still counted.
		if (errorCode == 401) ViewUtils.logUserOut(getActivity());
		else acceptResponse(new DailyMessage[0]);
	}

	@Override
	public synchronized void acceptResponse(DailyMessage[] data) {
		// Messages are kept only if their date is after this Calendar value.
		Calendar c = ViewUtils.getYesterday();

		for (DailyMessage dmo: (removeEmptyDailyMessages(data))) {
			Calendar dateWithoutTime = Calendar.getInstance(Config.locale);
			// The message date is compared with its time of day included.
			dateWithoutTime.setTime(dmo.Date);

			if (dateWithoutTime.after(c)) {
				adapter.addItem(dmo);
			}
		}

		// Only the final outstanding reply runs this block; the counter is then reset for the next
		// fetch.
		if (--childCount == 0) {
			adapter.notifyDataSetChanged();
			childCount = childrenWithAccess.size();
			swipeContainer.setRefreshing(false);
			// Records in the app cache whether at least one message is shown.
			AppCacheUtils.getInstance(getContext()).setFutureDailyMessages(adapter.getItemCount() != 0);
			if (adapter.getItemCount() == 0) history.setEmptyView(empty);
		}
	}
}
