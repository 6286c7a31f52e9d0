/*
 * Shows a paged list of bulletins for the selected child, built on FeedFragment's adapter, swipe
 * refresh, scroll listener, lock flag and page queue. addItems requests one page of ten items;
 * while a request is in flight, further page numbers are put in the queue instead of being sent. A
 * swipe-to-refresh cancels pending requests, clears the lock, the queue and every non-sticky list
 * element, and reloads from page 0. newInstance turns the meta feed view off, and no check-in item
 * is ever inserted.
 */
package dk.velberel.bnet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dk.velberel.bnet.Interfaces.ChildConsumer;
import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.feed.model.IFeedItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;

import java.util.List;

public class BulletinFragment extends FeedFragment implements ChildConsumer {

    private final int pageSize = 10;
    private MenuTopbar topbar;

    public BulletinFragment() {

    }

    public static BulletinFragment newInstance() {
        BulletinFragment bulletinFragment = new BulletinFragment();
        bulletinFragment.showMetaFeedView = false;
        return bulletinFragment;
    }

    @Override
    public void addItems(final int page) {
        delayForCancel(50);
        VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());
        if (!locked) {
            locked = true;
            handles.getBulletinItems(
                    Profile.getInstance().id,
                    page * pageSize, pageSize, selectedUserId,
                    new NetworkListener<List<IFeedItem>>() {
                        @Override
                        public void onError(String errorMessage, int statusCode) {
                            // handleLock runs on both failure and success; on failure the refresh
                            // spinner is also stopped.
                            swipeContainer.setRefreshing(false);
                            handleLock();
                        }

                        @Override
                        public void acceptResponse(List<IFeedItem> response) {
                            addItemsToAdapter(response);
                            handleLock();
                            if (page == 0) {
                                canLoadMore = true;
                            }
                        }
                    }
            );
        } else {
            queue.add(page);
        }
    }

    @Override
    public void addMetaItem() {
        // The first page is requested here, after the superclass has added its meta item.
        super.addMetaItem();
        addItems(0);
    }

    @Override
    public void handleLock() {
        super.handleLock();
    }

    @Override
    public boolean shouldCheckIfNotificationMode() {
        return false;
    }

    @Override
    public void insertCheckInItem(Child child, Boolean showCheckInButton, Boolean showCheckOutButton) {
    }

    @Override
    public void setChild(@NonNull Child child) {
        // The child's id becomes the filter passed with every later bulletin request.
        selectedUserId = child.id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pending requests are cancelled and the lock and queue are cleared first, so page
                // 0 is sent at once instead of waiting behind an older request. canLoadMore stays
                // false until page 0 arrives.
                VolleySingleton.getInstance().cancelPendingRequests();
                swipeContainer.setRefreshing(true);
                delayForCancel(100);
                locked = false;
                queue.clear();
                feedAdapter.refreshStatus();
                feedAdapter.removeAllButStickyElements();
                atPage = 0;
                scrollListener.resetCurrentPage();
                canLoadMore = false;
                addItems(atPage);
            }
        });

        // The top bar comes from the view FeedFragment created; it is made visible here and given
        // the bulletins title.
        topbar = view.findViewById(R.id.fragment_feed_top);
        topbar.setVisibility(View.VISIBLE);
        topbar.setTitle(getString(R.string.bulletins));
        return view;
    }

}
