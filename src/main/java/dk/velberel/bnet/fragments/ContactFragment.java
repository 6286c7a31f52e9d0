/*
 * Lists the contact details shared at the current child's institution, under a filter row and an
 * info row, with pull to refresh, text filtering and a link to the contact-sharing settings.
 * setChild must supply currentChild before getRealView runs, because fetchData reads its
 * InstitutionId and id. Each fetch rebuilds the rows as filter row, info row, then the returned
 * contacts. The filter listener works on a snapshot of all rows taken at the first non-empty
 * filter and restores that snapshot when the filter is cleared. onPause flushes the adapter's
 * delete queue while a user is logged in.
 */
package dk.velberel.bnet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;

import dk.velberel.bnet.Interfaces.ChildConsumer;
import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.settings.ContactPermissionsPreferenceFragment;
import dk.velberel.bnet.models.Contact;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback;
import dk.velberel.bnet.sharedmenu.ContactItem;
import dk.velberel.bnet.sharedmenu.FilterDataItem;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.sharedmenu.TextItem;
import dk.velberel.bnet.sharedmenu.TextItemView;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment
		extends BaseFragment
		implements HistoryAdapter.OnItemClick, HistoryAdapter.SwipeListener, ChildConsumer {
	/**
	 * Backing list given to HistoryAdapter; rows are changed through the adapter.
	 */
	private List<ListItem>             list = new ArrayList<>();
	private EmptyRecyclerView          history;
	private HistoryAdapter             adapter;
	private ImageView                  empty;
	private SwipeRefreshLayout         swipeContainer;
	private String                     infoString;
	private String                     noParentsWishToShareString;
	/**
	 * Full row set saved when filtering starts; filtered views are computed from it, and it is put
	 * back when the filter text becomes empty.
	 */
	private List<?>                    oldItems;
	/**
	 * Created on the first fetch and reused afterwards, so its listener is attached only once.
	 */
	private FilterDataItem             filterItem;
	/**
	 * True while a filtered view is shown, so later keystrokes do not overwrite the snapshot with
	 * already-filtered rows.
	 */
	private boolean                    hasFiltered = false;
	private Child currentChild;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Skipped when no profile is logged in (id 0) or the view was never built.
		if (Profile.getInstance().id != 0 && adapter != null) {
			adapter.uploadAndEmptyDeleteQueue();
		}
	}

	private void addContactItems(ArrayList<ListItem> itemsToAdd) {
		// The offset is read before adding so the insert notice covers the new rows: with 2 rows
		// and 3 new items, positions 2 to 4 are reported.
		int offset = adapter.getItemCount();
		adapter.addItems(itemsToAdd);
		adapter.notifyItemRangeInserted(offset, itemsToAdd.size());
	}

	private void fetchData() {
		VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
		adapter.clear();
		if (filterItem == null) {
			filterItem = new FilterDataItem();
			setupFilterListener();
		}
		// The filter row and the info row always come first, so a list with only contacts missing
		// has exactly two rows.
		adapter.addItem(filterItem);
		adapter.addItem(new TextItem(infoString));
		// Throws if setChild was not called first, since currentChild is read here.
		vfh.getInstitutionContacts(currentChild.InstitutionId, currentChild.id, new NetworkListener<Contact[]>() {
			@Override
			public void onError(String data, int errorCode) {
				swipeContainer.setRefreshing(false);
				Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_LONG).show();
			}

			@Override
			public void acceptResponse(Contact[] data) {
				adapter.addItems(data);
				AppCacheUtils.getInstance(getContext()).setIllnessAbsense(adapter.getItemCount() != 0);
				// Fewer than 3 rows means no contact arrived beside the two fixed rows: 0 contacts
				// gives 2 rows, so the empty view and the "no parents wish to share" row are
				// added.
				if (adapter.getItemCount() < 3) {
					history.setEmptyView(empty);
					adapter.addItem(new TextItem(noParentsWishToShareString));
				}
				swipeContainer.setRefreshing(false);
				// The filter row is enabled once contacts have been shown.
				filterItem.setEnabled(true);
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void init() {

	}

	public static ContactFragment newInstance() {
		ContactFragment fragment = new ContactFragment();
		fragment.init();
		return fragment;
	}

	private void refresh() {
		swipeContainer.setRefreshing(true);
		fetchData();
	}

	private void removeAllContactItems() {
		// Walks backwards so removing a row never shifts the indexes still to be visited; each
		// removal is announced at its own position.
		for (int i = adapter.getDataset().size() - 1; i >= 0; i--) {
			if (adapter.getDataset().get(i) instanceof Contact) {
				adapter.getDataset().remove(i);
				adapter.notifyItemRemoved(i);
			}
		}
	}

	private void setupFilterListener() {
		filterItem.setFilterListener(new FilterDataItem.FilterListener() {
			@SuppressWarnings ("unchecked")
			@Override
			public void filter(String filterString) {
				// Example: snapshot [filter, info, A, B, C] with text matching only B leaves
				// [filter, info, B]; non-contact rows are kept as they are.
				if (filterString != null && !filterString.equals("")) {
					if (!hasFiltered) oldItems = new ArrayList<>(adapter.getDataset());
					ArrayList<ListItem> filteredData = new ArrayList<>();
					// Filters the snapshot, not the current rows, so deleting characters can bring
					// back rows that an earlier, narrower filter removed.
					for (int i = 0; i < oldItems.size(); i++) {
						if (oldItems.get(i) instanceof Contact) {
							if (((Contact) oldItems.get(i)).containsString(filterString)) {
								filteredData.add((ListItem) oldItems.get(i));
							}
						}
					}
					removeAllContactItems();
					addContactItems(filteredData);
					hasFiltered = true;
				} else if (oldItems != null) {
					adapter.clear();
					adapter.addItems((List<ListItem>) oldItems);
					adapter.notifyDataSetChanged();
					hasFiltered = false;
				}
			}
		});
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
		infoString = getString(R.string.contacts_edit_your_contact_info);
		noParentsWishToShareString = getString(R.string.contacts_no_parents_wish_to_share_contact_info);
		history = view.findViewById(R.id.dual_header_history_container);
		// The inflated root is cast to RelativeLayout, so the layout's root must be one; the
		// adapter is given the children whose customers have the child-contact feature.
		adapter = new HistoryAdapter(list, getContext(), (RelativeLayout) view, Profile.getInstance().getAllChildrenWithAccess(
				ConfigUtils.CustomerFeatureType.CHILD_CONTACT));
		history.setHasFixedSize(true);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		history.setLayoutManager(mLayoutManager);
		history.setAdapter(adapter);
		empty = view.findViewById(R.id.dual_header_empty);

		adapter.setOnItemClickedListener(this);
		ItemTouchHelper.Callback callback =
				new PostItemTouchHelperCallback(adapter, SlideType.NONE);

		ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(history);
		adapter.setSwipeListener(this);

		topbar = view.findViewById(R.id.dual_header_top_bar);
		setupTopbar(getResources().getString(R.string.contacts_toolbar_header), false, false);
		FloatingActionButton fab = view.findViewById(R.id.fragment_illness_fab);
		// This screen offers no add action, so the shared layout's button is hidden.
		fab.setVisibility(View.GONE);
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		fetchData();
		return view;
	}

	@Override
	public void onItemDelete(ListItem d, int position) {

	}

	@Override
	public void onItemArchive(ListItem d, int position) {

	}

	@Override
	public void itemClicked(HistoryItemView holder, int eventId) {
		// Contact rows expand or collapse in place; text rows open the settings screen.
		if (holder instanceof ContactItem) {
			((ContactItem) holder).toggleFolding();
		} else if (holder instanceof TextItemView) {
			Intent intent = new Intent(getActivity(), SettingsActivity.class);
			// pass the correct fragment to the settings intent
			intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, ContactPermissionsPreferenceFragment.class.getName());
			// Request code 202 identifies this settings launch in the activity result.
			startActivityForResult(intent, 202);
		}
	}

	@Override
	public void setChild(@NonNull Child child) {
		currentChild = child;
	}
}
