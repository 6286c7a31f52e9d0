/*
 * Feeds a RecyclerView with a list of history entries of several kinds, choosing a layout and a
 * view holder for each entry from the ordinal of its type. Taps go to an OnItemClick listener.
 * Swipe callbacks either go to a SwipeListener for delete or archive, or hand the row's position
 * to a DeleteWithUndo helper. The adapter implements that helper's IDeleteWithUndo callbacks to
 * put rows back, expose its dataset and send queued deletions to the server. The list given to the
 * constructor is stored as is and shared with the caller.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.holidayperiods.holidayperiods.HolidayPeriodView;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodView;
import dk.velberel.bnet.models.DailyMessage;
import dk.velberel.bnet.models.Illness;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.Vacation;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.postutils.IPostTouchHelperAdapter;
import dk.velberel.bnet.utils.Converter;
import dk.velberel.bnet.utils.DeleteWithUndo;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryItemView>
        implements ItemTouchHelperAdapter,
        IPostTouchHelperAdapter,
        DeleteWithUndo.IDeleteWithUndo {


    // start implementation of delete methods
    private final DeleteWithUndo deleteWithUndo;

    @Override
    public void addUndoItems(List<Object> objects) {
        // The cast through Object lets the List<Object> be iterated as ListItem; an element that
        // is not a ListItem throws ClassCastException inside the loop.
        for (ListItem item: (List<ListItem>) (Object) objects) {
            mDataset.add(item);
        }
        // Restored rows are appended, then the whole list is re-sorted ascending by getFrom, not
        // by ListItem's natural order as in addItem. If lhs starts after rhs the result is 1, so
        // the later entry moves down. Equal times give 0, and the stable sort keeps their order. A
        // full refresh follows because any position may have shifted.
        Collections.sort(mDataset, new Comparator<ListItem>() {;
            @Override
            public int compare(ListItem lhs, ListItem rhs) {
                return lhs.getFrom().after(rhs.getFrom()) ? 1 : lhs.getFrom().before(rhs.getFrom()) ? -1 : 0;
            }
        });
        notifyDataSetChanged();
    }

    public void uploadAndEmptyDeleteQueue() {
        deleteWithUndo.executeQueue();
    }

    @Override
    public void itemsRemovedNotYetDeleted() {
    }

    @Override
    public List<?> getDataset(){
        return mDataset;
    }

    @Override
    public void executeDeleteQueue(List<Object> itemsToRemove) {
        // A null or empty list does nothing. Vacation and Illness are deleted by id through
        // deleteAbsense, and DailyMessage through deleteDailyMessage. Any other type gets no call.
        // The listener ignores both success and error, so a failed delete is neither reported nor
        // retried.
        if (itemsToRemove !=null && itemsToRemove.size()>0) {
            VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(mContext);
            for (ListItem item : (List<ListItem>)(Object) itemsToRemove) {
                if (item instanceof Vacation || item instanceof  Illness) {
                    volleyFeedHandles.deleteAbsense(item.getId(), new NetworkListener<String>() {
                        @Override
                        public void acceptResponse(String data) {

                        }

                        @Override
                        public void onError(String message, int status) {

                        }
                    });
                } else if (item instanceof DailyMessage) {
                    volleyFeedHandles.deleteDailyMessage((DailyMessage)item);
                }
            }
        }
    }

    @Override
    public RecyclerView.Adapter<?> getAdapter() {
        return this;
    }

    // ends implementation of the delete methods


    private List<ListItem> mDataset;
    private final Context mContext;
    /**
     * Both listeners may stay null; every use checks first.
     */
    private OnItemClick mListener;
    private SwipeListener mSwipeListener;
    private List<Child> childrenWithAccess;

    public static interface OnItemClick {
        public void itemClicked(HistoryItemView item, int position);
    }

    public static interface SwipeListener {
        public void onItemArchive(ListItem item, int position);
        public void onItemDelete(ListItem item, int position);
    }

    /**
     * childrenWithRole is stored as childrenWithAccess, and behind is passed on to DeleteWithUndo.
     */
    public HistoryAdapter(List<ListItem> myDataset, Context context, RelativeLayout behind, List<Child> childrenWithRole) {
        mDataset = myDataset;
        mContext = context;
        this.childrenWithAccess = childrenWithRole;
        deleteWithUndo = new DeleteWithUndo(mContext, this, behind);
    }

    public void setOnItemClickedListener(OnItemClick listener) {
        mListener = listener;
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        mSwipeListener = swipeListener;
    }

    @Override
    public void onBindViewHolder(final HistoryItemView holder,final int position) {
        ListItem item = getItem(position);
        holder.init(item);
        // mListener is read when the click happens, so a listener set after binding still receives
        // it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.itemClicked(holder, position);
                }
            }
        });
    }

    /**
     * Sorts by ListItem's natural ordering and does not notify the RecyclerView; the caller must
     * do that.
     */
    public void addItem(ListItem li) {
        mDataset.add(li);
        Collections.sort(mDataset);
    }

    /**
     * A null or empty array is ignored. synchronized only serialises calls to this method, not the
     * other methods that change mDataset.
     */
    public synchronized void addItems(ListItem[] li) {
        if (li != null && li.length > 0) {
            Collections.addAll(mDataset, li);
            Collections.sort(mDataset);
        }
    }

    public void clear(){
        mDataset.clear();
        this.notifyDataSetChanged();
    }

    /**
     * type is the ordinal produced by getItemViewType, so values()[type] gives back the entry's
     * type. VACATIONPERIOD reuses the holiday period layout, and a type with no case returns 0.
     */
    private int getLayout(int type) {
        switch (ListItem.type.values()[type]) {
            case ILLNESS:
                return R.layout.history_illness_item;
            case VACATION:
                return  R.layout.history_vacation_item;
            case DAILYMESSAGE:
                return R.layout.history_dailymessage_item;
            case PLAYDATE:
                return R.layout.history_playdate_item;
            case HOLIDAYPERIOD:
                return R.layout.history_holiday_period_item;
            case RELAYLOG:
                return R.layout.history_relaylog_item;
            case CONTACT:
                return R.layout.history_contact;
            case QUESTIONAIRE:
                return R.layout.history_questionaire_item;
            case PAGER:
                return R.layout.pickup_row_pager;
            case TEXT:
                return R.layout.history_text_item_view;
            case FILTERFIELD:
                return R.layout.history_filter_view;
            case VACATIONPERIOD:
                return R.layout.history_holiday_period_item;
        }
        return 0;
    }

    /**
     * For example, an Illness entry whose type is ILLNESS has that ordinal as its view type, which
     * maps here to IllnessItem and in getLayout to history_illness_item.
     */
    private HistoryItemView getView(int type, View item) {
        switch (ListItem.type.values()[type]) {
            case ILLNESS:
                return new IllnessItem(item, mContext);
            case VACATION:
                return new VacationItem(item, mContext);
            case DAILYMESSAGE:
                return new DailyMessageItem(item, mContext);
            case PLAYDATE:
                return new PlaydateView(item, mContext);
            case HOLIDAYPERIOD:
                return new HolidayPeriodView(item, mContext);
            case RELAYLOG:
                return new RelayLogItem(item, mContext);
            case CONTACT:
                return new ContactItem(item, mContext);
            case QUESTIONAIRE:
                return new QuestionaireItem(item, mContext);
            case TEXT:
                return new TextItemView(item, mContext);
            case VACATIONPERIOD:
                return new VacationPeriodView(item, mContext);
            case FILTERFIELD:
                return new FilterItem(item, mContext);
        }
        return null;
    }

    @Override
    public HistoryItemView onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the view RecyclerView layout
        // params, which the cast below needs. Every row then gets a bottom margin of 20 dp
        // converted to pixels.
        View v = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
        lp.setMargins(0, 0, 0, Converter.dpToPx(parent.getContext(), 20));
        v.setLayoutParams(lp);
        return getView(viewType, v);
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal round-trips through getLayout and getView, so changing the order of the enum
        // constants changes the view type numbers but keeps them consistent.
        return mDataset.get(position).getType().ordinal();
    }

    public ListItem getItem(int pos) {
        return mDataset.get(pos);
    }

    @Override
    public void onItemDismiss(int position) {
        // The row is not removed here; its position is handed to DeleteWithUndo.
        deleteWithUndo.addItemToRemoveList(position);
    }

    @Override
    public void onItemDelete(int position) {
        // With no SwipeListener set, a delete or archive swipe has no effect here.
        if (mSwipeListener != null) {
            mSwipeListener.onItemDelete(mDataset.get(position), position);
        }
    }

    @Override
    public void onItemArchive(int position) {
        if (mSwipeListener != null) {
            mSwipeListener.onItemArchive(mDataset.get(position), position);
        }
    }

    public void resetItemAt(int position) {
        // Rebinds just this row, which runs onBindViewHolder and the holder's init again.
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void removeItemAtPosition(int position) {
        // Removes the row, then refreshes the whole list.
        mDataset.remove(position);
        notifyDataSetChanged();
    }

    public void addItems(Collection<ListItem> items) {
        // Appends without sorting or notifying, unlike addItems(ListItem[]), which sorts.
        mDataset.addAll(items);
    }
}
