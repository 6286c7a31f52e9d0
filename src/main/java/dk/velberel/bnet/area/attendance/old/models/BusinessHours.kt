/*
 * Opening and closing time of one day; it counts as open when either time is set.
 */
package dk.velberel.bnet.area.attendance.old.models

class BusinessHours {
    var open: TimeStamp? = null
    var close: TimeStamp? = null
    val isOpen: Boolean
        get() = open != null || close != null
}
