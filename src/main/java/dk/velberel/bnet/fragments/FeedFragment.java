/*
 * Shows a paged feed in a RecyclerView, loaded in pages of ten through VolleyFeedHandles, with a
 * swipe-to-refresh container and a button that scrolls back to the top. All loading goes through
 * addItems: the locked flag lets only one request run at a time, later page requests wait in
 * queue, and every callback ends in handleLock, which clears the lock and starts the next queued
 * page. Page 0 uses the init request, which also brings stickies, notifications, the unread mail
 * count and future registrations, and only its response sets canLoadMore, so scroll-triggered
 * loads wait for it. Choosing another child in the meta view stores the current items per index in
 * cacheMap and either restores a stored snapshot or reloads from page 0. A swipe refresh, a resume
 * with a single item left, and a profile picture upload each reset or rebuild the feed.
 */
package dk.velberel.bnet.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkResponse;
import com.github.dhaval2404.imagepicker.ImagePicker;

import dk.velberel.bnet.R;
import dk.velberel.bnet.abstracts.EndlessRecyclerOnScrollListener;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.feed.FeedAdapter;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.CalendarItem;
import dk.velberel.bnet.feed.model.CheckInFeedItem;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.FeedItemType;
import dk.velberel.bnet.feed.model.FutureRegistrations;
import dk.velberel.bnet.feed.model.IFeedItem;
import dk.velberel.bnet.feed.model.InitFeedItem;
import dk.velberel.bnet.feed.model.MetaFeedItem;
import dk.velberel.bnet.feed.model.NotificationFeedItem;
import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;
import dk.velberel.bnet.feed.model.stickies.StickyUnreadMail;
import dk.velberel.bnet.feed.views.MetaFeedView;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.Converter;
import dk.velberel.bnet.utils.State.StateManager;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.OnDetailsSwitch;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The host Activity must implement OnFragmentInteractionListener, or onAttach throws.
 * setNewFeedAdapter also casts it to OnDetailsSwitch.
 */
public class FeedFragment extends Fragment {
	public enum ClickType {
		DETAILS,
		GALLERY
	}

	private OnFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
	public FeedAdapter feedAdapter;
	private View main;
	/**
	 * The same list instance is passed to every adapter that setNewFeedAdapter builds.
	 */
	private List<FeedItem> list = new ArrayList<>();
	/**
	 * Index of the last page requested. The request offset is page * pageSize, so page 3 asks for
	 * ten items starting at offset 30.
	 */
	public int atPage = 0;
	private final int pageSize = 10;
	public int selectedUserId = 0;
	private boolean shouldRefresh = false;
	/**
	 * True while a feed request is in flight. addItems sets it and handleLock clears it.
	 */
	public boolean locked = false;
	/**
	 * Stays false until a page 0 response arrives, so onLoadMore does not advance atPage before
	 * the first page is in.
	 */
	public boolean canLoadMore = false;
	public SwipeRefreshLayout swipeContainer;
	/**
	 * Pages asked for while locked, served oldest first, one per handleLock call.
	 */
	public ArrayList<Integer> queue;
	public EndlessRecyclerOnScrollListener scrollListener;
	private LinearLayout mOverlay;
	/**
	 * Running sum of vertical scroll deltas. A child switch or a reload in onResume resets it to
	 * zero. While it is below 1000 the go-to-top button stays hidden.
	 */
	private int totalScrolled = 0;
	private boolean firstStart = false;
	/**
	 * Keyed by the meta view's child index (oldIndex/newIndex), not by user id. Created lazily on
	 * the first save.
	 */
	private HashMap<Integer, SwipeCache> cacheMap;

	private Button gotoTopButton;

	/**
	 * Set by the meta view's camera callback and read when the picker result arrives.
	 */
	private Child cameraClickOnChild;

	/**
	 * Snapshot of one child's feed: every adapter item except the first, plus the page reached.
	 */
	public class SwipeCache {
		private List<FeedItem> items = new ArrayList<>();
		private int page;

		public List<FeedItem> getItems() {
			return this.items;
		}

		public int getPage() {
			return this.page;
		}

		public void setItems(List<FeedItem> items) {
			this.items = items;
		}

		public void setPage(int page) {
			this.page = page;
		}
	}

	public Boolean showMetaFeedView = true;

	public FeedFragment() {
	}

	public static FeedFragment newInstance() {
		FeedFragment fragment = new FeedFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (main != null)
			return main;

		// The inflated view is kept in main, so later calls return it unchanged and the adapter
		// and listeners are built only once per fragment instance.
		main = inflater.inflate(R.layout.fragment_feed, container, false);

		this.queue = new ArrayList<>();
		// The adapter must exist before addMetaItem and setAdapter use it below.
		setNewFeedAdapter();

		swipeContainer = (SwipeRefreshLayout) main.findViewById(R.id.swipeContainer);
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pending requests are cancelled, so the lock and queue are reset by hand here
				// before page 0 is requested again.
				VolleySingleton.getInstance().cancelPendingRequests();
				swipeContainer.setRefreshing(true);
				delayForCancel(100);
				locked = false;
				queue.clear();
				feedAdapter.refreshStatus();
				// Sticky elements survive a refresh. Everything else, including the loaded pages,
				// is dropped.
				feedAdapter.removeAllButStickyElements();
				atPage = 0;
				// The endless listener tracks its own page count, which must restart along with
				// atPage.
				scrollListener.resetCurrentPage();
				canLoadMore = false;
				addItems(atPage);
			}
		});

		swipeContainer.setColorSchemeResources(R.color.main);

		/** We will now see if the metafeed should be visible or not */
		addMetaItem();

		// use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		mRecyclerView = (RecyclerView) main.findViewById(R.id.my_recycler_view);
		mRecyclerView.setHasFixedSize(true);

		// use a linear layout manager
		mLayoutManager = new LinearLayoutManager(getContext());
		mRecyclerView.setLayoutManager(mLayoutManager);

		// specify an adapter
		mRecyclerView.setAdapter(feedAdapter);

		this.gotoTopButton = (Button) main.findViewById(R.id.feed_goto_top_button);
		gotoTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mRecyclerView.smoothScrollToPosition(0);
			}
		});

		scrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
			// The button's top margin moves between -70dp (hidden) and 10dp (shown), converted to
			// pixels once.
			private int min = Converter.dpToPx(getContext(), -70);
			private int max = Converter.dpToPx(getContext(), 10);
			private int current = min;

			@Override
			public void onLoadMore(int current_page) {
				// Triggered only when new data needs to be appended to the list
				// Add whatever code is needed to append new items to the bottom of the list
				if(canLoadMore) {
					atPage++;
					addItems(atPage);
				}
			}

			@Override
			public void onScrollChange(int dx, int dy) {
				totalScrolled += dy;

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)gotoTopButton.getLayoutParams();

				// Scrolling up (negative dy) raises the margin and reveals the button; scrolling
				// down hides it. For example, with current at min, a dy of -30 gives min + 30,
				// clamped to no more than max.
				current -= dy;
				if(current > max) {
					current = max;
				} else {
					if(current < min) {
						current = min;
					}
				}
				// Near the top of the list the button is forced hidden, whatever the scroll
				// direction.
				if(totalScrolled < 1000) {
					current = min;
				}

				layoutParams.topMargin = current;

				gotoTopButton.setLayoutParams(layoutParams);
			}
		};

		mRecyclerView.setOnScrollListener(scrollListener);

		mOverlay = main.findViewById(R.id.feedfragment_overlay);
		// The overlay is shown only on the first view creation after setFirstStart(true).
		// addItemsToAdapter hides it once data arrives.
		if(this.firstStart) {
			mOverlay.setVisibility(View.VISIBLE);
			this.firstStart = false;
		}

		return main;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * The child is not read here. The upload later uses cameraClickOnChild, which the caller sets
	 * before this call. The result comes back through onActivityResult with
	 * ImagePicker.REQUEST_CODE.
	 */
	private void beginCreateProfilePicture(Child child) {
		ImagePicker.Companion.with(this)
				.cropSquare()
				.compress(1024)
				.maxResultSize(500,500)
				.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == ImagePicker.REQUEST_CODE) {
			// Ignored unless the picker succeeded and a child was recorded by the camera callback.
			if(resultCode == Activity.RESULT_OK && this.cameraClickOnChild != null) {
				// Captured profile picture
				Uri uri = data.getData();
				// The returned URI is treated as a file path and decoded directly into a bitmap.
				Bitmap b = BitmapFactory.decodeFile(uri.getPath());

				onProfileImageCaptured(b);
			}
		}
	}

	private void onProfileImageCaptured(Bitmap profilePicture) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The bitmap is encoded as PNG into memory, and the bytes are uploaded for the recorded
		// child. A successful upload triggers a profile refresh.
		profilePicture.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, stream);
		byte[] imageBytes = stream.toByteArray();

		VolleyFeedHandles fh = new VolleyFeedHandles(getContext());
		fh.putPicture(this.cameraClickOnChild.id, imageBytes, new NetworkListener<NetworkResponse>() {
			@Override
			public void onError(String error, int status) {

			}

			@Override
			public void acceptResponse(NetworkResponse data) {
				refreshMeAndReloadFeed();
			}
		});
	}

	/**
	 * Fetches the current profile, stores it as the self profile, then builds a fresh adapter over
	 * the same list and attaches it to the RecyclerView.
	 */
	private void refreshMeAndReloadFeed() {
		VolleyFeedHandles vh = new VolleyFeedHandles(getContext());
		vh.getMe(new NetworkListener<Profile>() {
			@Override
			public void onError(String error, int status) {

			}

			@Override
			public void acceptResponse(Profile data) {
				Profile.setSelf(data);
				setNewFeedAdapter();

				mRecyclerView.setAdapter(feedAdapter);
			}
		});
	}

	private void saveListToCache(int key) {
		SwipeCache swipeCache = new SwipeCache();
		swipeCache.setPage(this.atPage);
		// The first element is skipped because addMetaItem places the meta item at position 0 and
		// it stays in the adapter across switches.
		swipeCache.setItems(feedAdapter.getAllButFirstElement());

		if (cacheMap == null) cacheMap = new HashMap<Integer, SwipeCache>();
		cacheMap.put(key, swipeCache);
	}

	/**
	 * Returns false when there is no map, no entry for the index, or an empty snapshot, and the
	 * caller then loads page 0. On a hit it appends the stored items and restores atPage.
	 * canLoadMore is left as it was.
	 */
	private boolean checkAndInsertCached(int selectedId) {
		if (cacheMap == null) return false;
		if (!cacheMap.containsKey(selectedId)) return false;

		SwipeCache currentSwipeCache = cacheMap.get(selectedId);
		if (currentSwipeCache.getItems().size() == 0) return false;

		feedAdapter.addItems(currentSwipeCache.getItems());
		atPage = currentSwipeCache.getPage();

		return true;
	}

	private void setNewFeedAdapter() {
		feedAdapter = new FeedAdapter(list, getContext(), new MetaFeedView.onFilterSwitch() {
            @Override
            public void cameraButtonPressed(Child c) {
                cameraClickOnChild = c;
                beginCreateProfilePicture(cameraClickOnChild);
            }

            @Override
            public void filterSwitch(Child newChild, int oldIndex, int newIndex) {
                // Only switches when the adapter holds at least one item.
                if (feedAdapter.getItemCount() >= 1) {
                    VolleySingleton.getInstance().cancelPendingRequests();
                    // Cancels in-flight loads and briefly blocks the calling thread so that the
                    // cancellation can take effect before the old list is saved and cleared.
                    delayForCancel(50);
                    swipeContainer.setRefreshing(false);

                    // Must run before removeAllButStickyElements, or the snapshot would be empty.
                    saveListToCache(oldIndex);

                    feedAdapter.removeAllButStickyElements();

                    // A null child means "all children"; selectedUserId 0 makes addItems use the
                    // unfiltered requests.
                    selectedUserId = (newChild == null ? 0 : newChild.id);
                    totalScrolled = 0;

                    mListener.childSwitch(selectedUserId);
					/* We should updateCheckInItemVisibility BEFORE checking the cache. This ensures that check-in items can
					be displayed if available when switching to the cached state. */
					updateCheckInItemVisibility(Profile.getInstance().getChildList());

                    locked = false;
                    // On a cache miss the paging state is reset as in a swipe refresh, and page 0
                    // is fetched for the new selection.
                    if (!checkAndInsertCached(newIndex)) {
                        atPage = 0;
                        scrollListener.resetCurrentPage();
                        canLoadMore = false;
                        swipeContainer.setRefreshing(true);

                        locked = false;
						addItems(atPage);
                    }
                }
            }
        }, (OnDetailsSwitch) getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// An adapter holding exactly one item is treated as empty, for example when only the meta
		// item is left. The feed is then cleared and rebuilt with the meta item, check-in items
		// and page 0.
		if(feedAdapter.getItemCount() == 1) {

			VolleySingleton.getInstance().cancelPendingRequests();
			delayForCancel(50);

			// Posted to the view's message queue, so the spinner starts after the current work on
			// the UI thread.
			swipeContainer.post(new Runnable() {
				@Override
				public void run() {
					swipeContainer.setRefreshing(true);
				}});

			feedAdapter.refreshStatus();
			feedAdapter.clear();
			atPage = 0;
			totalScrolled = 0;
			scrollListener.resetCurrentPage();
			addMetaItem();
			locked = false;
			addCheckInItems();
			addItems(atPage);
		}

		// A translation detail change elsewhere only redraws existing items. The one-shot flag is
		// cleared so the redraw is not repeated on the next resume.
		if (StateManager.getTranslationDetailStateChanged()) {
			feedAdapter.notifyDataSetChanged();
			StateManager.setTranslationDetailStateChanged(false);
		}
	}

	/**
	 * Blocks the calling thread for the given time. An interruption is printed and then swallowed.
	 */
	public void delayForCancel(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: page 1 is in flight and a scroll requests page 2, so page 2 is queued. When page
	 * 1's callback calls this, the lock clears and page 2 starts at once.
	 */
	public void handleLock() {
		locked = false;
		if(queue.size() > 0) {
			int page = queue.get(0);
			queue.remove(0);
			addItems(page);
		}
	}

	/**
	 * Each item is cast to FeedItem and tagged with the current selectedUserId before being
	 * appended. Any item that is not a FeedItem fails the cast.
	 */
	public void addItemsToAdapter(List<IFeedItem> data) {
		if(mOverlay != null) {
			mOverlay.setVisibility(View.GONE);
		}

		ArrayList<FeedItem> newData = new ArrayList<>();
		for(IFeedItem a : data) {
			FeedItem feedItem = (FeedItem) a;
			feedItem.preferedUserId = this.selectedUserId;

			newData.add(feedItem);
		}

		feedAdapter.addItems(newData);
		swipeContainer.setRefreshing(false);
	}

	/**
	 * With null data or null FeedItems, nothing is added, but the lock is still released and page
	 * 0 still enables further loading.
	 */
	private synchronized void handleInitFeedItem(InitFeedItem data, final int page) {
		if(data != null) {
			if(data.FeedItems != null) {
				addItemsToAdapter(Arrays.asList(data.FeedItems));
				addStickies(data.StickyItems);

				addNotifications(data.NotificationItems);

				if (data.UnreadMailCount != 0) {
					addStickies(new StickyFeedItem[] {new StickyUnreadMail(data.UnreadMailCount)});
				}

				boolean futureIllness = false, futureVacation= false, futureSms=false;

				// Each flag is an OR across all registrations, so one child with future illness
				// sets the illness flag. futureRegistrations must be non-null whenever FeedItems
				// is.
				for(FutureRegistrations fr : data.futureRegistrations) {
					futureIllness = futureIllness || fr.HasFutureIllness;
					futureVacation = futureVacation || fr.HasFutureDayOff;
					futureSms = futureSms || fr.HasFutureDailyMessages;
				}

				AppCacheUtils.getInstance(getActivity()).setIllnessAbsense(futureIllness);
				AppCacheUtils.getInstance(getActivity()).setVacationAbsense(futureVacation);
				AppCacheUtils.getInstance(getActivity()).setFutureDailyMessages(futureSms);
			}
		}

		handleLock();
		if(page == 0) {
			canLoadMore = true;
		}
	}

	/**
	 * Waits 50 ms first. Then it either takes the lock and starts a request, or queues the page
	 * when another request holds the lock.
	 */
	public void addItems(final int page) {

		delayForCancel(50);

		VolleyFeedHandles fh = new VolleyFeedHandles(getActivity());
		if(!locked) {
			locked = true;

			// selectedUserId 0 uses the overloads without a user filter. Any other value passes it
			// as the last argument.
			if(this.selectedUserId == 0) {
				if (page == 0) {
					fh.getInitFeedItems(Profile.getInstance().id, pageSize, new NetworkListener<InitFeedItem>() {
						@Override
						public void onError(String error, int status) {
							swipeContainer.setRefreshing(false);
							handleLock();
						}

						@Override
						public void acceptResponse(InitFeedItem data) {
							handleInitFeedItem(data, page);
						}
					});
				} else {
					// Example: page 2 requests offset 20 with count 10.
					fh.getFeedItems(Profile.getInstance().id, page * pageSize, pageSize, new NetworkListener<List<IFeedItem>>() {
						@Override
						public void onError(String error, int status) {
							swipeContainer.setRefreshing(false);
							handleLock();
						}

						@Override
						public void acceptResponse(List<IFeedItem> data) {
							addItemsToAdapter(data);
							handleLock();

							if(page == 0) {
								canLoadMore = true;
							}
						}
					});
				}
			} else {
				if (page == 0) {
					fh.getInitFeedItems(Profile.getInstance().id, pageSize, new NetworkListener<InitFeedItem>() {
						@Override
						public void onError(String error, int status) {
							swipeContainer.setRefreshing(false);
							handleLock();
						}

						@Override
						public void acceptResponse(InitFeedItem data) {
							handleInitFeedItem(data, page);
						}
					}, selectedUserId);
				} else {
					fh.getFeedItems(Profile.getInstance().id, page * pageSize, pageSize, new NetworkListener<List<IFeedItem>>() {
						@Override
						public void onError(String error, int status) {
							// A 401 on this filtered paging request logs the user out before the
							// lock is released.
							if(status == 401) {
								ViewUtils.logUserOut(getActivity());
							}

							swipeContainer.setRefreshing(false);
							handleLock();
						}

						@Override
						public void acceptResponse(List<IFeedItem> data) {

							addItemsToAdapter(data);
							handleLock();

							if(page == 0) {
								canLoadMore = true;
							}
						}
					}, selectedUserId);
				}
			}
		}
		else {
			queue.add(page);
		}
	}

	public void addMetaItem() {
	    if (showMetaFeedView) {
            MetaFeedItem metaItem = new MetaFeedItem();
            metaItem.setFeedItemType(FeedItemType.Meta);
            // The item is built before this duplicate check, but it is discarded when a Meta item
            // already sits at position 0.
            if (feedAdapter.getItemCount() > 0 && feedAdapter.getItem(0).getFeedType() == FeedItemType.Meta)
                return;

            metaItem.children = Profile.getInstance().getChildList();
            ArrayList<CalendarItem> items = new ArrayList<>();
            // One calendar entry for each of the seven days starting today, in Config.locale. Each
            // entry's events list holds the same single fixed string.
            for (int i = 0; i < 7; i++) {
                Calendar ca = Calendar.getInstance(Config.locale);
                ca.setTime(new Date());
                ca.add(Calendar.DATE, i);

                CalendarItem item = new CalendarItem();
                item.date = ca.getTime();
                ArrayList<String> strings = new ArrayList<>();
                strings.add("bnetdebug");

                item.events = strings;

                items.add(item);
            }
            metaItem.calendarItems = items;

            feedAdapter.addItem(metaItem);
        }
	}

	/**
	 * Null arrays from the init response are skipped rather than passed to the adapter.
	 */
	private void addStickies(StickyFeedItem[] stickyItems) {
		if(stickyItems != null) {
			feedAdapter.addStickies(stickyItems);
		}
	}

	private void addNotifications(NotificationFeedItem[] notificationItems) {
		if(notificationItems != null) {
			feedAdapter.addNotifications(notificationItems);
		}
	}

	/**
	 * Replacement of an item already in the feed is delegated to the adapter.
	 */
	public void updateActivity(ActivityFeedItem afi) {
		feedAdapter.updateActivityFeedItem(afi);
	}

	public void updateConference(ConferenceFeedItem cfi) {
		feedAdapter.updateConferenceFeedItem(cfi);
	}

	/**
	 * Removes the child's existing check-in item when the child is neither geo- nor
	 * beacon-checked-in, or when a different single child is selected.
	 */
	public void removeCheckInItem(Child child, Boolean isGeo, Boolean isBeacon) {
		// If the checkin item already exists in the adapter, we should remove it
		if (feedAdapter.isCheckInItemInList(child.id)) {
			if (isGeo || isBeacon) {
				int selectedChild = this.selectedUserId;
				if (selectedChild == 0 || selectedChild == child.id) {
					// The check-in item should still be rendered.
					// Nothing has to be done here.
				} else {
					// The check-in item belongs to a child that should no longer be
					// rendered according to current selection.
					feedAdapter.removeCheckInItem(child.id);
				}
			} else {
				// The child has not been geo-checked-in or beacon-checked-in.
				// The checkin item has to be removed.
				feedAdapter.removeCheckInItem(child.id);
			}
		}
		// The check-in item does not previously exist in the feed. No need to remove it.
	}

	/**
	 * Adds a check-in item only when none exists for the child, the child is geo- or
	 * beacon-checked-in, and the selection is all children or this child.
	 */
	public void insertCheckInItem(Child child, Boolean isGeo, Boolean isBeacon) {
		// If the checkin item already exists in the adapter, we should not
		// add another one.
		if (feedAdapter.isCheckInItemInList(child.id)) {
			// Nothing has to be done here.
		} else {
			// If the child has been checked-in to an institution, show check-in item.
			// If not, do nothing.
			if (isGeo || isBeacon) {
				int selectedChild = this.selectedUserId;
				if (selectedChild == 0 || child.id == selectedChild) {
					CheckInFeedItem checkInItem = new CheckInFeedItem(child.id);
					// Inserted at position 1, just below the item at position 0, which is normally
					// the meta item.
					feedAdapter.addItem(checkInItem, 1);
				}
			} else {
				// The child has not been checked-in to an institution (geo)
				// The child has not been checked-in to a beacon.
			}
		}
	}

	/**
	 * Insert then remove leaves each child's item present exactly when the child is checked in and
	 * the selection matches. Example: with child 5 selected, child 7 geo-checked-in is not
	 * inserted, and an existing item for 7 is removed.
	 */
	public void updateCheckInItemVisibility(List<Child> children) {
		// The following logic chooses if the check-in item should be shown or not.
		for (Child c : children) {
			boolean isGeofenced = ApplicationContext.getChildGeofencingStatus(c.id);
			boolean isBeaconed = ApplicationContext.getChildBeaconStatus(c.id);

			insertCheckInItem(c, isGeofenced, isBeaconed);
			removeCheckInItem(c, isGeofenced, isBeaconed);
		}
	}

	// Append Checkin items. Called when the Feed Fragment is first loaded.
	private void addCheckInItems() {
		// Children without an institution are skipped. A check-in item is considered only for a
		// child whose institution is reported as the current location.
		for (Child c : Profile.getInstance().getChildList()) {
			if (c.institution == null) {
				continue;
			}

			// The check-in item is not in the adapter. Check if it should be in it
			// If the child has been checked-in to an institution, show check-in item.
			// If not, do nothing.
			if (ApplicationContext.getInstance().isInInstitution(c.institution.InstitutionId)) {
				insertCheckInItem(c,
						ApplicationContext.getChildGeofencingStatus(c.id),
						ApplicationContext.getChildBeaconStatus(c.id));
			}
		}
	}

	public boolean shouldCheckIfNotificationMode() {
		return true;
	}

	public void init() {

	}

	public interface OnFragmentInteractionListener {
		void childSwitch(int userID);
	}

	/**
	 * Must be called before the view is first created for the overlay to appear.
	 */
	public void setFirstStart(boolean firstStart) {
		this.firstStart = firstStart;
	}
}
