/*
 * Shows the logged-in profile's child reports in a pull-to-refresh list and downloads a report's
 * file when the user taps its row. getRealView inflates the layout, binds the views, sets up the
 * refresh control and the adapter, then starts the first fetch. fetchData empties the adapter and
 * asks VolleyFeedHandles for the reports, with this fragment as listener, so acceptResponse or
 * onError is what stops the spinner. baseUrl and the download manager are built in onCreate, and a
 * tap appends the report Id to baseUrl. Coming back from any started activity triggers a reload.
 */
package dk.velberel.bnet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.childreport.ChildReport;
import dk.velberel.bnet.childreport.ChildReportAdapter;
import dk.velberel.bnet.childreport.ChildReportView;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ChildReportFragment
		extends BaseFragment
		implements NetworkListener<ChildReport[]>, ChildReportAdapter.OnItemClick {
	/**
	 * Backing list handed to ChildReportAdapter; rows are added through the adapter, not through
	 * this field.
	 */
	private List<ChildReport>        list = new ArrayList<>();
	private EmptyRecyclerView        history;
	private ChildReportAdapter       adapter;
	private ImageView                emptyItemsImage;
	/**
	 * Ends with a slash so a report Id can be appended directly to form the download address.
	 */
	private String                   baseUrl;
	private SwipeRefreshLayout       swipeContainer;
	private FileAttachmentDownloadManager attachmentManager;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Posting queues the spinner change on the view's message queue, so it shows even if the
		// layout is still settling when the result arrives.
		swipeContainer.post(new Runnable() {
			@Override
			public void run() {
				swipeContainer.setRefreshing(true);
			}
		});
		fetchData();
	}

	private View view;

	/**
	 * Clears the adapter before the request because acceptResponse appends, so a reload replaces
	 * the rows instead of duplicating them.
	 */
	private void fetchData() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
		adapter.clear();
		vfh.getChildReports(Profile.getInstance().id, this);
	}

	private void initViews() {
		swipeContainer = view.findViewById(R.id.dual_header_history_layout);
		history = view.findViewById(R.id.dual_header_history_container);
		emptyItemsImage = view.findViewById(R.id.dual_header_empty);
		topbar = view.findViewById(R.id.dual_header_top_bar);
	}

	private void init() {

	}

	/**
	 * The fragment is built without arguments; all state is created in onCreate and getRealView.
	 */
	public static ChildReportFragment newInstance() {
		ChildReportFragment fragment = new ChildReportFragment();
		fragment.init();
		return fragment;
	}

	private void refresh() {
		swipeContainer.setRefreshing(true);
		fetchData();
	}

	/**
	 * Needs history from initViews, and must run before fetchData, which calls adapter.clear().
	 */
	private void setupAdapter() {
		adapter = new ChildReportAdapter(list, getContext());
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		history.setHasFixedSize(true);
		history.setLayoutManager(mLayoutManager);
		history.setAdapter(adapter);
		adapter.setOnItemClickedListener(this);
	}

	/**
	 * With baseUrl ".../users/42/childreport/" and report Id 7, the file is fetched from
	 * ".../users/42/childreport/7" and then opened by the download manager.
	 */
	private void setupDownload(ChildReport item) {
		String url = baseUrl + item.Id;
		attachmentManager.downloadFileAndLaunch(item, url);
	}

	private void setupViews() {
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipeContainer.setRefreshing(true);
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				refresh();
			}
		});
		swipeContainer.setColorSchemeResources(R.color.main);
		// Shows the spinner for the first load started in getRealView; it is cleared in
		// acceptResponse or onError.
		swipeContainer.post(new Runnable() {
			@Override
			public void run() {
				swipeContainer.setRefreshing(true);
			}
		});

		setupTopbar(getResources().getString(R.string.child_report_toolbar_header), false, false);
	}

	@Override
	public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_contacts, container, false);
		initViews();
		setupViews();
		setupAdapter();
		fetchData();
		return view;
	}

	@Override
	public void itemClicked(ChildReportView holder, int eventId) {
		int item = adapter.getItem(eventId).Id;
		setupDownload(adapter.getItem(eventId));
	}

	@Override
	public void normalResume() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For profile id 42 this yields "<base url>/users/42/childreport/".
		baseUrl = String.format("%s/users/%d/childreport", dk.velberel.bnet.api.UrlHandler.getBaseUrl(), Profile.getInstance().id) + "/";
		attachmentManager = new FileAttachmentDownloadManager(getActivity());
	}

	@Override
	public void onError(String data, int errorCode) {
		if (errorCode == 401) ViewUtils.logUserOut(getActivity());
		swipeContainer.setRefreshing(false);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public synchronized void acceptResponse(ChildReport[] data) {
		adapter.addItems(data);
		if (adapter.getItemCount() == 0) {
			history.setEmptyView(emptyItemsImage);
		}
		swipeContainer.setRefreshing(false);
	}
}
