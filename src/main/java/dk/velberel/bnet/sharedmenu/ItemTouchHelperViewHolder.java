package dk.velberel.bnet.sharedmenu;

/**
 * Interface for a ViewHolder to indicate it was selected or released
 */
public interface ItemTouchHelperViewHolder {
    /**
     * A View can indicate when it is selected via drag-and-drop or swipe to dismiss so that it can
     * update the View e.g. change background color
     */
    void onItemSelected();

    /**
     * A View can indicate when it is released after previously being selected
     */
    void onItemClear();
}
