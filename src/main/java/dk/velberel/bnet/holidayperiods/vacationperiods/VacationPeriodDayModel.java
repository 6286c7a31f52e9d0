/*
 * One day of a vacation period; Gson reads the JSON key "Date" into date, and InstitutionId holds
 * the day's attendance answer.
 */
package dk.velberel.bnet.holidayperiods.vacationperiods;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Model of a vacation period day
 */
public class VacationPeriodDayModel implements Serializable {
    public int DayId;
    public int InstitutionId;
    @SerializedName("Date")
    public Date date;
}
