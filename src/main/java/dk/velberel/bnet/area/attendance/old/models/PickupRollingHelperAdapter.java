/*
 * Callbacks a list adapter implements for moving and dismissing rows by touch.
 */
package dk.velberel.bnet.area.attendance.old.models;

public interface PickupRollingHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
