package dk.velberel.bnet.api;

/**
 * Answers whether a drawer item or quick action is part of the app's configuration.
 */
public class AppConfig {

    /**
     * @return true if the base module with the given view/menu id is among the configured item ids.
     */
    public static boolean hasItem(int itemId, int[] itemIds) {
        // No list means nothing is configured.
        if (itemIds == null) {
            return false;
        }
        for (int id : itemIds) {
            if (id == itemId) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the additional module with the given menu id is one the customer has specifically enabled.
     */
    public static boolean hasSpecificalItem(int itemId, int[] additionItemIds) {
        // The same test as hasItem, against the ids of the additional modules.
        return hasItem(itemId, additionItemIds);
    }
}
