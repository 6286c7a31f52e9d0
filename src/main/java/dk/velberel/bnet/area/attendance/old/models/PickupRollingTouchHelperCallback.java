/*
 * Connects RecyclerView's ItemTouchHelper to a PickupRollingHelperAdapter. Vertical drags go to
 * onItemMove with the from and to adapter positions, and start-direction swipes go to
 * onItemDismiss. During a swipe the row's main container is slid by hand and its background view
 * is resized to fill the gap it leaves; other gestures use the default drawing. When a gesture
 * ends, a holder that implements ItemTouchHelperViewHolder is told to clear its state.
 */
package dk.velberel.bnet.area.attendance.old.models;

import android.graphics.Canvas;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.sharedmenu.ItemTouchHelperViewHolder;

/**
 * The weeks of a rolling attendance plan: a long press (or the drag handle) drags a week
 * up or down to reorder the plan, a swipe to the start removes it.
 */
public class PickupRollingTouchHelperCallback extends ItemTouchHelper.Callback {

    private final PickupRollingHelperAdapter mAdapter;

    public PickupRollingTouchHelperCallback(PickupRollingHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The adapter's boolean is returned as it is; true tells ItemTouchHelper that the move was
        // applied.
        return mAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            ScheduleWeekItem item = (ScheduleWeekItem) viewHolder;
            item.getMainContainer().setTranslationX(dX);
            // The background is as wide as the swipe distance and as tall as the container, and it
            // is aligned to the parent's end, so it covers the strip the container has left; e.g.
            // dX of -120 makes it 120 px wide.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) Math.abs(dX), item.getMainContainer().getHeight());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            item.getBackground().setLayoutParams(layoutParams);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
