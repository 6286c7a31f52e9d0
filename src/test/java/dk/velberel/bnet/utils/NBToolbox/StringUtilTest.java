/*
 * Checks StringUtil's possessive and first-name helpers on plain strings, with no Android runtime
 * needed.
 */
package dk.velberel.bnet.utils.NBToolbox;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void possessivesFollowTheLanguage() {
        // English adds 's unless the name ends in s. Danish adds s alone, but an apostrophe after
        // s. German takes a bare apostrophe after x or z.
        assertEquals("Emma's", StringUtil.getPlurilizedName("Emma", "en"));
        assertEquals("James'", StringUtil.getPlurilizedName("James", "en"));
        assertEquals("Emmas", StringUtil.getPlurilizedName("Emma", "da"));
        assertEquals("Hans'", StringUtil.getPlurilizedName("Hans", "da"));
        assertEquals("Max'", StringUtil.getPlurilizedName("Max", "de"));
        assertEquals("Fritz'", StringUtil.getPlurilizedName("Fritz", "de"));
    }

    @Test
    public void firstNamesAreTheFirstWord() {
        // Leading spaces are skipped, and a one-word name comes back whole.
        assertEquals("Emma", StringUtil.getFirstName("  Emma Sofie Hansen"));
        assertEquals("Emma", StringUtil.getFirstName("Emma"));
    }
}
