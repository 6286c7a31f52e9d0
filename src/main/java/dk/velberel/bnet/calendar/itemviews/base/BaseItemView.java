package dk.velberel.bnet.calendar.itemviews.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.sharedmenu.ItemTouchHelperViewHolder;

/**
 * Base ItemView used for calendar recycler view
 * Extends RecyclerView.ViewHolder and implements ItemTouchHelperViewHolder
 * and a boolean method defining if the item can be swiped or not
 */
public abstract class BaseItemView extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

    /**
     * The context is not stored here; subclasses that need it keep their own reference.
     */
    public BaseItemView(View view, Context mContext) {
        super(view);
    }

    public abstract void init(BaseCalendarItem item);
    /**
     * Controls whether a row may be swiped; every subclass in this package returns false.
     */
    public abstract boolean isSwipeable();
    @Override
    public abstract void onItemSelected();
    @Override
    public abstract void onItemClear();
}
