/*
 * RecyclerView adapter for a mail folder listing that holds the messages in mDataset and reacts to
 * swipes and taps. Swiping to archive removes a row at once and sends a move or undo request to
 * the server. Swiping to delete hands the position to DeleteWithUndo; executeDeleteQueue and
 * addUndoItems are the callbacks that send queued messages to the server or put them back.
 * mSlideType, fixed at construction, decides both the swipe artwork and which server call each
 * action makes. Tapping a row opens a details fragment through OnDetailsSwitch.
 */
package dk.velberel.bnet.postutils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.badges.BadgeHelper;
import dk.velberel.bnet.fragments.mail.PostMessageDetailsFragment;
import dk.velberel.bnet.models.PostMessage;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.DeleteWithUndo;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.views.OnDetailsSwitch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class PostBoxAdapter extends RecyclerView.Adapter<PostMessageView> implements IPostTouchHelperAdapter, DeleteWithUndo.IDeleteWithUndo {

    private OnDetailsSwitch mOnDetailsSwitch;
    /**
     * Public and also exposed through getDataset, so code outside the adapter can change it; any
     * such change needs a matching notify call.
     */
    public ArrayList<PostMessage> mDataset = new ArrayList<>();

    private final Context mContext;
    private VolleyFeedHandles vfh;
    private final SlideType mSlideType;
    private final DeleteWithUndo deleteWithUndo;

    @Override
    public RecyclerView.Adapter<?> getAdapter() {
        return this;
    }

    private PostMessage getItem(int position) {
        return mDataset.get(position);
    }

    public PostBoxAdapter(Context context, SlideType slideType, OnDetailsSwitch onDetailsSwitch, RelativeLayout mainRecyclerViewContainer) {
        mContext = context;
        mSlideType = slideType;
        mOnDetailsSwitch = onDetailsSwitch;
        // DeleteWithUndo receives this adapter as its callback target, along with the container
        // view it works in.
        deleteWithUndo = new DeleteWithUndo(context, this, mainRecyclerViewContainer);
    }

    /**
     * Created on first use and then reused for every later server call.
     */
    private VolleyFeedHandles getVolley() {
        if (vfh == null) {
            vfh = new VolleyFeedHandles(mContext);
        }
        return vfh;
    }

    public void add(PostMessage pmb) {
        mDataset.add(pmb);
        notifyDataSetChanged();
    }

    public void addAll(PostMessage[] events) {
        Collections.addAll(mDataset, events);
        notifyDataSetChanged();
    }

    /**
     * Restored items are appended and the whole list is re-sorted newest first, so they return to
     * date order wherever they came from. For example, times t3 and t1 plus a restored t2 become
     * t3, t2, t1. Equal timestamps compare as 0, and Collections.sort is stable, so ties keep
     * their current order. Every item must be a PostMessage, or the cast throws.
     */
    @Override
    public void addUndoItems(List<Object> items) {

        for (Object o : items) {
            PostMessage message = (PostMessage) o;
            mDataset.add(message);
        }
        Collections.sort(mDataset, new Comparator<PostMessage>() {
            @Override
            public int compare(PostMessage lhs, PostMessage rhs) {
                if (lhs.TimeStamp.after(rhs.TimeStamp)) {
                    return -1;
                } else if (lhs.TimeStamp.before(rhs.TimeStamp)) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        notifyDataSetChanged();


    }

    public void clear() {
        mDataset.clear();
        notifyDataSetChanged();

    }

    /**
     * Sends each queued message to the server: a move to folder 3 outside the restore view, or a
     * permanent delete inside it. Both listeners ignore the outcome, and mDataset is not touched
     * here. A null or empty queue does nothing.
     */
    @Override
    public void executeDeleteQueue(List<Object> deleteQueue) {
        if (deleteQueue != null && deleteQueue.size() > 0) {
            for (Object o : deleteQueue) {
                PostMessage messageToDelete = (PostMessage) o;
                if (mSlideType != SlideType.RESTORE) {
                    // if not in recycle bin, move the mail to the recycle bin folder
                    getVolley().putMailMove(messageToDelete.MailId, 3, new NetworkListener<JSONObject>() {
                        @Override
                        public void acceptResponse(JSONObject data) {

                        }

                        @Override
                        public void onError(String message, int statusCodeFromServer) {

                        }
                    });

                } else {
                    //if already in recycle bin, then definitively delete it.
                    getVolley().deleteMail(messageToDelete.MailId, new NetworkListener<String>() {
                        @Override
                        public void acceptResponse(String data) {
                        }

                        @Override
                        public void onError(String message, int statusCodeFromServer) {
                        }
                    });

                }

            }
        }


    }

    /**
     * Left empty, so nothing happens when items leave the list but are still waiting in the delete
     * queue.
     */
    @Override
    public void itemsRemovedNotYetDeleted() {

    }

    @Override
    public List<?> getDataset() {
        return mDataset;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Archiving is immediate and has no undo. The row is removed from mDataset and from the view
     * first, and only then is the server call sent. Its result is ignored, so the row stays gone
     * locally whatever the server answers.
     */
    @Override
    public void onItemArchive(int position) {
        PostMessage pmb = mDataset.get(position);
        mDataset.remove(position);

        notifyItemRemoved(position);
        // In the restore view the same swipe restores the message with an undo call; in other
        // views it moves the message to folder 4.
        if (mSlideType == SlideType.RESTORE) {
            getVolley().putMailUndo(pmb.MailId, new NetworkListener<JSONObject>() {
                @Override
                public void acceptResponse(JSONObject data) {

                }

                @Override
                public void onError(String message, int statusCodeFromServer) {

                }
            });


        } else {
            getVolley().putMailMove(pmb.MailId, 4, new NetworkListener<JSONObject>() {
                @Override
                public void acceptResponse(JSONObject data) {
                }

                @Override
                public void onError(String message, int statusCodeFromServer) {
                }
            });

        }
    }

    @Override
    public void onItemDelete(final int position) {
        // Only hands the position to DeleteWithUndo; no server call is made here.
        deleteWithUndo.addItemToRemoveList(position);
    }

    /**
     * Removes by object equality and makes no notify call, so the caller must tell the
     * RecyclerView about the change.
     */
    public void remove(PostMessage pmb) {
        mDataset.remove(pmb);
    }

    /**
     * Asks DeleteWithUndo to run its pending queue now.
     */
    public void uploadAndEmptyDeleteQueue() {
        deleteWithUndo.executeQueue();
    }

    @Override
    public void onBindViewHolder(final PostMessageView holder, final int position) {
        // Binding uses the position given at bind time; the click handler below re-reads the
        // position when the row is tapped.
        holder.init(getItem(position), mContext);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the bound position is stale once items were removed without rebinding
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                Fragment detailsFragment = PostMessageDetailsFragment.newInstance();
                Bundle detailsArgs = new Bundle();

                PostMessage selectedPostMessage = getItem(currentPosition);
                // The inbox badge drops only for an unopened message, and only when badge counts
                // have been loaded.
                Profile profile = Profile.getInstance();
                if (profile.getBadgeCounts() != null) {
                    if (selectedPostMessage.MailOpened == false) {
                        // mContext must be a BNetActivity here, or the cast on the next line
                        // throws.
                        BadgeHelper.removeBadgeCountFromInbox();
                        ((BNetActivity) mContext).setupBadges();
                    }
                }


                // The message is passed to the details fragment in serialized form under the key
                // "item".
                detailsArgs.putSerializable("item", getItem(currentPosition));

                detailsFragment.setArguments(detailsArgs);
                mOnDetailsSwitch.switchToDetails(detailsFragment);
            }
        });
    }

    @Override
    public PostMessageView onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_item, parent, false);

        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
        v.setLayoutParams(lp);
        // Restore views get the redo artwork and restore colour on the swipe background; every
        // other slide type gets the archive ones.
        return new PostMessageView(v, mSlideType == SlideType.RESTORE ? R.drawable.redoswipe : R.drawable.archiveswipe,
                mSlideType == SlideType.RESTORE ? R.color.restore_background : R.color.archive_background);


    }
}
