/*
 * Overview entry for one check-in event. It holds the event kind, the bus and trip names, the
 * location, the check-in text and a flag for an unknown trip, and it carries data only.
 */
package dk.velberel.bnet.feed.model.overview;

import dk.velberel.bnet.feed.model.OverviewSubType;

import java.io.Serializable;

public class NemTjekIndEntry extends OverviewSubType implements Serializable {

	public String BusName;

	public String TripName;

	public EventType Event;

	public String CheckedIn;

	public String Location;

	public boolean UnknownTrip;

	public enum EventType {
		CheckedIn,CheckedOut,Returning,BusCheckIn,BusCheckOut,AfternoonActivityCheckIn
	}
}
