/*
 * Hooks an adapter supplies to swipe handling: which movements a row allows, how to draw it while
 * moving, how to reset it on release, and what to do once it is swiped.
 */
package dk.velberel.bnet.sharedmenu;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

public interface ISwipeableAdapter {
    int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

    void onItemClear(RecyclerView.ViewHolder viewHolder);

    void onChildDraw(Canvas c,
                     RecyclerView recyclerView,
                     RecyclerView.ViewHolder viewHolder,
                     float dX,
                     float dY,
                     int actionState,
                     boolean isCurrentlyActive);

    void onItemSwiped(RecyclerView.ViewHolder viewHolder, int position, int swipeDir);


}
