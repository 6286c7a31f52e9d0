/*
 * One overview sub-item: its kind, a timestamp kept as text, and a user id.
 */
package dk.velberel.bnet.feed.model;

public class OverviewSubType {
    public OverviewType Type;
    public String Timestamp;
    public int UserId;

    public enum OverviewType {
        NemTjekIndEntry, SleepRegistration, HealthStatus
    }
}
