/*
 * A ViewPager that shares horizontal drags with the zoomable image on the current page.
 * setCurrentView is called from ImagePager.setPrimaryItem and records that image. Both touch
 * handlers measure each drag from its down point. They pass the event to the pager only when the
 * image reports pagerCanScroll, or when it cannot pan any further in the drag's direction.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class GalleryViewPager extends ViewPager {

    private PointF mLastDragPoint = new PointF();
    private ZoomableImageView mCurrView;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the point of a down event and returns null; it also returns null for every action
     * other than move and up. For move and up it returns the x and y offset of the first pointer
     * from the last down point.
     */
    private float[] handleMotionEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mLastDragPoint = new PointF(ev.getX(0), ev.getY(0));
                return null;
            }
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: {
                PointF tmpPoint = new PointF(ev.getX(0), ev.getY(0));
                return new float[]{tmpPoint.x - mLastDragPoint.x, tmpPoint.y - mLastDragPoint.y};
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onInterceptTouchEvent(ev);
        }
        if (mCurrView == null) {
            return super.onInterceptTouchEvent(ev);
        }

        float[] deltas = handleMotionEvent(ev);

        if (mCurrView.pagerCanScroll()) {
            return super.onInterceptTouchEvent(ev);
        }

        // Case: the image is already at its right edge and the finger moves left. A 30-pixel drag
        // to the left gives deltas[0] = -30, so the pager takes the gesture and can turn to the
        // next page.
        if (deltas != null && (!mCurrView.canScrollRight() && deltas[0] < 0)) {
            return super.onInterceptTouchEvent(ev);
        }

        if (deltas != null && (!mCurrView.canScrollLeft() && deltas[0] > 0)) {
            return super.onInterceptTouchEvent(ev);
        }

        // For down events and other events with no deltas, the pager sees the event whenever the
        // image rests at either edge. That way it has the starting point if the drag later becomes
        // a page swipe.
        if (deltas == null && (!mCurrView.canScrollLeft() || !mCurrView.canScrollRight())) {
            return super.onInterceptTouchEvent(ev);
        }
        // The image can still pan in the drag's direction, so the pager leaves the event to the
        // image.
        return false;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onTouchEvent(ev);
        }
        if (mCurrView == null) {
            return super.onTouchEvent(ev);
        }

        float[] deltas = handleMotionEvent(ev);

        if (mCurrView.pagerCanScroll()) {
            return super.onTouchEvent(ev);
        }

        if (deltas != null && (!mCurrView.canScrollRight() && deltas[0] < 0)) {
            return super.onTouchEvent(ev);
        }

        if (deltas != null && (!mCurrView.canScrollLeft() && deltas[0] > 0)) {
            return super.onTouchEvent(ev);
        }

        if (deltas == null && (!mCurrView.canScrollLeft() || !mCurrView.canScrollRight())) {
            return super.onTouchEvent(ev);
        }
        return false;


    }

    public void setCurrentView(ImageViewWithLoading currentItem) {
        mCurrView = currentItem.getZoomableImageView();
    }

}
