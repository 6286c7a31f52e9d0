/*
 * RecyclerView adapter that shows a list of calendar items and picks a row layout and a view
 * holder class from each item's CalendarItemType. getItemViewType hands out the enum ordinal.
 * onCreateViewHolder turns that ordinal back into a type, inflates the layout from getLayout and
 * wraps it in the holder from getView. onBindViewHolder fills the holder from the item and passes
 * row clicks to an optional listener. The adapter works on the constructor's list itself, so the
 * caller's list sees every addition, removal and clear made here.
 */
package dk.velberel.bnet.calendar.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.AbsenceItemView;
import dk.velberel.bnet.calendar.itemviews.ActivityItemView;
import dk.velberel.bnet.calendar.itemviews.CalendarDayItemView;
import dk.velberel.bnet.calendar.itemviews.CheckinStatusItemView;
import dk.velberel.bnet.calendar.itemviews.ConferenceItemView;
import dk.velberel.bnet.calendar.itemviews.DailyMessageItemView;
import dk.velberel.bnet.calendar.itemviews.DiaryItemView;
import dk.velberel.bnet.calendar.itemviews.HealthStatusItemView;
import dk.velberel.bnet.calendar.itemviews.InstitutionHolidayItemView;
import dk.velberel.bnet.calendar.itemviews.InvitationItemView;
import dk.velberel.bnet.calendar.itemviews.MealplanItemView;
import dk.velberel.bnet.calendar.itemviews.PlaydateItemView;
import dk.velberel.bnet.calendar.itemviews.SectionHeaderItemView;
import dk.velberel.bnet.calendar.itemviews.SleepRegistrationItemView;
import dk.velberel.bnet.calendar.itemviews.base.BaseItemView;
import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.sharedmenu.ItemTouchHelperAdapter;
import dk.velberel.bnet.utils.Converter;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CalendarDayAdapter extends RecyclerView.Adapter<BaseItemView> implements ItemTouchHelperAdapter {

    /**
     * This is the caller's list, not a copy, and addItems re-sorts it in place with
     * BaseCalendarItem.compareTo.
     */
    private List<BaseCalendarItem> mDataset;
    private final Context mContext;
    /**
     * Stays null until setOnItemClickedListener is called, and clicks are ignored while it is
     * null.
     */
    private OnItemClick mListener = null;

    /**
     * Swipe dismissals change nothing, so within this adapter the dataset shrinks only through
     * removeItemAtPosition or clear.
     */
    @Override
    public void onItemDismiss(int position) { }

    public interface OnItemClick {
        void itemClicked(BaseItemView holder, int position);
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public CalendarDayAdapter(List<BaseCalendarItem> myDataset, Context context) {
        mDataset = myDataset;
        mContext = context;
    }

    /**
     * viewType is an ordinal from getItemViewType. Several types share a layout: Diary, MealPlan,
     * Absence, DailyMessage and InstitutionHoliday use the icon-title row, and SectionHeader and
     * Unknown use the day row.
     */
    private int getLayout(int viewType) {
        CalendarItemType type = CalendarItemType.values()[viewType];

        switch (type) {
            case Activity:
            case Invitation:
                return R.layout.calendar_item_row_date_title;
            case Diary:
            case MealPlan:
                return R.layout.calendar_item_row_icon_title;
            case Playdate:
            case SleepRegistration:
            case CheckinStatus:
            case ParentDialog:
                return R.layout.calendar_item_row_date_title;
            case Absence:
            case DailyMessage:
                return R.layout.calendar_item_row_icon_title;
            case HealthStatus:
                return R.layout.calendar_item_row_date_icon_title;
            case SectionHeader:
                return R.layout.calendar_day_item_row;
            case InstitutionHoliday:
                return R.layout.calendar_item_row_icon_title;
            case Unknown:
                return R.layout.calendar_day_item_row;
        }
        return 0;
    }

    /**
     * Each type gets its own holder class even where layouts are shared. ParentDialog maps to
     * ConferenceItemView, and Unknown, the type CalendarDayItem sets, maps to CalendarDayItemView.
     */
    private BaseItemView getView(int viewType, View v) {
        CalendarItemType type = CalendarItemType.values()[viewType];

        switch (type) {
            case Activity:
                return new ActivityItemView(v, mContext);
            case Invitation:
                return new InvitationItemView(v, mContext);
            case Diary:
                return new DiaryItemView(v, mContext);
            case MealPlan:
                return new MealplanItemView(v, mContext);
            case Playdate:
                return new PlaydateItemView(v, mContext);
            case SleepRegistration:
                return new SleepRegistrationItemView(v, mContext);
            case CheckinStatus:
                return new CheckinStatusItemView(v, mContext);
            case ParentDialog:
                return new ConferenceItemView(v, mContext);
            case Absence:
                return new AbsenceItemView(v, mContext);
            case DailyMessage:
                return new DailyMessageItemView(v, mContext);
            case HealthStatus:
                return new HealthStatusItemView(v, mContext);
            case SectionHeader:
                return new SectionHeaderItemView(v, mContext);
            case InstitutionHoliday:
                return new InstitutionHolidayItemView(v, mContext);
            case Unknown:
                return new CalendarDayItemView(v, mContext);
        }
        return null;
    }

    /**
     * Appends the new items and then sorts the whole list, so a day item added last moves ahead of
     * that day's other items. Unlike clear and removeItemAtPosition, this method calls no notify
     * method itself.
     */
    public void addItems(Collection<BaseCalendarItem> newItems) {
        mDataset.addAll(newItems);
        Collections.sort(mDataset);
    }

    public void clear() {
        mDataset.clear();
        this.notifyDataSetChanged();
    }

    public BaseCalendarItem getItem(int i) {
        return mDataset.get(i);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // itemType must be non-null. Its ordinal is decoded back through CalendarItemType.values()
        // in getLayout and getView.
        return mDataset.get(position).itemType.ordinal();
    }

    public void removeItemAtPosition(int position) {
        mDataset.remove(position);
        // A full refresh rebinds every row, so the positions that the click listeners in
        // onBindViewHolder captured stay current after the shift.
        this.notifyDataSetChanged();
    }

    public void setOnItemClickedListener(OnItemClick listener) {
        this.mListener = listener;
    }

    @Override
    public void onBindViewHolder(final BaseItemView holder, final int position) {
        holder.init(getItem(position));
        // Each bind installs a new listener, so a recycled row reports its current position.
        // mListener is read at click time, so a listener set later still receives clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.itemClicked(holder, position);
                }
            }
        });
    }

    // Create new views (invoked by the layout manager)
    @Override
    public BaseItemView onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
        // Inflating with attachToRoot false still gives the view layout params from the parent.
        // The cast relies on the parent being a RecyclerView.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
        // Sets zero margins on three sides and 20 dp, converted to pixels, below each row as
        // spacing.
        lp.setMargins(0, 0, 0, Converter.dpToPx(parent.getContext(), 20));
        v.setLayoutParams(lp);

        // Wraps the inflated view in the holder class for the same type that chose the layout.
        return getView(viewType, v);
    }
}
