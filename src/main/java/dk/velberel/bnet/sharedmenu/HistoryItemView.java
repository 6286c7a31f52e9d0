/*
 * Base view holder for history rows: subclasses fill themselves from a ListItem in init and expose
 * the main container and negative background used while swiping.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.models.ListItem;

public abstract class HistoryItemView extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {


    public HistoryItemView(View itemView, Context mContext) {
        super(itemView);

    }
    public abstract RelativeLayout getMainContainer();
    public abstract RelativeLayout getNegativeBackground();
    public abstract void init(ListItem data);
    /**
     * Tells swipe handling whether this row may be swiped at all.
     */
    public abstract boolean isSwipeable();

    @Override
    public abstract void onItemClear();

    @Override
    public abstract void onItemSelected();
}
