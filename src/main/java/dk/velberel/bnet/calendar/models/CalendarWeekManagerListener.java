/*
 * Single callback signalling that the requested calendar week content is ready.
 */
package dk.velberel.bnet.calendar.models;

public interface CalendarWeekManagerListener {

    public void requestedCalendarWeekContentReady();

}
