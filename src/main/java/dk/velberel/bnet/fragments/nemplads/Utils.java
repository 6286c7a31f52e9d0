package dk.velberel.bnet.fragments.nemplads;

import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Helpers for the Nemplads screens and the models they read from the server.
 */
public class Utils {

    /**
     * Parses a date the server sends in JSON ("yyyy-MM-dd'T'HH:mm:ss", fractions and zone ignored,
     * or a plain "yyyy-MM-dd").
     *
     * @return the date, or null when the text is empty or not a date
     */
    public static Date ParseJSONDate(String json) {
        // The literal text "null" counts as no date, the same as a missing value.
        if (json == null || json.isEmpty() || json.equals("null")) return null;
        try {
            // Only the first 19 characters ("yyyy-MM-ddTHH:mm:ss") are parsed. Fractions and zone
            // are cut off, so the time reads in the device's default zone.
            if (json.length() >= 19) {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(json.substring(0, 19));
            }
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(json);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @return the names of the uri's query parameters, in the order they appear, each once
     */
    public static Set<String> getQueryParameterNames(Uri uri) {
        String query = uri.getEncodedQuery();
        if (query == null) return Collections.emptySet();

        // LinkedHashSet keeps first-appearance order and drops repeated names.
        Set<String> names = new LinkedHashSet<>();
        int start = 0;
        while (start < query.length()) {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;
            int separator = query.indexOf('=', start);
            // An '=' past this pair's end belongs to a later pair, so in "a&b=1" the first name is
            // "a".
            if (separator > end || separator == -1) separator = end;
            // An empty pair ("a&&b") or one starting with '=' adds no name.
            if (separator > start) names.add(Uri.decode(query.substring(start, separator)));
            start = end + 1;
        }
        return Collections.unmodifiableSet(names);
    }
}
