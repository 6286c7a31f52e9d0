/*
 * ItemTouchHelper calls getMovementFlags to learn which swipes a row allows. It then calls
 * onChildDraw on each frame of a swipe, onSwiped once a swipe completes, and clearView when the
 * row settles. The callback only draws the swipe and forwards the position; removing or updating
 * items is left to the adapter.
 */
package dk.velberel.bnet.postutils;

import android.graphics.Canvas;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.sharedmenu.ItemTouchHelperViewHolder;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.views.IDualTouch;

/**
 * Swipe actions on rows with two backgrounds (IDualTouch): a swipe to the start reveals the
 * negative background and deletes the item, a swipe to the end reveals the positive
 * background and archives (or, in a list of SlideType.RESTORE, restores) it.
 * With SlideType.NONE rows can only be deleted.
 */
public class PostItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * The adapter receives the position of each completed swipe.
     */
    private final IPostTouchHelperAdapter mAdapter;
    /**
     * NONE limits swipes to the start direction, while any other value also allows the end
     * direction.
     */
    private final SlideType mSlideType;

    public PostItemTouchHelperCallback(IPostTouchHelperAdapter adapter, SlideType slideType) {
        mAdapter = adapter;
        mSlideType = slideType;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Rows that are not IDualTouch, or that are not swipeable, get no flags, so they neither
        // swipe nor drag. This keeps the cast in onChildDraw to rows that can swipe.
        if (!(viewHolder instanceof IDualTouch) || !((IDualTouch) viewHolder).isSwipeable()) {
            return makeMovementFlags(0, 0);
        }
        // For example, SlideType.RESTORE gives START | END, while NONE gives START alone.
        int swipeFlags = ItemTouchHelper.START;
        if (mSlideType != SlideType.NONE) {
            swipeFlags |= ItemTouchHelper.END;
        }
        return makeMovementFlags(0, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Long-press drag is off and moves are refused, so a row can only be swiped.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read when the swipe ends. It can be RecyclerView.NO_POSITION (-1) if the
        // row left the adapter meanwhile, and it is passed on as it is.
        int position = viewHolder.getAdapterPosition();
        // Only START deletes; END, or any other direction, goes to onItemArchive.
        if (direction == ItemTouchHelper.START) {
            mAdapter.onItemDelete(position);
        } else {
            mAdapter.onItemArchive(position);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Drag and idle frames get the default drawing.
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }
        IDualTouch holder = (IDualTouch) viewHolder;
        RelativeLayout main = holder.getMainContainer();
        // The foreground follows the finger, and dX is negative for a move to the left.
        main.setTranslationX(dX);
        // When dX is 0, the backgrounds keep whatever size and position they were last given.
        if (dX == 0) {
            return;
        }
        // The revealed strip gets exactly the distance moved as its width and the row's height.
        // For example, dX -120 gives a strip 120 px wide.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) Math.abs(dX), main.getHeight());
        RelativeLayout background;
        // In a left-to-right layout, negative dX uncovers the end side, so the negative background
        // is pinned there. Positive dX uncovers the start side for the positive background.
        if (dX < 0) {
            background = holder.getNegativeBackground();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            background = holder.getPositiveBackground();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        }
        background.setLayoutParams(layoutParams);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The default clean-up resets the translation of the item view only, not that of the main
        // container moved in onChildDraw.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
