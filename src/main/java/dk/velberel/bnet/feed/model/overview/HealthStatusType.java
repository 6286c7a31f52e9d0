/*
 * Kinds of entry that a HealthStatusModel can record.
 */
package dk.velberel.bnet.feed.model.overview;

public enum HealthStatusType
{
	MealTime,DiaperChange,NapTime,Temperature,GeneralComment
}
