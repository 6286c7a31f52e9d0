package dk.velberel.bnet.models.invoice;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A child's basis for invoicing over a period: its product, the days and the overtime.
 */
public class CheckInContractOverviewTimeItem implements Serializable {

    public String Product;
    public int TotalOvertimeHours;
    /**
     * One entry per day of the period.
     */
    public ArrayList<InvoiceAttendanceTime> CheckInTimes;
}
