/*
 * Accepts a resignation end date only on the last day of its month. It uses
 * Calendar.getActualMaximum, so month length and leap years are respected.
 */
package dk.velberel.bnet.models.nemplads.strategies;

import android.content.Context;

import dk.velberel.bnet.R;

import java.util.Calendar;

public class LastOfMonthResignationEndDateStrategy implements ResignationEndDateStrategy {

    @Override
    public String getEndDateRequirementDescription(Context context) {
        return context.getString(R.string.nemplads_selfservice_resignation_end_date_strategy_last_day_of_month);
    }

    @Override
    public boolean isValidDate(Calendar endDate) {
        // In a leap-year February the month ends on the 29th, so the 28th fails there.
        return endDate.getActualMaximum(Calendar.DAY_OF_MONTH) == endDate.get(Calendar.DAY_OF_MONTH);
    }
}
