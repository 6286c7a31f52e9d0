/*
 * Backs a RecyclerView of pickup rows made of header rows and day rows, told apart by using the
 * IPickupItem type ordinal as the view type. Swiping a day row, to archive or to delete it, copies
 * the day, resets the original to normal and queues the row's position in DeleteWithUndo. Through
 * the IDeleteWithUndo callbacks, addUndoItems later puts saved days back, and executeDeleteQueue
 * sends one server delete per queued day.
 */
package dk.velberel.bnet.area.attendance.old.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.attendance.old.PickupFragment;
import dk.velberel.bnet.area.attendance.old.models.IPickupItem;
import dk.velberel.bnet.area.attendance.old.models.PickupDay;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.postutils.IPostTouchHelperAdapter;
import dk.velberel.bnet.utils.DateTimeUtils;
import dk.velberel.bnet.utils.DeleteWithUndo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickupAdapter extends RecyclerView.Adapter<PickupRowItem> implements IPostTouchHelperAdapter, DeleteWithUndo.IDeleteWithUndo {
    private final PickupFragment.OnItemClick mOnItemClick;
    private final Context mContext;
    /**
     * Created with this adapter as its callback target and the given RelativeLayout; it holds the
     * positions queued for deletion.
     */
    private final DeleteWithUndo deleteWithUndo;
    private List<IPickupItem> mDataset;
    private Child child;

    public PickupAdapter(List<IPickupItem> myDataset, Context context, PickupFragment.OnItemClick onItemClick, RelativeLayout relativeLayout, Child child) {
        mDataset = myDataset;
        mContext = context;
        mOnItemClick = onItemClick;
        deleteWithUndo = new DeleteWithUndo(context, this, relativeLayout);
        this.child = child;
    }

    /**
     * The clone is taken before resetToNormal and is inserted at the same index, so the reset
     * original moves down one place and is redrawn. For example, swiping row 4 puts the clone at 4
     * and the reset day at 5, and position 4, now the clone, is queued. The cast means this must
     * only be reached for day rows.
     */
    private void deleteItem(int position) {
        PickupDay pickupDay = (PickupDay) mDataset.get(position);
        PickupDay middle = PickupDay.clone(pickupDay);

        pickupDay.resetToNormal();

        mDataset.add(position, middle);
        notifyItemInserted(position);
        notifyItemChanged(position + 1);

        deleteWithUndo.addItemToRemoveList(position);
    }

    /**
     * Turns the view type back into an IPickupItem.type by ordinal, the inverse of
     * getItemViewType; a type other than HEADER or DAY gives layout id 0.
     */
    private int getLayout(int viewType) {
        IPickupItem.type type = IPickupItem.type.values()[viewType];
        switch (type) {
            case HEADER:
                return R.layout.pickup_row_item_header_new;
            case DAY:
                return R.layout.pickup_row_item_new;
            default:
                return 0;
        }
    }

    private PickupRowItem getView(int viewType, View view) {
        IPickupItem.type type = IPickupItem.type.values()[viewType];
        switch (type) {
            case HEADER:
                return new PickupHeaderItemViewNew(view, mContext);
            case DAY:
                return new PickupDayItemViewNew(view, mContext);
            default:
                return null;
        }
    }

    public void addItem(IPickupItem item) {
        mDataset.add(item);
        // indexOf finds the first equal element, which is the new item unless an equal one was
        // already in the list.
        notifyItemInserted(mDataset.indexOf(item));
    }

    @Override
    public void addUndoItems(List<Object> items) {
        // Undone days are matched to dataset days by year and day of year only, so the time of day
        // is ignored. Matches are collected first and swapped afterwards so that mDataset is not
        // changed while it is being iterated.
        Map<IPickupItem, PickupDay> mapReplacements = new HashMap<>();
        // The double cast lets the List<Object> be read as PickupDay; an element of another type
        // throws ClassCastException here.
        for (PickupDay day : (List<PickupDay>) (List) items) {
            for (IPickupItem item : mDataset) {
                if (item instanceof PickupDay) {
                    PickupDay pickupDay = (PickupDay) item;
                    if (pickupDay.getCalendar().get(Calendar.YEAR) == day.getCalendar().get(Calendar.YEAR) && pickupDay.getCalendar().get(Calendar.DAY_OF_YEAR) == day.getCalendar().get(Calendar.DAY_OF_YEAR)) {
                        mapReplacements.put(pickupDay, day);
                    }
                }
            }
        }
        for (Map.Entry<IPickupItem, PickupDay> entry : mapReplacements.entrySet()) {
            // Each match is replaced at its current index, so the row count stays the same and a
            // change notification is enough.
            int position = mDataset.indexOf(entry.getKey());
            mDataset.remove(position);
            mDataset.add(position, entry.getValue());
            notifyItemChanged(position);
        }
    }

    @Override
    public void executeDeleteQueue(List<Object> deleteObjects) {
        // Each queued day triggers its own server delete keyed by id and user id, and each
        // response shows a toast.
        if (deleteObjects != null) {
            VolleyFeedHandles feedHandles = new VolleyFeedHandles(mContext);
            synchronized (deleteObjects) {
                for (PickupDay pd : (List<PickupDay>) (List) deleteObjects) {
                    feedHandles.deleteScheduleOverride(pd.getId(), pd.getUserId(), new NetworkListener<String>() {
                        @Override
                        public void onError(String error, int errorCode) {
                            Toast.makeText(mContext, mContext.getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void acceptResponse(String data) {
                            Toast.makeText(mContext, mContext.getString(R.string.attendance_pickup_deleted), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            // The pending list is cleared as soon as the requests are issued, not when their
            // responses arrive.
            deleteWithUndo.resetItemsToDelete();
        }
    }

    public void executeQueueNow() {
        deleteWithUndo.executeQueue();
    }

    @Override
    public void itemsRemovedNotYetDeleted() {
    }

    @Override
    public RecyclerView.Adapter<?> getAdapter() {
        return this;
    }

    @Override
    public List<?> getDataset() {
        return mDataset;
    }

    /**
     * position counts only DAY items passed before the match, with headers left out, so it is the
     * day's index among days and not its adapter index. For [HEADER, DAY, HEADER, DAY] the second
     * day gets 1, not 3. Returns null when no day falls on the same date.
     */
    public PickupDay getDayByCalendarDate(Calendar calendar) {
        int position = 0;
        for (IPickupItem item : mDataset) {
            if (item.getType() == IPickupItem.type.DAY) {
                PickupDay day = (PickupDay) item;
                if (DateTimeUtils.areDatesSameDay(day.getCalendar(), calendar)) {
                    day.setPosition(position);
                    return day;
                }
                position++;
            }
        }
        return null;
    }

    public IPickupItem getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is decoded again in getLayout and getView, so the enum order must stay in
        // step with both switches.
        return mDataset.get(position).getType().ordinal();
    }

    @Override
    public void onItemArchive(int position) {
        deleteItem(position);
    }

    @Override
    public void onItemDelete(int position) {
        deleteItem(position);
    }

    @Override
    public void onBindViewHolder(final PickupRowItem holder, final int position) {
        if (holder instanceof PickupDayItemViewNew) {
            PickupDayItemViewNew pickupDayItemViewNew = (PickupDayItemViewNew) holder;
            // The click reports the position that was captured when this row was bound.
            pickupDayItemViewNew.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClick.itemClicked(position);
                }
            });

            pickupDayItemViewNew.setCurrentChild(child);
        }
        holder.init(getItem(position));
    }

    @Override
    public PickupRowItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
        return getView(viewType, view);
    }

    public void removeAll() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    /**
     * Only redraws the row at position; day is not read here.
     */
    public void updateDayItem(PickupDay day, int position) {
        notifyItemChanged(position);
    }
}
