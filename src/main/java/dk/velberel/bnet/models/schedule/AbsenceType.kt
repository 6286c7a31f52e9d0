/*
 * Kinds of schedule absence; Unknown is the default a ScheduleAbsence starts with.
 */
package dk.velberel.bnet.models.schedule

enum class AbsenceType {
    Illness,
    DayOff,
    Unknown
}
