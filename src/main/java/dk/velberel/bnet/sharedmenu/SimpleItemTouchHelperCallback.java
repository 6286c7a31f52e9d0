/*
 * ItemTouchHelper calls getMovementFlags to decide whether a row may swipe, then onChildDraw on
 * each swipe frame, onSwiped once, and clearView at the end. Only the start direction is ever
 * allowed, so the drawing always uses the negative background on the end side.
 */
package dk.velberel.bnet.sharedmenu;

import android.graphics.Canvas;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe to delete on a history list (vacations, daily messages): a row whose
 * HistoryItemView is swipeable can be swiped to the start, which reveals its negative
 * background and, once completed, dismisses the item through the adapter.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * The adapter only gets the position of completed swipes.
     */
    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Other holders, and HistoryItemView rows that are not swipeable, get no flags. This keeps
        // the cast to HistoryItemView in onChildDraw to rows that can swipe.
        if (viewHolder instanceof HistoryItemView && ((HistoryItemView) viewHolder).isSwipeable()) {
            return makeMovementFlags(0, ItemTouchHelper.START);
        }
        return makeMovementFlags(0, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // direction is ignored because START is the only flag ever given. The position may be
        // NO_POSITION (-1) if the row has already left the adapter.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            HistoryItemView holder = (HistoryItemView) viewHolder;
            holder.getMainContainer().setTranslationX(dX);
            // The width equals how far the row has moved. For example, dX -80 gives an 80 px
            // strip, and at dX 0 the strip shrinks to width 0.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) Math.abs(dX), holder.getMainContainer().getHeight());
            // Pinned to the end side, which a swipe to the start uncovers in a left-to-right
            // layout.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            holder.getNegativeBackground().setLayoutParams(layoutParams);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The default clean-up resets the item view's own translation but not that of the main
        // container moved during the swipe.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
