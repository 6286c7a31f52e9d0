/*
 * Hour and minute pair printed with a zero-padded minute, so hour 8 with minute 5 prints 8:05.
 */
package dk.velberel.bnet.area.attendance.old.models

class TimeStamp {
    var hour = 0
    var minute = 0
    override fun toString(): String {
        val minuteString: String
        minuteString = if (minute < 10) {
            "0$minute"
        } else {
            "$minute"
        }
        return "$hour:$minuteString"
    }

}
