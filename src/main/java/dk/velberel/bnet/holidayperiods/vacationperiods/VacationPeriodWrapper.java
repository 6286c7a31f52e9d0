package dk.velberel.bnet.holidayperiods.vacationperiods;

import java.util.List;

/**
 * Wraps the vacation periods of a child
 */
public class VacationPeriodWrapper {
    /**
     * Holds the periods for the child given by ChildId.
     */
    public List<VacationPeriod> VacationPeriods;
    public int ChildId;
}
