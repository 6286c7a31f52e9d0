/*
 * Callback pair through which AttendanceManager reports whether a schedule fetch stored data.
 */
package dk.velberel.bnet.area.attendance.manager

interface OnFinishCaching {
    fun cachingSuccessful()
    fun cachingFailed()
}
