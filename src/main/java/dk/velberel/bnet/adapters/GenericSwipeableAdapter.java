package dk.velberel.bnet.adapters;

import android.content.Context;

import dk.velberel.bnet.sharedmenu.ISwipeableAdapter;

import java.util.List;

/**
 * A GenericAdapter whose rows can be swiped; a subclass says which directions are allowed,
 * draws the swipe and acts on it (see GenericSimpleItemTouchHelperCallback).
 */
public abstract class GenericSwipeableAdapter<T> extends GenericAdapter<T> implements ISwipeableAdapter {

    public GenericSwipeableAdapter(Context context, List<T> items) {
        super(context, items);
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Removes from the list only. The caller must tell the adapter about the removal.
     */
    public void removeItem(int position) {
        items.remove(position);
    }

    /**
     * Swaps the list and redraws every row.
     */
    public void updateData(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
