package dk.velberel.bnet.utils.NBToolbox;

import java.util.Locale;

public class StringUtil {

    /**
     * @return the first word of the name
     */
    public static String getFirstName(String name) {
        // Null and blank names come back as given; a blank name is not trimmed.
        if (name == null || name.trim().isEmpty()) {
            return name;
        }
        // Trimming first keeps split from giving an empty first word, so "  Anna Marie " gives
        // "Anna".
        return name.trim().split("\\s+")[0];
    }

    /**
     * The possessive form of a name in the language: in English "Emma's" and "James'",
     * in Danish and German "Emmas" and "Hans'" (an apostrophe after s, x, z or ß).
     *
     * @param language the language code, e.g. "da"
     */
    public static String getPlurilizedName(String name, String language) {
        // The root locale makes the ending checks the same whatever the device language.
        String lower = name.toLowerCase(Locale.ROOT);
        if ("en".equals(language)) {
            return name + (lower.endsWith("s") ? "'" : "'s");
        }
        boolean hissing = lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("z") || lower.endsWith("ß");
        return name + (hissing ? "'" : "s");
    }
}
