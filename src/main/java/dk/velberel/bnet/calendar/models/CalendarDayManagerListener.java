/*
 * Callback for calendar day content requests, with one method for ready and one for failure.
 */
package dk.velberel.bnet.calendar.models;

public interface CalendarDayManagerListener {
    void requestedCalendarContentReady();
    void requestedCalendarContentFailed();
}
