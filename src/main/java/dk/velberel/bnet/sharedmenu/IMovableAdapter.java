/*
 * Lets an adapter move a row between two list positions.
 */
package dk.velberel.bnet.sharedmenu;

public interface IMovableAdapter {
    void onItemMove(int fromPosition, int toPosition);
}
