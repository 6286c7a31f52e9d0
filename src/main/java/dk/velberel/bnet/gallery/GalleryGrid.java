package dk.velberel.bnet.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of one gallery day's pictures inside the gallery list: it does not scroll by itself but
 * takes the height of all its rows, so the list around it scrolls.
 */
public class GalleryGrid extends GridView {

    public GalleryGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with unbounded height so every row is laid out
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, since its top two
        // bits carry the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
