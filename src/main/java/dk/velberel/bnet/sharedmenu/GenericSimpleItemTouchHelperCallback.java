package dk.velberel.bnet.sharedmenu;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Hands the swipe gestures of a list to its ISwipeableAdapter, which decides the allowed
 * directions, draws the swipe and acts on a completed swipe. No dragging.
 */
public class GenericSimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ISwipeableAdapter mAdapter;

    public GenericSimpleItemTouchHelperCallback(ISwipeableAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The adapter's flags decide, row by row, whether and which way a row may be swiped.
        return mAdapter.getMovementFlags(recyclerView, viewHolder);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Swiping is the only gesture here, so a long press never starts a drag.
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // No row is ever moved, so the list order never changes through this callback.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The adapters (UserRoleAccessListFragment) read the second argument as the row's position
        mAdapter.onItemSwiped(viewHolder, viewHolder.getAdapterPosition(), direction);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        mAdapter.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The base reset comes first, so the adapter's own restoring of the row is the last change
        // made to it.
        super.clearView(recyclerView, viewHolder);
        mAdapter.onItemClear(viewHolder);
    }
}
