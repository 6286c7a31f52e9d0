/*
 * Describes one weekday: arrival and departure times as strings, a comment, and a PickupType for
 * how the day ends. Day names convert to the numbers 0 (Sunday) through 6 (Saturday) and back.
 * "HH:mm" strings convert to today's Date at that time, and Type maps to a localized label.
 */
package dk.velberel.bnet.models.schedule;

import android.content.Context;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class ScheduleDays implements Serializable {

    public enum PickupType {
        Pickup,
        CanLeaveBy,
        MustLeaveBy,
        None,
        Bus,
        AfternoonActivity
    }

    public String Arrives;
    public String Comment;
    public String DayOfWeek;
    public String Departs;
    public int ProxyId;
    public PickupType NormalPickupType;
    public PickupType Type;
    public ScheduleDays ContractValues;
    public String Alternate;

    public ScheduleDays(String Arrives, String Comment, String DayOfWeek, String Departs, int ProxyId, PickupType NormalPickupType, PickupType Type) {

        this.Arrives = Arrives;
        this.Comment = Comment;
        this.DayOfWeek = DayOfWeek;
        this.Departs = Departs;
        this.ProxyId = ProxyId;
        this.NormalPickupType = NormalPickupType;
        this.Type = Type;
    }

    public ScheduleDays() {
    }

    // Day numbers run from 0 (Sunday) to 6 (Saturday)
    private int getDayOfWeekFromString(String day) {
        // Any name not listed, including "Sunday", falls to default and gives 0. A null day throws
        // NullPointerException, because a switch on a String calls hashCode.
        switch (day) {
            case "Monday":
                return 1;
            case "Tuesday":
                return 2;
            case "Wednesday":
                return 3;
            case "Thursday":
                return 4;
            case "Friday":
                return 5;
            case "Saturday":
                return 6;
            default:
                return 0;
        }
    }

    public int getDayOfWeekInt() {
        // For example, DayOfWeek "Wednesday" gives 3; ScheduleWeeks.getDay matches days by this
        // number.
        return getDayOfWeekFromString(DayOfWeek);
    }

    public String getDayOfTheWeekFromInt(int day) {
        // Reverses getDayOfWeekFromString for 0 to 6; any other number gives an empty string.
        switch (day) {
            case 1:
                return "Monday";
            case 2:
                return "Tuesday";
            case 3:
                return "Wednesday";
            case 4:
                return "Thursday";
            case 5:
                return "Friday";
            case 6:
                return "Saturday";
            case 0:
                return "Sunday";
            default:
                return "";
        }
    }

    public Date getTime(String time) {
        // Starts from the current date and time and replaces only hour and minute, so seconds and
        // milliseconds keep their current values.
        Calendar c = Calendar.getInstance(Config.locale);
        // For example, "07:30" gives hour 7 and minute 30. A string with no colon throws
        // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        String[] timeParts = time.split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]));
        return c.getTime();
    }

    public String getTypeString(Context context) {
        // A null Type throws NullPointerException here, as any switch on a null enum does.
        switch (Type) {
            case AfternoonActivity:
            case Bus:
                return context.getString(R.string.schedule_days_picks_up_at);
            case Pickup:
                return context.getString(R.string.schedule_days_picks_up);
            case CanLeaveBy:
                return context.getString(R.string.schedule_days_can_leave_by);
            case MustLeaveBy:
                return context.getString(R.string.schedule_days_must_leave_by);
            case None:
                return context.getString(R.string.schedule_days_none);
        }

        // Every current constant returns above; this return satisfies the compiler and covers any
        // constant added later.
        return context.getString(R.string.schedule_days_picks_up_at);
    }

    public void setType(PickupType type) {
        this.Type = type;
    }
}
