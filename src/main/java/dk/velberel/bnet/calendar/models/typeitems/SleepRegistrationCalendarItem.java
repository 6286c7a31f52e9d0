/*
 * Calendar item for a sleep registration, holding its status and whether the wake-up time is
 * unknown.
 */
package dk.velberel.bnet.calendar.models.typeitems;

import dk.velberel.bnet.feed.model.overview.SleepRegistration;

public class SleepRegistrationCalendarItem extends BaseCalendarItem {

    public SleepRegistration.RegType SleepStatus;
    public Boolean UnknownWakeupTime;
}
