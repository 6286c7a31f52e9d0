package dk.velberel.bnet.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives an activity a context in the app's chosen language (used in attachBaseContext).
 */
public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    /**
     * @return the context with its configuration set to the locale; unchanged while no language is chosen.
     */
    public static ContextWrapper wrap(Context context, Locale locale) {
        // A null locale, or one with an empty language, leaves the context as it is, still
        // wrapped.
        if (locale != null && !locale.getLanguage().isEmpty()) {
            // This is a copy, so the base context's own configuration stays unchanged.
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(locale);
            // Only the returned context carries the locale, so it must be the one wrapped.
            context = context.createConfigurationContext(configuration);
        }
        return new MyContextWrapper(context);
    }
}
