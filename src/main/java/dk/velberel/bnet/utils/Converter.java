package dk.velberel.bnet.utils;

import android.content.Context;

public class Converter {

    /**
     * @return the number of pixels of the density-independent size on the context's screen
     */
    public static int dpToPx(Context context, int dp) {
        // The result is rounded to the nearest pixel, e.g. 10 dp at density 2.75 gives 27.5, then
        // 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
