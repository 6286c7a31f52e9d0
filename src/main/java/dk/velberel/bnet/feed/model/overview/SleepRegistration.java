/*
 * Overview entry for a sleep registration, with a text time, from and to dates, and whether it
 * marks sleeping or waking.
 */
package dk.velberel.bnet.feed.model.overview;

import dk.velberel.bnet.feed.model.OverviewSubType;

import java.io.Serializable;
import java.util.Date;

public class SleepRegistration extends OverviewSubType implements Serializable {

	public enum RegType {Sleep, Awake}

	public String SleepTime;

	public Date SleptFrom;

	public Date SleptTo;

	public RegType RegistrationType;
}
