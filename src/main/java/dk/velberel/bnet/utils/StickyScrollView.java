/*
 * Draws a second copy of one tagged descendant over the top edge of the visible area. onLayout
 * collects the views tagged with STICKY_TAG. Each layout and scroll then picks as stickingView the
 * visible one furthest down whose top, in content coordinates, has reached the scroll position.
 * dispatchDraw draws that view again at the top, after the normal content.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A scroll view that keeps a child tagged "sticky" (android:tag="sticky") drawn at its top once
 * the child has scrolled past it, until the next sticky child takes its place.
 */
public class StickyScrollView extends ScrollView {

    public static final String STICKY_TAG = "sticky";

    private final List<View> stickyViews = new ArrayList<>();
    private View stickingView;

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Rebuilt on every layout, so views that were added, removed or moved are picked up.
        stickyViews.clear();
        if (getChildCount() > 0) {
            findStickyViews(getChildAt(0));
        }
        updateStickingView();
    }

    private void findStickyViews(View view) {
        if (STICKY_TAG.equals(view.getTag())) {
            // A tagged view's own children are not searched, so a sticky view inside another
            // sticky view is not found.
            stickyViews.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findStickyViews(group.getChildAt(i));
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateStickingView();
    }

    private void updateStickingView() {
        View sticking = null;
        for (View view : stickyViews) {
            // Example: sticky views with tops 100 and 400. At scrollY 250 only the first has
            // reached the top, so it sticks; at 400 both have, and the lower one, at 400, takes
            // over. Views that are not VISIBLE are skipped.
            if (view.getVisibility() == VISIBLE && topInContent(view) <= getScrollY()
                    && (sticking == null || topInContent(view) > topInContent(sticking))) {
                sticking = view;
            }
        }
        stickingView = sticking;
        // Redraws so the overlay follows the new choice.
        invalidate();
    }

    private int topInContent(View view) {
        int top = view.getTop();
        // Adds each parent's offset up to and including the scroll view's direct child; these
        // offsets are relative to each parent and don't change as the view scrolls.
        for (ViewParent parent = view.getParent(); parent != this && parent instanceof View; parent = parent.getParent()) {
            top += ((View) parent).getTop();
        }
        return top;
    }

    private int leftInContent(View view) {
        int left = view.getLeft();
        for (ViewParent parent = view.getParent(); parent != this && parent instanceof View; parent = parent.getParent()) {
            left += ((View) parent).getLeft();
        }
        return left;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (stickingView != null) {
            canvas.save();
            // The canvas here is in content coordinates, so moving it down by the scroll amount
            // puts the view at the visible top; the clip keeps the drawing to the view's own size.
            canvas.translate(leftInContent(stickingView), getScrollY());
            canvas.clipRect(0, 0, stickingView.getWidth(), stickingView.getHeight());
            stickingView.draw(canvas);
            canvas.restore();
        }
    }
}
