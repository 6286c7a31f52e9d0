package dk.velberel.bnet;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds and clicks what a screen shows, by its text. */
public final class Views {

    private Views() {
    }

    /** Clicks the nearest clickable view holding a shown text that starts with the given one. */
    public static boolean click(View view, String text) {
        TextView found = find(view, text);
        // Starts at the found view itself and stops at the root, whose parent is not a View. With
        // no match, found is null and nothing is clicked.
        for (View v = found; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                return v.performClick();
            }
        }
        return false;
    }

    /** The first shown TextView whose text starts with the given one, or null. */
    public static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // This is a prefix match, so an empty text matches the first shown TextView.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
