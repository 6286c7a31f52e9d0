/*
 * Holds one child's vacation period as loaded from the server: its days, the institutions offered,
 * its id and name, and the last edit time. As a ListItem it takes its start and end from the first
 * and last entries of Days, so list order matters.
 */
package dk.velberel.bnet.holidayperiods.vacationperiods;

import dk.velberel.bnet.models.ListItem;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class VacationPeriod implements ListItem, Serializable {
    public List<VacationPeriodDayModel> Days;
    public Date LastEditDate;
    public int ChildId;
    public List<VacationPeriodInstitutionModel> Institutions;
    public int VacationPeriodId;
    public String VacationPeriodName;

    /**
     * A day counts as answered when its InstitutionId is nonzero; VacationPeriodCreateItemView
     * stores -1 for not attending. An empty Days list gives true.
     */
    public boolean IsComplete() {
        for (VacationPeriodDayModel vpdm : Days) {
            if (vpdm.InstitutionId == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear search that returns the first match, or null.
     */
    public VacationPeriodInstitutionModel getInstitutionById(int institutionId) {
        for (VacationPeriodInstitutionModel vpim : Institutions) {
            if (vpim.InstitutionId == institutionId) {
                return vpim;
            }
        }
        return null;
    }

    /**
     * Orders by the first day's date against the other item's start, and returns 0 when Days is
     * null, the other is not a ListItem, or it has no start.
     */
    @Override
    public int compareTo(Object o) {
        if (Days != null && o instanceof ListItem) {
            Date otherFrom = ((ListItem) o).getFrom();
            if (otherFrom != null) {
                return Days.get(0).date.compareTo(otherFrom);
            }
        }
        return 0;
    }

    @Override
    public Date getFrom() {
        if (Days != null) {
            return Days.get(0).date;
        }
        return null;
    }

    @Override
    public int getId() {
        return VacationPeriodId;
    }

    @Override
    public type getType() {
        return type.VACATIONPERIOD;
    }

    /**
     * Uses the last entry of Days as the end, so an empty non-null list would throw.
     */
    @Override
    public Date getUntil() {
        if (Days != null) {
            return Days.get(Days.size() - 1).date;
        }
        return null;
    }
}
