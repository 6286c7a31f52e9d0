/*
 * Kinds of absence that an AbsenceDateInterval can carry.
 */
package dk.velberel.bnet.calendar.models;

public enum CalendarAbsenceType {
    DayOff,
    Illness,
    Unknown
}
