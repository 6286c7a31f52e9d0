/*
 * Three access levels, declared in the order None, Room, Full.
 */
package dk.velberel.bnet.models.settings;

public enum AccessLevel {
    None,
    Room,
    Full
}
