/*
 * Check-in states: regular and bus check-in and check-out, and returning from a trip.
 */
package dk.velberel.bnet.calendar.models;

public enum CheckInStatusType {
    CheckedOut,
    CheckedIn,
    BusCheckIn,
    BusCheckOut,
    ReturningFromTrip
}
