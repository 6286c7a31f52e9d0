/*
 * Turns one edited CareRequirements day into the object sent back, with Gson field names Date and
 * Type. Both times are clamped by the institution's opening hours for that day. A NoReply day is
 * sent as Require, and any missing times are filled from the day's defaults.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.models.InstitutionOpeningHours;

import java.util.Date;

public class AddCareRequirements {

    @SerializedName("Date")
    public Date date;

    public Date From;

    public Date To;

    @SerializedName("Type")
    public CareRequirements.PeriodType holidayType;

    public int Id;

    public AddCareRequirements(CareRequirements cr, InstitutionOpeningHours openingHours) {
        // date must be set first, because the non-NoReply From below reads this field rather than
        // cr.date.
        this.date = cr.date;
        this.From = cr.holidayType == CareRequirements.PeriodType.NoReply
                ? getNoReplyAnswer(cr, openingHours, true) : openingHours.getLegalHoursWithinBusinessHours(cr.From, date);
        this.To = cr.holidayType == CareRequirements.PeriodType.NoReply
                ? getNoReplyAnswer(cr, openingHours, false) : openingHours.getLegalHoursWithinBusinessHours(cr.To , cr.date);
        this.holidayType = cr.holidayType == CareRequirements.PeriodType.NoReply
                ? CareRequirements.PeriodType.Require : cr.holidayType;
        this.Id = cr.Id;
    }

    /**
     * NoReply days keep a saved time when present and otherwise use DefaultFrom or DefaultTo;
     * isFrom picks which pair is used.
     */
    private Date getNoReplyAnswer(CareRequirements cr, InstitutionOpeningHours openingHours, boolean isFrom) {
        if (isFrom) {
            if (cr.From != null) {
                return openingHours.getLegalHoursWithinBusinessHours(cr.From, cr.date);
            }
            return openingHours.getLegalHoursWithinBusinessHours(cr.DefaultFrom, cr.date);
        } else {
            if (cr.To != null) {
                return openingHours.getLegalHoursWithinBusinessHours(cr.To, cr.date);
            }
            return openingHours.getLegalHoursWithinBusinessHours(cr.DefaultTo, cr.date);
        }
    }
}
