/*
 * Animates a LinearLayout's layout height between zero and its content height. expand measures the
 * full content and grows from zero; collapse shrinks from the current measured height. Both take
 * their duration from the same helper, so the speed per dp stays the same.
 */
package dk.velberel.bnet.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Unfolds and folds a layout by animating its height.
 */
public class AnimationUtils {

    public static void expand(final LinearLayout view) {
        // Measures at the parent's exact width with unbounded height, so the measured height is
        // the whole content height; the parent must already be laid out for its width to be
        // non-zero.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        // Height 0 is set before the view becomes visible, so it does not show at full size before
        // the first frame.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height goes back to WRAP_CONTENT, so later content changes
                // resize the view; e.g. targetHeight 300 at interpolatedTime 0.5 gives 150.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(duration(view, targetHeight));
        view.startAnimation(animation);
    }

    public static void collapse(final LinearLayout view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // E.g. initialHeight 300 at interpolatedTime 0.25 gives 300 - 75 = 225, reaching 0
                // on the last frame, and the height stays 0 afterwards.
                view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(duration(view, initialHeight));
        view.startAnimation(animation);
    }

    /** One dp a millisecond. */
    private static long duration(View view, int heightPx) {
        // E.g. 300 px at density 2.0 is 150 dp, so 150 ms.
        return (long) (heightPx / view.getContext().getResources().getDisplayMetrics().density);
    }
}
