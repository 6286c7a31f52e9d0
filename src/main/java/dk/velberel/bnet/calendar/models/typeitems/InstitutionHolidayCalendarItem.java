/*
 * Calendar item for an institution holiday, with free-text extra information.
 */
package dk.velberel.bnet.calendar.models.typeitems;

public class InstitutionHolidayCalendarItem extends BaseCalendarItem {

    public String AdditionalInformation;
}
