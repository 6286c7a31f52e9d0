/*
 * Three birth-time values, declared in the order Late, Timely, Early.
 */
package dk.velberel.bnet.indexcard.enums;

public enum BirthTime {
    Late,
    Timely,
    Early
}
