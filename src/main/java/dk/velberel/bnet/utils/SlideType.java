/*
 * Lists three slide kinds: none, archive and restore.
 */
package dk.velberel.bnet.utils;

public enum SlideType {
    NONE, ARCHIVE, RESTORE;
}
