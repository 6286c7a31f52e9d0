/*
 * Kinds of calendar entries, including section header and holiday rows as well as regular items.
 */
package dk.velberel.bnet.calendar.models;

public enum CalendarItemType {
    Activity,
    Invitation,
    Diary,
    MealPlan,
    Playdate,
    SleepRegistration,
    CheckinStatus,
    ParentDialog,
    Absence,
    DailyMessage,
    HealthStatus,
    SectionHeader,
    InstitutionHoliday,
    WorkHours,
    Unknown
}
