/*
 * Tests the swipe handling of two ItemTouchHelper callbacks by calling them directly with view
 * holders from small in-test adapters. Mails has three rows and records each delete or archive it
 * is asked for into the shared calls list. The anonymous GenericSwipeableAdapter in the last test
 * records which item was swiped. rowAt lays a real RecyclerView out so a holder exists for the
 * wanted position, and each test then compares calls with the expected sequence. JUnit makes a new
 * instance per test method, so each test starts with an empty calls list.
 */
package dk.velberel.bnet.postutils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dk.velberel.bnet.adapters.GenericSwipeableAdapter;
import dk.velberel.bnet.sharedmenu.GenericSimpleItemTouchHelperCallback;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.views.IDualTouch;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostItemTouchHelperCallbackTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private final List<String> calls = new ArrayList<>();

    /**
     * A minimal IDualTouch holder: always swipeable, with the main container and both backgrounds
     * being one and the same RelativeLayout.
     */
    static class Row extends RecyclerView.ViewHolder implements IDualTouch {
        final RelativeLayout main;

        Row(RelativeLayout view) {
            super(view);
            main = view;
        }

        public boolean isSwipeable() { return true; }
        public RelativeLayout getNegativeBackground() { return main; }
        public RelativeLayout getPositiveBackground() { return main; }
        public RelativeLayout getMainContainer() { return main; }
    }

    /**
     * Non-static so it can reach context and calls; each position is recorded as text such as
     * delete 1.
     */
    class Mails extends RecyclerView.Adapter<Row> implements IPostTouchHelperAdapter {
        public Row onCreateViewHolder(ViewGroup parent, int viewType) { return new Row(new RelativeLayout(context)); }
        public void onBindViewHolder(Row holder, int position) { }
        public int getItemCount() { return 3; }
        public void onItemDelete(int position) { calls.add("delete " + position); }
        public void onItemArchive(int position) { calls.add("archive " + position); }
    }

    /**
     * A RecyclerView creates holders only during layout, so the list is measured and laid out at
     * exactly 400 by 400 pixels before the holder at position is looked up.
     */
    private RecyclerView.ViewHolder rowAt(RecyclerView.Adapter<?> adapter, int position) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void swipeToStartDeletesAndSwipeToEndArchivesTheRow() {
        Mails mails = new Mails();
        PostItemTouchHelperCallback callback = new PostItemTouchHelperCallback(mails, SlideType.ARCHIVE);
        RecyclerView.ViewHolder row = rowAt(mails, 1);

        // START goes to onItemDelete and END to onItemArchive, each with the holder's position 1.
        callback.onSwiped(row, ItemTouchHelper.START);
        callback.onSwiped(row, ItemTouchHelper.END);

        assertEquals(Arrays.asList("delete 1", "archive 1"), calls);
    }

    @Test
    public void listsWithoutArchiveOnlySwipeToDelete() {
        Mails mails = new Mails();
        RecyclerView.ViewHolder row = rowAt(mails, 0);
        // getMovementFlags packs directions per action state, one byte each. ACTION_STATE_SWIPE is
        // 1, so shifting by 8 bits and masking with 0xff leaves just the swipe directions.
        int swipeShift = ItemTouchHelper.ACTION_STATE_SWIPE * 8;

        int none = new PostItemTouchHelperCallback(mails, SlideType.NONE).getMovementFlags(null, row) >> swipeShift;
        int restore = new PostItemTouchHelperCallback(mails, SlideType.RESTORE).getMovementFlags(null, row) >> swipeShift;

        // NONE allows only START (delete), while RESTORE allows both START and END.
        assertEquals(ItemTouchHelper.START, none & 0xff);
        assertEquals(ItemTouchHelper.START | ItemTouchHelper.END, restore & 0xff);
    }

    @Test
    public void genericCallbackHandsTheSwipedRowsPositionToItsAdapter() {
        // The items are copied into a mutable ArrayList. Only onItemSwiped does anything: it
        // records the item at the position it is given.
        GenericSwipeableAdapter<String> roles = new GenericSwipeableAdapter<String>(context, new ArrayList<>(Arrays.asList("a", "b", "c"))) {
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) { return 0; }
            public void onItemClear(RecyclerView.ViewHolder viewHolder) { }
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) { }
            public void onItemSwiped(RecyclerView.ViewHolder holder, int position, int direction) { calls.add("swiped " + getItem(position)); }
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent, int viewType) { return new Row(new RelativeLayout(context)); }
            public void onBindData(RecyclerView.ViewHolder holder, String item, int position) { }
        };

        // Swiping the holder at position 2 must reach the adapter as position 2, which getItem
        // maps to c.
        new GenericSimpleItemTouchHelperCallback(roles).onSwiped(rowAt(roles, 2), ItemTouchHelper.START);

        assertEquals(Arrays.asList("swiped c"), calls);
    }
}
