/*
 * Drives a RecyclerView feed whose rows are FeedItem objects held in a list shared with the
 * caller. Each item's FeedItemType ordinal is its view type, which onCreateViewHolder turns into a
 * layout and a FeedView holder. onBindViewHolder fills the holder and wires a click that either
 * acts in place or opens a fragment through OnDetailsSwitch. Stickies and notifications are
 * inserted after the leading meta and check-in rows, while ordinary items are appended. Every
 * mutation ends with a notify call so the RecyclerView redraws.
 */
package dk.velberel.bnet.feed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.AppConfig;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.CheckInFeedItem;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.FeedItemType;
import dk.velberel.bnet.feed.model.MetaFeedItem;
import dk.velberel.bnet.feed.model.NotificationFeedItem;
import dk.velberel.bnet.feed.model.OverviewFeedItem;
import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;
import dk.velberel.bnet.feed.views.ActivityFeedView;
import dk.velberel.bnet.feed.views.CheckInFeedView;
import dk.velberel.bnet.feed.views.ConferenceFeedView;
import dk.velberel.bnet.feed.views.DiaryFeedView;
import dk.velberel.bnet.feed.views.FeedView;
import dk.velberel.bnet.feed.views.MealPlanFeedView;
import dk.velberel.bnet.feed.views.MediaAlbumFeedView;
import dk.velberel.bnet.feed.views.MetaFeedView;
import dk.velberel.bnet.feed.views.NewsFeedView;
import dk.velberel.bnet.feed.views.NotificationFeedView;
import dk.velberel.bnet.feed.views.OverviewFeedView;
import dk.velberel.bnet.feed.views.StickyFeedView;
import dk.velberel.bnet.fragments.DetailsFragment;
import dk.velberel.bnet.utils.Converter;
import dk.velberel.bnet.views.OnDetailsSwitch;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<FeedView> {

    /**
     * Receives the fragment to show when a row is clicked.
     */
    private final OnDetailsSwitch onDetailsSwitch;
    /**
     * Handed only to MetaFeedView holders.
     */
    private final MetaFeedView.onFilterSwitch filterSwitch;
    /**
     * Holds the same list object the constructor received, not a copy, so changes made here and by
     * the caller are visible to both.
     */
    private List<FeedItem> mDataset;
    private final Context mContext;
    /**
     * Holds the last MetaFeedView created by onCreateViewHolder. It stays null until a meta row is
     * inflated, and until then refreshStatus does nothing.
     */
    private MetaFeedView meta;

    public FeedAdapter(List<FeedItem> myDataset, Context context, MetaFeedView.onFilterSwitch filterSwitch, OnDetailsSwitch onDetailsSwitch) {

        mDataset = myDataset;
        mContext = context;
        this.filterSwitch = filterSwitch;
        this.onDetailsSwitch = onDetailsSwitch;
    }

    /**
     * Lets addStickies skip an UnreadMail sticky when one is already in the list, including one
     * added earlier in the same call.
     */
    private boolean feedContainsItemType(StickyFeedItem.StickyType stickyType) {
        for (FeedItem fi : mDataset) {
            if (fi instanceof StickyFeedItem) {
                StickyFeedItem sticky = (StickyFeedItem)fi;
                if (sticky.stickyType == stickyType)
                    return true;
            }
        }
        return false;
    }

    /**
     * Decodes the view type with values()[viewType], so it must be an ordinal produced by
     * getItemViewType. An enum constant without a case returns 0.
     */
    private int getLayout(int viewType) {
        switch (FeedItemType.values()[viewType]) {
            
            case Activity:
                return R.layout.feed_row_activity;
            case News:
                return R.layout.feed_row_news;
            case MediaAlbum:
                return R.layout.feed_row_mediaalbum;
            case MealPlan:
                return R.layout.feed_row_mealplan;
            case Diary:
                return R.layout.feed_row_diary;
            case Meta:
                return R.layout.feed_row_meta;
            case Conference:
                return R.layout.feed_row_conference;
            case Overview:
                return R.layout.feed_row_overview;
            case CheckIn:
                return R.layout.feed_row_checkin;
            case Sticky:
                return R.layout.feed_row_sticky;
            case Notification:
                return R.layout.feed_row_notification_playdate;
        }
        return 0;
    }

    /**
     * Covers the same types as getLayout, and a type without a case gives null. Only MetaFeedView
     * receives the filter callback.
     */
    private FeedView getView(int viewType, View v) {
        switch (FeedItemType.values()[viewType]) {
            case Activity:
                return new ActivityFeedView(v, mContext);
            case News:
                return new NewsFeedView(v);
            case MediaAlbum:
                return new MediaAlbumFeedView(v, mContext);
            case MealPlan:
                return new MealPlanFeedView(v, mContext);
            case Diary:
                return new DiaryFeedView(v);
            case Meta:
                return new MetaFeedView(v, mContext, filterSwitch);
            case Conference:
                return new ConferenceFeedView(v, mContext);
            case Overview:
                return new OverviewFeedView(v, mContext);
            case CheckIn:
                return new CheckInFeedView(v, mContext);
            case Sticky:
                return new StickyFeedView(v, mContext);
            case Notification:
                return new NotificationFeedView(v, mContext);
        }
        return null;
    }

    public void addItem(FeedItem fi) {

        // Since && binds tighter than ||, this reads as "Overview with at least one entry, or not
        // Overview". The cast is only reached for Overview-typed items. An Overview with 0 entries
        // gives false || false and is not added.
        if ( fi.feedType == FeedItemType.Overview &&
                (((OverviewFeedItem) fi).getItems().size() > 0)
                || fi.feedType != FeedItemType.Overview) {

            mDataset.add(fi);

            notifyDataSetChanged();
        }
    }

    public void addItem(FeedItem fi, int position) {

        // Same filter as the single-argument addItem. The position must lie between 0 and the list
        // size, or List.add throws IndexOutOfBoundsException.
        if ( fi.feedType == FeedItemType.Overview &&
                (((OverviewFeedItem) fi).getItems().size() > 0)
                || fi.feedType != FeedItemType.Overview) {

            mDataset.add(position, fi);

            notifyDataSetChanged();
        }
    }

    public void addItems(List<FeedItem> fis) {

        // Applies the same Overview filter to each item, with one redraw after the whole batch.
        for(FeedItem item : fis) {

            if ( item.feedType != FeedItemType.Overview ||
                    (item.feedType == FeedItemType.Overview &&
                            (((OverviewFeedItem) item).getItems().size() > 0))) {

                mDataset.add(item);
            }
        }

        notifyDataSetChanged();
    }

    public void addNotifications(NotificationFeedItem[] notificationFeedItems) {

        // Counts the leading run of meta, check-in and sticky rows, and notifications go right
        // after it. For [Meta, CheckIn, Sticky, News] the index is 3.
        int insertAtIndex = 0;
        for (int i = 0; i < mDataset.size() && (mDataset.get(i) instanceof MetaFeedItem || mDataset.get(i) instanceof CheckInFeedItem || mDataset.get(i) instanceof StickyFeedItem); i++) {
            insertAtIndex++;
        }

        for (NotificationFeedItem notificationFeedItem : notificationFeedItems) {
            // Advancing the index after each insert keeps the array's order: N1 lands at 3, then
            // N2 at 4.
            mDataset.add(insertAtIndex, notificationFeedItem);
            insertAtIndex++;
        }

        notifyDataSetChanged();
    }

    public void addStickies(StickyFeedItem[] stickyFeedItems) {

        int insertAtIndex = 0;
        // Only meta and check-in rows are counted here, so new stickies go before any existing
        // stickies and notifications.
        for (int i = 0; i < mDataset.size() && (mDataset.get(i) instanceof MetaFeedItem || mDataset.get(i) instanceof CheckInFeedItem); i++) {
            insertAtIndex++;
        }

        // The index is not advanced, so each accepted sticky lands in front of the previous one.
        // For A then B at index 2, B ends at 2 and A at 3. Null entries are skipped.
        for (StickyFeedItem sticky : stickyFeedItems) {
            if (sticky != null) {
                // Types tied to a navigation item are added only when that item is in
                // Config.itemIds. Survey, VoucherExpiration and ContractToSign are always added,
                // and a type not named here is dropped.
                if (sticky.stickyType == StickyFeedItem.StickyType.IncompleteIndexCard && AppConfig.hasItem(R.id.nav_indexcard, Config.itemIds)) {
                    mDataset.add(insertAtIndex, sticky);
                } else if (sticky.stickyType == StickyFeedItem.StickyType.CareRequirementRsvp && AppConfig.hasItem(R.id.nav_holiday_periods, Config.itemIds)) {
                    mDataset.add(insertAtIndex, sticky);
                } else if (sticky.stickyType == StickyFeedItem.StickyType.UnreadMail && AppConfig.hasItem(R.id.nav_mail_all, Config.itemIds) && !feedContainsItemType(sticky.stickyType)) {
                    mDataset.add(insertAtIndex, sticky);
                } else if (sticky.stickyType == StickyFeedItem.StickyType.Survey) {
                    mDataset.add(insertAtIndex, sticky);
                } else if (sticky.stickyType == StickyFeedItem.StickyType.ContactBook && AppConfig.hasItem(R.id.nav_contact_book, Config.itemIds)) {
                    mDataset.add(insertAtIndex, sticky);
                } else if (sticky.stickyType == StickyFeedItem.StickyType.VoucherExpiration) {
                    mDataset.add(insertAtIndex, sticky);
                } else if (sticky.stickyType == StickyFeedItem.StickyType.ContractToSign) {
                    mDataset.add(insertAtIndex, sticky);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Also empties the caller's list, since it is the same object.
     */
    public void clear() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    /**
     * An adapter has a set of Meta views and a set of feeditems
     * This method returns the feeditems and omits the meta and check-in items
     *
     * @return List of the remaining FeedItems
     */
    public List<FeedItem> getAllButFirstElement() {
        // The returned list is new, but its items are the same objects the adapter holds.
        List<FeedItem> feedItems = new ArrayList<>();
        for (FeedItem fi : mDataset)
            if (!(fi instanceof MetaFeedItem) && !(fi instanceof CheckInFeedItem))
                feedItems.add(fi);

        return feedItems;
    }

    public FeedItem getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        FeedItem fi = mDataset.get(position);
        // This ordinal is the number getLayout and getView decode back into a FeedItemType.
        return fi.getFeedType().ordinal();
    }

    public boolean isCheckInItemInList(int childId) {
        for(FeedItem feedItem : mDataset) {
            if (feedItem instanceof CheckInFeedItem) {
                if (((CheckInFeedItem) feedItem).getChildId() == childId) {
                    return true;
                }
            }
        }
        return false;
    }

    public void refreshStatus() {

        if (meta == null) {
            return;
        }

        meta.checkStatus();
    }

    /**
     * Keeps only the leading run of meta and check-in rows, stopping at the first other item.
     * Everything after that point is removed, including stickies, notifications and any later meta
     * or check-in rows. For example, [Meta, CheckIn, Sticky, News, CheckIn] becomes [Meta,
     * CheckIn].
     */
    public void removeAllButStickyElements() {

        List<FeedItem> allButStickyElementItems = new ArrayList<>();

        for(FeedItem feedItem : mDataset) {
            if (!(feedItem instanceof MetaFeedItem) && !(feedItem instanceof CheckInFeedItem))
                break;
            else {
                allButStickyElementItems.add(feedItem);
            }
        }

        // Refills the same list object instead of replacing it, so the caller's reference still
        // sees the feed.
        mDataset.clear();
        mDataset.addAll(allButStickyElementItems);

        notifyDataSetChanged();
    }

    public void removeCheckInItem(int childId) {

        // Matches are collected first and removed afterwards, because removing inside the for-each
        // would throw ConcurrentModificationException. Every row for that child is removed.
        List<FeedItem> itemsToRemove = new ArrayList<>();

        for(FeedItem feedItem : mDataset) {
            if (feedItem instanceof CheckInFeedItem) {
                if (((CheckInFeedItem) feedItem).getChildId() == childId) {
                    itemsToRemove.add(feedItem);
                }
            }
        }

        mDataset.removeAll(itemsToRemove);
        notifyDataSetChanged();
    }

    public void updateActivityFeedItem(ActivityFeedItem afi) {

        // Copies Replies and participantSpotsLeft onto every activity row with the same
        // ActivityId. The passed item is never inserted, and if no row matches only the redraw
        // happens.
        for (FeedItem fi : mDataset) {
            if (fi instanceof ActivityFeedItem) {
                // is it the right one?
                if (((ActivityFeedItem) fi).ActivityId == afi.ActivityId) {
                    // update the Replies!!
                    ((ActivityFeedItem) fi).Replies = afi.Replies;
                    ((ActivityFeedItem) fi).participantSpotsLeft = afi.participantSpotsLeft;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void updateConferenceFeedItem(ConferenceFeedItem cfi) {
        // Works like updateActivityFeedItem, but copies only Timeslots onto conference rows with a
        // matching Id.
        for (FeedItem fi : mDataset) {
            if (fi instanceof ConferenceFeedItem) {
                if (((ConferenceFeedItem) fi).Id == cfi.Id) {
                    ((ConferenceFeedItem) fi).Timeslots = cfi.Timeslots;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final FeedView holder, final int position) {
        // The click listener below reuses this bind-time position when it reads the item.
        holder.init(getItem(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These four holder types handle the click themselves and never open
                // DetailsFragment; a media album click does nothing here.
                if (holder instanceof MediaAlbumFeedView || holder instanceof CheckInFeedView || holder instanceof StickyFeedView || holder instanceof NotificationFeedView ) {
                    if (holder instanceof CheckInFeedView) {
                        final CheckInFeedItem item = ((CheckInFeedView) holder).getItem();

                        ((CheckInFeedView) holder).changeStatus(new CheckInFeedView.OnRemoveItem() {
                            @Override
                            public void onRemove() {
                                // The row is replaced rather than edited: the old item is removed,
                                // and a new CheckInFeedItem for the same child goes back in at the
                                // same index. The paired remove and insert notifications redraw
                                // only that row; an item at index 1 is removed at 1 and its
                                // replacement inserted at 1.
                                int currentIndex = mDataset.indexOf(item);
                                synchronized (mDataset) {
                                    mDataset.remove(item);
                                    notifyItemRemoved(currentIndex);
                                    CheckInFeedItem checkInFeedItem = new CheckInFeedItem(item.getChildId());
                                    mDataset.add(currentIndex, checkInFeedItem);
                                    notifyItemRangeInserted(currentIndex,1);
                                }
                            }
                        });

                        return;
                    }

                    if (holder instanceof StickyFeedView) {
                        StickyFeedView stickyFeedView = (StickyFeedView) holder;
                        // The sticky holder decides which fragment to open.
                        Fragment fragment = stickyFeedView.getFragment(mContext);

                        onDetailsSwitch.switchToDetails(fragment);
                        return;
                    }

                    if (holder instanceof NotificationFeedView) {
                        NotificationFeedView notificationFeedView = (NotificationFeedView)holder;
                        Fragment fragment = notificationFeedView.getFragment();

                        onDetailsSwitch.switchToDetails(fragment);
                    }

                    return;
                }

                // Any other row opens DetailsFragment, with the bound item passed as a
                // Serializable under "feeditem".
                Fragment fragment = new DetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("feeditem", getItem(position));
                fragment.setArguments(bundle);
                onDetailsSwitch.switchToDetails(fragment);
            }
        });
    }

    @Override
    public FeedView onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(getLayout(viewType), parent, false);
        // The cast relies on the parent being a RecyclerView, whose children carry
        // RecyclerView.LayoutParams. The 20dp bottom margin spaces the rows apart.
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) v.getLayoutParams();
        layoutParams.setMargins(0,0,0,Converter.dpToPx(parent.getContext(), 20));
        v.setLayoutParams(layoutParams);

        // The elevation is given in pixels, unlike the margin, which is converted from dp.
        ViewCompat.setElevation(v, 12);

        FeedView f = getView(viewType, v);
        // Remembers the meta holder so refreshStatus can reach it; if several are created, the
        // last one wins.
        if (f instanceof MetaFeedView)
            meta = (MetaFeedView) f;
        return f;
    }
}
