package dk.velberel.bnet.sharedmenu;

/**
 * Interface to notify an item Adapter that an item was dismissed
 */
public interface ItemTouchHelperAdapter {
    /**
     * Receives the adapter position of the row that was dismissed.
     */
    void onItemDismiss(int position);
}
