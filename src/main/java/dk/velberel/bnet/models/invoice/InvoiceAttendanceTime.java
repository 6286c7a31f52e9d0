package dk.velberel.bnet.models.invoice;

import java.io.Serializable;
import java.util.Date;

/**
 * One day of the basis for invoicing: the contracted and the actual check-in times.
 * Times are "HH:mm:ss" strings.
 */
public class InvoiceAttendanceTime implements Serializable {

    public enum InvoiceAbsenceType {
        None,
        Illness,
        DayOff,
        Unknown
    }

    public Date CheckInDate;
    /**
     * These are the contracted times; the Actual times below are the registered ones. All are
     * "HH:mm:ss" text and are never parsed here.
     */
    public String CheckInTime;
    public String CheckOutTime;
    public String ActualCheckInTime;
    public String ActualCheckOutTime;
    public int OvertimeHours;
    public boolean IsOverriden;
    public InvoiceAbsenceType AbsenceType;
    public boolean ParentHasNotCheckedOut;
}
