/*
 * Holds one child's health-status entry for the overview, with its kind, quality rating, dates and
 * free text. The getter below drops a seconds part from the time text.
 */
package dk.velberel.bnet.feed.model.overview;

import dk.velberel.bnet.feed.model.OverviewSubType;

import java.io.Serializable;
import java.util.Date;

public class HealthStatusModel extends OverviewSubType implements Serializable {

	public String Comment;

	public int ChildId;

	public String TypeSpecificInformation;

	public Date ValidForDate;

	public HealthStatusType StatusType;

	public HealthStatusQualityType Quality;

	public String TimeOfStatus;

	public String Id;

	public String getTimeOfStatus () {

		// A colon at index 5 is read as the start of seconds: "08:30:00" becomes "08:30", while
		// "08:30" (last colon at index 2) is returned unchanged.
		if (TimeOfStatus.lastIndexOf(':') == 5) {
			return TimeOfStatus.substring(0, 5);
		}
		return TimeOfStatus;
	}
}
