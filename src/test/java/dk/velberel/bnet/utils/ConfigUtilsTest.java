/*
 * Feeds maps of server keys and string values to ConfigUtils, then reads the static settings it
 * writes into Config, ApplicationContext and AppConfig. Each test applies a populated map and then
 * an empty one. It asserts that keys left out return to their defaults instead of keeping the
 * earlier values, since this state outlives a single call.
 */
package dk.velberel.bnet.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.AppConfig;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.nemplads.strategies.LastOfMonthResignationEndDateStrategy;
import dk.velberel.bnet.models.nemplads.strategies.LastOr15thOfMonthResignationEndDateStrategy;

@RunWith(RobolectricTestRunner.class)
public class ConfigUtilsTest {

    private static void handle(Map<String, String> dictionary) {
        ConfigUtils.handleConfigParametersFromDisctionary(dictionary, ApplicationProvider.getApplicationContext());
    }

    @Test
    public void theServersConfigurationSetsTheCustomersSettings() {
        Map<String, String> dictionary = new HashMap<>();
        dictionary.put("role_has_media_download", "true");
        // Written with a capital T and still asserted true below.
        dictionary.put("has_beacons", "True");
        // Turns hasSettings off; the empty map later shows that its default is true.
        dictionary.put("has_settings", "false");
        dictionary.put("has_vacation_periods", "true");
        dictionary.put("client_help_center_url", "https://help.example/{lang}");
        dictionary.put("client_translation_key_contactbook", "contact_book_title_alt");
        dictionary.put("sepa_identification_number", "DE98ZZZ09999999999");
        dictionary.put("nemplads_resignation_end_date_strategy", "last_or_15th_of_month");
        handle(dictionary);

        assertTrue(Config.role_has_media_download);
        assertTrue(Config.hasBeacons);
        assertFalse(Config.hasSettings);
        assertTrue(Config.vacationPeriods);
        assertFalse(Config.hasNemplads);
        assertEquals("https://help.example/{lang}", Config.client_help_center_url);
        assertEquals("contact_book_title_alt", Config.client_translation_key_contactbook);
        assertEquals("DE98ZZZ09999999999", Config.sepaIdentificationNumber);
        // last_or_15th_of_month picks the 15th-or-last strategy; without the key, the
        // last-of-month one is chosen, as checked below.
        assertTrue(Config.getResignationEndDateStrategy() instanceof LastOr15thOfMonthResignationEndDateStrategy);

        // A configuration without those keys brings the defaults back
        handle(new HashMap<>());
        assertFalse(Config.role_has_media_download);
        assertFalse(Config.hasBeacons);
        assertTrue(Config.hasSettings);
        // The help URL falls back to an empty string and the contact book key to
        // contact_book_title.
        assertEquals("", Config.client_help_center_url);
        assertEquals("contact_book_title", Config.client_translation_key_contactbook);
        assertTrue(Config.getResignationEndDateStrategy() instanceof LastOfMonthResignationEndDateStrategy);
    }

    @Test
    public void additionalModulesAreShownOnlyWhenTheConfigurationEnablesThem() {
        Map<String, String> dictionary = new HashMap<>();
        dictionary.put("has_nav_relaylogs", "true");
        dictionary.put("has_nav_user_feedback", "false");
        handle(dictionary);

        // Only the module set to true reaches additionItemIds; the one set to false shows up in
        // ApplicationContext's addtionModules instead.
        assertArrayEquals(new int[]{R.id.nav_relaylogs}, Config.additionItemIds);
        assertTrue(ApplicationContext.getInstance().addtionModules.contains(R.id.nav_user_feedback));
        assertTrue(AppConfig.hasSpecificalItem(R.id.nav_relaylogs, Config.additionItemIds));
        assertFalse(AppConfig.hasSpecificalItem(R.id.nav_user_feedback, Config.additionItemIds));

        handle(new HashMap<>());
        // With no module keys the array is empty, not null, since its length is read.
        assertEquals(0, Config.additionItemIds.length);
    }
}
