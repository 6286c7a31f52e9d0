/*
 * Converts between a pickup-type spinner selection and a ScheduleDays.PickupType by finding
 * localized label strings in the spinner's data list, since the list can hold any subset of the
 * labels in any order. getPickupType maps the spinner's selected position to a type, and
 * getPositionOfType maps a type back to the position to select. Both methods need the same Context
 * and the same dataList that backs the spinner, or the positions will not line up.
 */
package dk.velberel.bnet.area.attendance.old.other;

import android.content.Context;
import android.widget.Spinner;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.schedule.ScheduleDays;

import java.util.List;

public class PickupTypeHelper {

    /**
     * Checks each label in turn, and the first label whose index equals the selected position
     * wins. A label missing from dataList has index -1, which also equals
     * Spinner.INVALID_POSITION. So with nothing selected, the first missing label in this order
     * decides the result. If no label matches, the method returns None.
     */
    public static ScheduleDays.PickupType getPickupType(Context mContext, Spinner type, List<String> dataList) {
        if (type.getSelectedItemPosition() == dataList.indexOf(mContext.getString(R.string.PickUp))) {
            return ScheduleDays.PickupType.Pickup;
        } else if (type.getSelectedItemPosition() == dataList.indexOf(mContext.getString(R.string.attendance_pickup_person_bus))) {
            return ScheduleDays.PickupType.Bus;
        } else if (type.getSelectedItemPosition() == dataList.indexOf(mContext.getString(R.string.attendance_pickup_can_leave_self))) {
            return ScheduleDays.PickupType.CanLeaveBy;
        } else if (type.getSelectedItemPosition() == dataList.indexOf(mContext.getString(R.string.attendance_pickup_must_leave_self))) {
            return ScheduleDays.PickupType.MustLeaveBy;
        } else if (type.getSelectedItemPosition() == dataList.indexOf(mContext.getString(R.string.attendance_pickup_person_none))) {
            return ScheduleDays.PickupType.None;
        } else if (type.getSelectedItemPosition() == dataList.indexOf(mContext.getString(R.string.attendance_pickup_person_afternoonactivity))) {
            return ScheduleDays.PickupType.AfternoonActivity;
        }
        return ScheduleDays.PickupType.None;
    }

    /**
     * Returns -1 when the type's label is absent from dataList, except where a fallback is given
     * below. A null type throws NullPointerException at the switch.
     */
    public static int getPositionOfType(Context mContext, ScheduleDays.PickupType type, List<String> dataList) {
        switch (type) {
            case Pickup:
                return dataList.indexOf(mContext.getString(R.string.PickUp));
            case MustLeaveBy:
                return dataList.indexOf(mContext.getString(R.string.attendance_pickup_must_leave_self));
            case CanLeaveBy:
                return dataList.indexOf(mContext.getString(R.string.attendance_pickup_can_leave_self));
            case AfternoonActivity:
                // When the list has no afternoon-activity entry, this falls back to the PickUp
                // position, so the spinner still shows a pickup choice instead of -1.
                if (dataList.indexOf(mContext.getString(R.string.attendance_pickup_person_afternoonactivity)) != -1) {
                    return dataList.indexOf(mContext.getString(R.string.attendance_pickup_person_afternoonactivity));
                } else {
                    return dataList.indexOf(mContext.getString(R.string.PickUp));
                }
            case Bus:
                // Bus uses the same fallback to the PickUp position when the list has no bus
                // entry.
                if (dataList.indexOf(mContext.getString(R.string.attendance_pickup_person_bus)) != -1) {
                    return dataList.indexOf(mContext.getString(R.string.attendance_pickup_person_bus));
                } else {
                    return dataList.indexOf(mContext.getString(R.string.PickUp));
                }
            case None:
                return dataList.indexOf(mContext.getString(R.string.attendance_pickup_person_none));
            // Any enum constant not listed above is shown as the "none" entry.
            default:
                return dataList.indexOf(mContext.getString(R.string.attendance_pickup_person_none));
        }
    }
}
