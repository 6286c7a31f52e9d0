/*
 * Checks that AppConfig.hasItem and hasSpecificalItem return true only when the given id is in the
 * array, and false for an id that is not there, for an empty array and for null.
 */
package dk.velberel.bnet.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppConfigTest {

    @Test
    public void anItemIsShownOnlyWhenItsIdIsConfigured() {
        int[] itemIds = {11, 42, 7};
        assertTrue(AppConfig.hasItem(42, itemIds));
        assertTrue(AppConfig.hasItem(7, itemIds));
        assertFalse(AppConfig.hasItem(8, itemIds));
        assertFalse(AppConfig.hasItem(42, new int[0]));
        assertFalse(AppConfig.hasItem(42, null));
    }

    @Test
    public void anAdditionalModuleIsShownOnlyWhenSpecificallyEnabled() {
        assertTrue(AppConfig.hasSpecificalItem(5, new int[]{5}));
        assertFalse(AppConfig.hasSpecificalItem(5, new int[]{6}));
        assertFalse(AppConfig.hasSpecificalItem(5, null));
    }
}
