/*
 * Implemented by objects that accept a LayoutSender for layout-change notifications.
 */
package dk.velberel.bnet.utils;

public interface LayoutListener {
    void setLayoutSender(LayoutSender sender);
}
