/*
 * Per-user flags for upcoming day-off, illness and daily-message registrations.
 */
package dk.velberel.bnet.feed.model;

public class FutureRegistrations {
    public int UserId;
    public boolean HasFutureDayOff;
    public boolean HasFutureIllness;
    public boolean HasFutureDailyMessages;
}
