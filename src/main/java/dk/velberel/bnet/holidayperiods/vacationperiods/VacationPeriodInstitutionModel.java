/*
 * Pairs an institution id with its name; toString returns the name so the object can be shown
 * directly as text.
 */
package dk.velberel.bnet.holidayperiods.vacationperiods;

import java.io.Serializable;

/**
 * Holds an institution
 */
public class VacationPeriodInstitutionModel implements Serializable {
    public int InstitutionId;
    public String InstitutionName;

    @Override
    public String toString() {
        return InstitutionName;
    }
}
