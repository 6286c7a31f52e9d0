package dk.velberel.bnet.holidayperiods.vacationperiods;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.RoundedDate;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * View that displays a vacation period day item
 */
public class VacationPeriodCreateItemView extends RelativeLayout {


    private final TextView day;
    private final RoundedDate roundedDate;
    private final RadioGroup radioGroup;

    private VacationPeriodDayModel vpdm;


    /**
     * Constructor
     *
     * @param context the view context
     */
    public VacationPeriodCreateItemView(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     *
     * @param context the view context
     * @param attrs   the attrs
     * @see RelativeLayout
     */
    public VacationPeriodCreateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.vacation_period_item, this);

        roundedDate = findViewById(R.id.vacation_period_item_rounded_date);
        radioGroup = findViewById(R.id.vacation_period_item_group);
        day = findViewById(R.id.vacation_period_item_day);

        // Starts as "not attending" until init sets the real state.
        radioGroup.check(R.id.vacation_period_item_not_attending);
    }

    /**
     * Get the attending mode
     *
     * @return true if attending, false otherwise
     */
    private boolean isAttending() {
        return radioGroup.getCheckedRadioButtonId() == R.id.vacation_period_item_attending;
    }

    /**
     * Set the attending
     *
     * @param attending the type
     */
    private void setAttending(boolean attending) {
        radioGroup.check(attending ? R.id.vacation_period_item_attending : R.id.vacation_period_item_not_attending);
    }

    /**
     * Set the date
     *
     * @param date the date
     */
    private void setDate(Date date) {
        roundedDate.setDate(date);
        // "EE" gives the short weekday name in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("EE");
        day.setText(format.format(date));
    }

    /**
     * Gets the model
     *
     * @param institutionId the current institution
     * @return the model
     */
    public VacationPeriodDayModel getModel(int institutionId) {
        // Writes into the model passed to init, so init must run first. Not attending is stored as
        // -1, attending as the given institution.
        vpdm.InstitutionId = !isAttending() ? -1 : institutionId;
        return vpdm;
    }

    public void init(VacationPeriodDayModel vpdm) {
        this.vpdm = vpdm;
        setDate(vpdm.date);
        // Only a positive id counts as attending, so 0 and -1 both show as not attending.
        setAttending(vpdm.InstitutionId > 0);
    }
}
