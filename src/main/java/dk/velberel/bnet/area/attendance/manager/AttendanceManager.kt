/*
 * Keeps one shared attendance schedule for the selected child and answers calendar queries from
 * it. setSelectedChild and refreshScheduleCache fetch the expanded schedule through
 * VolleyFeedHandles, and the callback stores a non-null result in schedule before reporting
 * through OnFinishCaching. The query methods for day icons, business hours and afternoon
 * activities read only that cached schedule, returning null or defaults while it is absent.
 * setSelectedChild must be called before refreshScheduleCache, because the fetch reads the
 * lateinit selectedChild.
 */
package dk.velberel.bnet.area.attendance.manager

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils

import androidx.core.content.ContextCompat

import dk.velberel.bnet.R
import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.area.attendance.old.models.BusinessHours
import dk.velberel.bnet.area.attendance.old.models.PickupOpeningDays
import dk.velberel.bnet.area.attendance.old.models.TimeStamp
import dk.velberel.bnet.models.PickupAfternoonActivities
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.models.schedule.AbsenceType
import dk.velberel.bnet.models.schedule.Schedule
import dk.velberel.bnet.models.schedule.ScheduleAbsence
import dk.velberel.bnet.models.schedule.ScheduleDayClosed
import dk.velberel.bnet.utils.NBToolbox.DateUtil

import java.util.Calendar
import java.util.Date

class AttendanceManager private constructor() {


    //Current data
    private lateinit var selectedChild: Child
    /**
     * Null until a fetch succeeds, and cleared again whenever the child changes; only the fetch
     * callback and setSelectedChild write it.
     */
    var schedule: Schedule? = null
        private set

    /**
     * The constructor is private, so instance below, lazily taken from HOLDER, is the one object
     * through which every caller shares the selected child and schedule.
     */
    object HOLDER { val INSTANCE = AttendanceManager() }

    companion object {
        val instance: AttendanceManager by lazy { HOLDER.INSTANCE }
    }


    /**
     * Requests the schedule by the child's id and institution id. An error and a null response
     * both end in cachingFailed and leave schedule untouched, so a failed refresh keeps the
     * earlier data.
     */
    private fun cacheAttendanceData(context: Context, onFinish: OnFinishCaching) {
        val handles = VolleyFeedHandles(context)
        handles.getExpandedSchedule(selectedChild.id, selectedChild.InstitutionId, object : NetworkListener<Schedule> {
            override fun onError(error: String, statusCode: Int) {
                onFinish.cachingFailed()
            }

            override fun acceptResponse(data: Schedule?) {
                if (data != null) {
                    schedule = data
                    onFinish.cachingSuccessful()
                } else {
                    onFinish.cachingFailed()
                }
            }
        })
    }

    /**
     * Closing days are checked before absences, so a closing day wins over an absence on the same
     * date. Only an absence's start date is compared, and absence types other than Illness and
     * DayOff give no icon, so the scan goes on.
     */
    fun getDayStateIcon(date: Date, context: Context): Drawable? {
        if (schedule != null) {
            for (aDayClosed in schedule!!.DaysClosed) {
                if (DateUtil.isSameDay(aDayClosed.date, date)) {
                    return ContextCompat.getDrawable(context, R.drawable.attendance_absence_closingday)
                }
            }
            for (anAbsenceDay in schedule!!.Absences) {
                if (DateUtil.isSameDay(anAbsenceDay.startDate, date)) {
                    if (anAbsenceDay.absenceType == AbsenceType.Illness) {
                        return ContextCompat.getDrawable(context, R.drawable.attendance_absence_sick)
                    } else if (anAbsenceDay.absenceType == AbsenceType.DayOff) {
                        return ContextCompat.getDrawable(context, R.drawable.attendance_absence_vacation)
                    }
                }
            }
        }
        return null
    }

    /**
     * Maps Calendar constants to OpeningDays positions from Monday at index 0 to Sunday at 6, so
     * the list is taken as ordered from Monday and dayOfWeek is never read. For example, WEDNESDAY
     * reads index 2, and a two-entry list yields null for it.
     */
    fun getBusinessHours(day: Int): BusinessHours? {
        val openingDays = schedule?.OpeningDays ?: return null
        when (day) {
            Calendar.MONDAY -> return if (openingDays.size > 0) convertToBusinessHours(openingDays[0]) else null
            Calendar.TUESDAY -> return if (openingDays.size > 1) convertToBusinessHours(openingDays[1]) else null
            Calendar.WEDNESDAY -> return if (openingDays.size > 2) convertToBusinessHours(openingDays[2]) else null
            Calendar.THURSDAY -> return if (openingDays.size > 3) convertToBusinessHours(openingDays[3]) else null
            Calendar.FRIDAY -> return if (openingDays.size > 4) convertToBusinessHours(openingDays[4]) else null
            Calendar.SATURDAY -> return if (openingDays.size > 5) convertToBusinessHours(openingDays[5]) else null
            Calendar.SUNDAY -> return if (openingDays.size > 6) convertToBusinessHours(openingDays[6]) else null
        }
        return null
    }

    fun getBusinessHours(calendar: Calendar): BusinessHours? {
        // DAY_OF_WEEK returns the Calendar constants that the overload above remaps to list
        // positions.
        return getBusinessHours(calendar.get(Calendar.DAY_OF_WEEK))
    }

    fun refreshScheduleCache(context: Context, onFinish: OnFinishCaching) {
        cacheAttendanceData(context, onFinish)
    }

    /**
     * Clearing schedule first makes queries return null or defaults until the new child's data
     * arrives, instead of showing the previous child's data.
     */
    fun setSelectedChild(context: Context, child: Child, onFinish: OnFinishCaching) {
        selectedChild = child
        schedule = null
        cacheAttendanceData(context, onFinish)
    }

    /**
     * Splits the text at the colon, so "07:30" gives hour 7 and minute 30. An empty opens or
     * closes leaves that side null, so isOpen is false only when both are empty.
     */
    private fun convertToBusinessHours(openingDays: PickupOpeningDays): BusinessHours {
        val businessHours = BusinessHours()
        if (!TextUtils.isEmpty(openingDays.opens)) {
            val timeParts = openingDays.opens.split(":".toRegex()).toTypedArray()
            val timeStamp: TimeStamp = TimeStamp()
            timeStamp.hour = timeParts[0].toInt()
            timeStamp.minute = timeParts[1].toInt()
            businessHours.open = timeStamp
        }
        if (!TextUtils.isEmpty(openingDays.closes)) {
            val timeParts = openingDays.closes.split(":".toRegex()).toTypedArray()
            val timeStamp: TimeStamp = TimeStamp()
            timeStamp.hour = timeParts[0].toInt()
            timeStamp.minute = timeParts[1].toInt()
            businessHours.close = timeStamp
        }
        return businessHours
    }

    fun getAfternoonActivities(): Array<PickupAfternoonActivities>? {
        return if (schedule != null) schedule!!.AfternoonActivities else null
    }

    /**
     * True both when no schedule is cached and when the server leaves the flag null.
     */
    val allowChangingAfternoonActivities: Boolean
        get() = if (schedule != null) {
            schedule!!.AllowChangingAfternoonActivities ?: true
        } else true
}
