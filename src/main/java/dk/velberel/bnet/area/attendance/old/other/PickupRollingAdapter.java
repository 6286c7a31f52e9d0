/*
 * RecyclerView adapter for a child's rolling schedule weeks. It holds a list in which each week's
 * SortOrder follows its position. Drag moves reorder the list, renumber SortOrder from 1 and set
 * the changed flag. Swipe dismissals go to DeleteWithUndo: executeDeleteQueue sends a delete
 * request per queued week, and DeleteWithUndo's finish callback runs reIndexData to restore the
 * saved OldSortOrder values. setCurrentChild must be called before deletions run, because the
 * child's id is read for each request.
 */
package dk.velberel.bnet.area.attendance.old.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.attendance.old.PickupRollingFragment;
import dk.velberel.bnet.area.attendance.old.models.PickupRollingHelperAdapter;
import dk.velberel.bnet.area.attendance.old.models.ScheduleWeekItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.schedule.Schedule;
import dk.velberel.bnet.models.schedule.ScheduleWeeks;
import dk.velberel.bnet.utils.DeleteWithUndo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PickupRollingAdapter extends RecyclerView.Adapter<ScheduleWeekItem> implements PickupRollingHelperAdapter, DeleteWithUndo.IDeleteWithUndo {

    private final Context                                   mContext;
    /**
     * getAll and getDataset return this same list instance, so callers share it rather than a
     * copy.
     */
    private final List<ScheduleWeeks>                       mDataset;
    private final PickupRollingFragment.OnStartDragListener mDragStartListener;
    private final DeleteWithUndo                            deleteWithUndo;
    private       PickupRollingFragment.OnItemClickedListener mListener;
    private       Schedule                                  mSchedule;
    private       VolleyFeedHandles                         volley;
    private       Child mCurrentChild;
    /**
     * Only onItemMove and setChanged set this flag.
     */
    private boolean changed = false;

    public PickupRollingAdapter(Context context, Schedule schedule, PickupRollingFragment.OnStartDragListener dragListener, RelativeLayout main) {
        mDragStartListener = dragListener;
        mDataset = new ArrayList<>();
        mContext = context;
        mSchedule = schedule;
        this.deleteWithUndo = new DeleteWithUndo(context, this, main);
        deleteWithUndo.setListener(new DeleteWithUndo.UndoFinishListener() {
            @Override
            public void finished() {
                reIndexData();
            }
        });
    }

    /**
     * Numbers the rows 1, 2, 3 and so on in list order, so a three-item list gets 1, 2, 3.
     */
    private void editSortOrder() {
        int sort = 1;
        for (ScheduleWeeks item : mDataset) {
            item.SortOrder = sort++;
        }
    }

    private VolleyFeedHandles getVolley() {
        if (volley == null)
            volley = new VolleyFeedHandles(mContext);
        return volley;
    }

    /**
     * Restores the SortOrder values snapshotted in onItemDismiss, sorts ascending and rebinds
     * every row. Items re-added by addUndoItems are placed back where they were this way.
     */
    private void reIndexData() {
        for (ScheduleWeeks item : mDataset)
            item.SortOrder = item.OldSortOrder;
        Collections.sort(mDataset, new Comparator<ScheduleWeeks>() {
            @Override
            public int compare(ScheduleWeeks lhs, ScheduleWeeks rhs) {
                return lhs.SortOrder - rhs.SortOrder;
            }
        });
        for (int i = 0; i < mDataset.size(); i++) {
            notifyItemChanged(i);
        }
    }

    /**
     * Appends to the existing rows rather than replacing them, then sorts by ScheduleWeeks'
     * natural ordering.
     */
    public void addAll(ScheduleWeeks[] data) {
        Collections.addAll(mDataset, data);
        Collections.sort(mDataset);
        notifyDataSetChanged();
    }

    @Override
    public void addUndoItems(List<Object> list) {
        // Appends without sorting or notifying; reIndexData puts these items back in order and
        // refreshes the rows.
        for (Object o : list) {
            mDataset.add((ScheduleWeeks) o);
        }
    }

    public void clear() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    @Override
    public void executeDeleteQueue(List<Object> queue) {
        synchronized (queue) {
            // The queue must hold only ScheduleWeeks; the unchecked cast fails on anything else
            // while iterating. Each week gets its own request and its own toast.
            for (final ScheduleWeeks item : (List<ScheduleWeeks>)(List<?>) queue) {
                getVolley().deleteRollingWeek(mCurrentChild.id, item.Id, new NetworkListener<String>() {
                    @Override
                    public void onError(String result, int statusCode) {
                        Toast.makeText(mContext, mContext.getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void acceptResponse(String response) {
                        Toast.makeText(mContext, mContext.getString(R.string.attendance_pickup_deleted), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Runs right after the requests are sent, not after their responses arrive.
            deleteWithUndo.resetItemsToDelete();
        }
    }

    public ScheduleWeeks get(int pos) {
        return mDataset.get(pos);
    }

    public List<ScheduleWeeks> getAll() {
        return mDataset;
    }

    @Override
    public List<?> getDataset() {
        return mDataset;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public boolean hasChanged() {
        return changed;
    }

    /**
     * Renumbers the remaining rows 1..n while deletion is pending. For example, removing the
     * middle of three rows leaves 1 and 2.
     */
    @Override
    public void itemsRemovedNotYetDeleted() {
        for (int i = 0; i < mDataset.size(); i++) {
            mDataset.get(i).SortOrder = (i + 1);
            notifyItemChanged(i);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // OldSortOrder is snapshotted only when no deletion is in progress, so further dismissals
        // in the same batch keep the original order for reIndexData.
        if (!deleteWithUndo.isDeleting()) // First remove
            for (ScheduleWeeks item : mDataset)
                item.OldSortOrder = item.SortOrder;
        deleteWithUndo.addItemToRemoveList(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps carry the item step by step. Moving position 0 to 2 in [A,B,C] gives
        // [B,A,C] and then [B,C,A].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mDataset, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mDataset, i, i - 1);
            }
        }
        editSortOrder();
        // notifyItemMoved animates the move, then both end positions are rebound so their new
        // SortOrder is shown.
        notifyItemMoved(fromPosition, toPosition);
        notifyItemChanged(fromPosition);
        notifyItemChanged(toPosition);
        changed = true;
        return true;

    }

    @Override
    public void onBindViewHolder(final ScheduleWeekItem holder, final int position) {
        // The holder also receives the list size and its position, along with the drag listener.
        holder.init(mDataset.get(position), mSchedule, mDataset.size(), mDragStartListener, position);

        holder.drag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press on the drag handle starts the drag at once. Returning false lets the
                // touch event continue to other handlers.
                if (MotionEventCompat
                        .getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks pass the position captured at bind time, and are ignored while no
                // listener is set.
                if (mListener != null)
                    mListener.itemClicked(position, holder);
            }
        });
    }

    @Override
    public ScheduleWeekItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, because RecyclerView
        // attaches the view itself.
        final View colorGuideView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rolling_week_item, parent, false);
        return new ScheduleWeekItem(colorGuideView, mContext);
    }

    @Override
    public RecyclerView.Adapter<?> getAdapter() {
        return this;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setCurrentChild(Child currentSelectedChild) {
        mCurrentChild = currentSelectedChild;
    }

    public void setItemClickedListener(PickupRollingFragment.OnItemClickedListener itemClickedListener) {
        mListener = itemClickedListener;
    }

    public void setSchedule(Schedule schedule) {
        this.mSchedule = schedule;
    }
}
