package app.util;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;

/**
 * Shared helpers for building strings, loading network images and titling menu items.
 */
public class CommonHelpers {

    public static StringBuilder startBuilder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Returns the builder unconverted, so callers can keep appending before calling toString().
     */
    public static StringBuilder startBuilderWithTwoStrings(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    /**
     * Same result as startBuilderWithTwoStrings.
     */
    public static StringBuilder builderOf(String first, String second) {
        return startBuilderWithTwoStrings(first, second);
    }

    public static StringBuilder newBuilder(String first, String second) {
        return startBuilderWithTwoStrings(first, second);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /**
     * The number is appended as decimal digits: concat("id", 42L) gives "id42".
     */
    public static String concat(String first, long number) {
        return first + number;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String concatStrings(String first, String second) {
        return first + second;
    }

    public static String concatThreeStrings(String first, String second, String third) {
        return first + second + third;
    }

    public static String concatStringInt(String first, int number) {
        return first + number;
    }

    /**
     * Appends to the caller's builder, so the builder keeps the added text after the call.
     */
    public static String appendIntAndString(StringBuilder builder, int number, String text) {
        return builder.append(number).append(text).toString();
    }

    /**
     * Loads the image at the url into the view through the app's shared image loader.
     */
    public static void loadNetworkImage(RoundedNetworkImageView view, String url) {
        view.setImageUrl(url, VolleySingleton.getInstance().getImageLoader());
    }

    public static void loadImage(RoundedNetworkImageView view, String url) {
        loadNetworkImage(view, url);
    }

    /**
     * Titles the item with the string and returns the menu's item with the next id, so the
     * titles of a menu can be set in a chain.
     */
    public static MenuItem setMenuItemTitleById(Context context, int titleRes, MenuItem item, Menu menu, int nextItemId) {
        // A null item throws here, so a chain stops at the first id the menu does not hold.
        item.setTitle(context.getString(titleRes));
        // Null when the menu has no item with nextItemId.
        return menu.findItem(nextItemId);
    }
}
