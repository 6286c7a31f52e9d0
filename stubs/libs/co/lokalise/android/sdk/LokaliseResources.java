/*
 * Stand-in for co.lokalise.android:sdk (not served by any registry): answers a translation
 * key from the app's own string resources (null when the app has no string of that name).
 * Only the members BNet's TranslationManager calls.
 */
package co.lokalise.android.sdk;

import android.content.Context;

public class LokaliseResources {

    private final Context context;

    public LokaliseResources(Context context) {
        this.context = context;
    }

    public String getString(String key) {
        int id = key == null ? 0 : context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
