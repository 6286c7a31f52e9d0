package dk.velberel.bnet.abstracts;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.views.EmptyRecyclerView;

/**
 * Paging listener: asks the subclass for the next page once the last loaded item comes within
 * visibleThreshold rows of the viewport.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.
    public int firstVisibleItem, visibleItemCount, totalItemCount;

    private int current_page = 1;

    private LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager, int threshHold) {
        this.mLinearLayoutManager = linearLayoutManager;
        this.visibleThreshold = threshHold;
    }

    public int getCurrentPage() {
        return current_page;
    }

    public void goToPage(int page) {
        current_page = page;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        onScrollChange(dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // loading stays true until the item count grows past previousTotal, so the many onScrolled
        // calls yield one onLoadMore per page. A load that adds no items leaves loading true, and
        // no further page is requested.
        if (loading) {
            if (totalItemCount > previousTotal) {
                // The previous load has finished
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        // Example: with 40 items, 10 visible rows and a threshold of 5, this fires once
        // firstVisibleItem reaches 25.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached
            current_page++;

            onLoadMore(current_page);

            loading = true;
        }
    }

    /**
     * Lets a refreshed, shorter list trigger loads again. The loading flag is left as it is.
     */
    public void resetCurrentPage() {
        current_page = 1;
        previousTotal = 0;
    }

    /**
     * Called when the RecyclerView scrolls.
     *
     * @param dx Delta of x - scroll position
     * @param dy Delta of y - scroll position
     */
    public abstract void onScrollChange(int dx, int dy);

    /**
     * Jumps to the position without animation, then places it 20 px below the top.
     */
    public void smoothScrollToPosition(EmptyRecyclerView recyclerView, int mLastFirstVisiblePosition) {
        recyclerView.scrollToPosition(mLastFirstVisiblePosition);
        mLinearLayoutManager.scrollToPositionWithOffset(mLastFirstVisiblePosition, 20);
    }

    public abstract void onLoadMore(int page);
}
