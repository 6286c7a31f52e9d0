/*
 * Resolves the language and locale the app should use. It prefers the locale held by
 * ApplicationContext and otherwise falls back to the device default.
 */
package dk.velberel.bnet.utils;

import android.content.Context;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.ApplicationContext;

import java.util.Arrays;
import java.util.Locale;

public class LocaleUtils {
    public static String getAppLanguage(Context context) {
        Locale defaultLocale = Locale.getDefault();
        String defaultLanguage = defaultLocale.getLanguage();
        String appLanguage = ApplicationContext.getInstance().getLocale() == null ? null : ApplicationContext.getInstance().getLocale().getLanguage();
        // With no app language set, the device language is used only if it is listed in
        // pref_language_code; otherwise English is used. For example, a device set to "fr" that is
        // missing from the list yields "en".
        if (ViewUtils.isNullOrEmpty(appLanguage)) {
            String[] availableLanguages = context.getResources().getStringArray(R.array.pref_language_code);
            boolean isAppLanguageAvailable = (!ViewUtils.isNullOrEmpty(defaultLanguage)) && Arrays.asList(availableLanguages).contains(defaultLanguage);
            if (!isAppLanguageAvailable) {
                defaultLanguage = Locale.ENGLISH.getLanguage();
            }
        } else {
            defaultLanguage = appLanguage;
        }
        return defaultLanguage;
    }


    public static Locale getAppLocale(){
        Locale defaultLocale = Locale.getDefault();
        Locale appLocale = ApplicationContext.getInstance().getLocale();
        if(appLocale!= null){
            return appLocale;
        }
        return defaultLocale;
    }

    public static String getSysAppLanguageWithCountryCode(){
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // The country is added only when the default locale has one, so a language-only locale
        // returns just the code, such as "da".
        if (country != null && !country.isEmpty()) {
            language = CommonHelpers.concat(language, "-", country);
        }
        return language;
    }


    public static String  concatLanguageWithCountry(String lan, String country){
        // Only the country is lowercased; lan is used as passed, and a null country throws
        // NullPointerException.
        return  CommonHelpers.newBuilder(lan , "-").append(country.toLowerCase()).toString();
    }
}
