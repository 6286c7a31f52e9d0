package dk.velberel.bnet.models.nemplads.strategies;

import android.content.Context;

import java.util.Calendar;

/**
 * A rule for which days of the month a resignation may end on. Implementations differ only in the
 * accepted days and in the text shown to the user.
 */
public interface ResignationEndDateStrategy {
    /**
     * Returns a description of day of month requirements for a resignation end date.
     * This is intended for describing the constraints on the end date to the user.
     */
    String getEndDateRequirementDescription(Context context);

    /**
     * @return true if the given date is a valid end date according to this resignation strategy.
     */
    boolean isValidDate(Calendar date);
}
