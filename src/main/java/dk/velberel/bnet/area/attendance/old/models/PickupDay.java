/*
 * Holds one day of a pickup plan: its date and time, the schedule entry and picker in force, and a
 * second set of normal values for these. Override changes go into scheduleDay, picker and
 * mCalendar. resetToNormal copies the normal fields back over them and clears the override flag.
 * Times from the schedule entry are turned into Calendars for today, and the date and pickup time
 * are formatted as text.
 */
package dk.velberel.bnet.area.attendance.old.models;

import android.content.Context;

import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.GenericPickup;
import dk.velberel.bnet.models.schedule.ScheduleDays;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PickupDay implements IPickupItem, Serializable {

    private Calendar mCalendar;
    private boolean override = false;
    private GenericPickup normalPicker;
    private ScheduleDays normalScheduleDay;
    private Calendar normalCalendar;
    private GenericPickup picker;
    private ScheduleDays scheduleDay;
    private int id = 0;
    private int userId = 0;
    private int position;


    public PickupDay() {}

    public PickupDay(Calendar cal) {
        mCalendar = cal;
    }

    @Override
    public type getType() {
        return type.DAY;
    }

    public Calendar getCalendar() {
        return mCalendar;
    }

    /**
     * Copies every field except position into a new day. The Calendar, pickers and schedule
     * entries are the same objects as the source's, so a change made through either day shows in
     * both.
     */
    public static PickupDay clone(PickupDay pd) {
        PickupDay nd = new PickupDay(pd.getCalendar());
        nd.setOverride(pd.isOverride());
        nd.setNormalCalendar(pd.normalCalendar);
        nd.setPicker(pd.picker);
        nd.setNormalPicker(pd.normalPicker);
        nd.setScheduleDay(pd.scheduleDay);
        nd.setNormalScheduleDay(pd.normalScheduleDay);
        nd.id = pd.id;
        nd.userId = pd.userId;
        return nd;
    }

    public void setTime(Calendar cal) {
        mCalendar = cal;
    }

    /**
     * Builds a Calendar for today in Config.locale, with the hour and minute taken from an "HH:mm"
     * string. For example, "07:45" gives today at 7:45, with the seconds left at the current time.
     * A null string gives null. A string without a colon throws ArrayIndexOutOfBoundsException,
     * and non-digit parts throw NumberFormatException.
     */
    private Calendar getSimpleCalendar(final String timeString) {
        if (timeString != null) {
            final Calendar arrive = Calendar.getInstance(Config.locale);
            String[] tokens = timeString.split(":");
            arrive.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tokens[0]));
            arrive.set(Calendar.MINUTE, Integer.parseInt(tokens[1]));
            return arrive;
        }
        return null;
    }

    /**
     * Returns null when there is no schedule entry or the entry has no arrival string;
     * getDepartTime does the same with Departs.
     */
    public Calendar getArriveTime() {
        if (scheduleDay != null && scheduleDay.Arrives != null) {
            return getSimpleCalendar(scheduleDay.Arrives);
        }
        return null;
    }

    public Calendar getDepartTime() {
        if (scheduleDay != null && scheduleDay.Departs != null) {
            return getSimpleCalendar(scheduleDay.Departs);
        }
        return null;
    }

    public boolean isOverride() {
        return override;
    }

    public void setOverride(boolean override) {
        this.override = override;
    }

    public GenericPickup getNormalPicker() {
        return normalPicker;
    }

    public ScheduleDays getNormalScheduleDay() {
        return normalScheduleDay;
    }

    public Date getDate() {
        return getCalendar().getTime();
    }

    /**
     * This and the other formatters below use the default locale rather than Config.locale, since
     * no locale is passed to SimpleDateFormat.
     */
    public String getDay() {
        return new SimpleDateFormat("EEEE").format(mCalendar.getTime());
    }

    public String getComment() {
        return (scheduleDay != null && scheduleDay.Comment != null) ? scheduleDay.Comment : "";
    }

    public String getDateString() {
        return new SimpleDateFormat("dd-MM-yyyy").format(mCalendar.getTime());
    }

    public String getMonthString() {
        return new SimpleDateFormat("dd MMM").format(mCalendar.getTime());
    }

    /**
     * Formats the time of mCalendar, not a time from the schedule entry. It gives an empty string
     * when there is no entry or the entry has no type.
     */
    public String getPickupTime() {
        return (scheduleDay != null && scheduleDay.Type != null) ? new SimpleDateFormat("HH:mm").format(mCalendar.getTime()) : "";
    }

    /**
     * Uses the entry's type text as a format pattern and fills in the HH:mm time of mCalendar.
     */
    public String getPickupString(Context context) {
        if (scheduleDay != null && scheduleDay.Type != null) {
            SimpleDateFormat s = new SimpleDateFormat("HH:mm");
            return String.format(scheduleDay.getTypeString(context), s.format(mCalendar.getTime()));
        }
        return "";
    }

    public void setPicker(GenericPickup picker) {
        this.picker = picker;
    }

    public void setScheduleDay(ScheduleDays workingDay) {
        this.scheduleDay = workingDay;
    }

    public GenericPickup getPicker() {
        return picker;
    }

    public ScheduleDays getScheduleDay() {
        return scheduleDay;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Falls back to Pickup when no schedule entry is set.
     */
    public ScheduleDays.PickupType getPickupType() {
        return scheduleDay != null ? scheduleDay.Type : ScheduleDays.PickupType.Pickup;
    }

    /**
     * Replaces the normal entry with a new empty ScheduleDays, so a later resetToNormal installs
     * that empty entry.
     */
    public void resetNormalScheduleDay() {
        normalScheduleDay = new ScheduleDays();
    }

    public void setNormalScheduleDay(ScheduleDays normalScheduleDay) {
        this.normalScheduleDay = normalScheduleDay;
    }

    public void setNormalCalendar(Calendar normalCalendar) {
        this.normalCalendar = normalCalendar;

    }

    /**
     * Puts the normal entry, calendar and picker back in place of the current ones. Any normal
     * value that was never set becomes null here.
     */
    public void resetToNormal() {
        this.scheduleDay = this.normalScheduleDay;
        this.mCalendar = this.normalCalendar;
        this.picker = this.normalPicker;
        this.override = false;
    }

    public void setNormalPicker(GenericPickup normalPicker) {
        this.normalPicker = normalPicker;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Every day compares equal to any other item, so a stable sort keeps these items in their
     * existing order.
     */
    @Override
    public int compareTo(Object another) {
        return 0;
    }
}
