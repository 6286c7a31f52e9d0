/*
 * Two-valued outcome marker with exactly two states: Success or Error.
 */
package dk.velberel.bnet.abstracts;

public enum Type {
    Success,
    Error
}
