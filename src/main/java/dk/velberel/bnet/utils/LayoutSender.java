/*
 * Callback invoked to signal that a layout has changed.
 */
package dk.velberel.bnet.utils;

public interface LayoutSender {
    void onLayoutChange();
}
