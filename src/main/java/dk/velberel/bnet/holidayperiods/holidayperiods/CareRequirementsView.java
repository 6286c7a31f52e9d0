/*
 * Binds one day row of the holiday care list: date and weekday labels, a type spinner, and From/To
 * time pickers limited to the child's institution opening hours. init first clears old listeners.
 * It then writes the clamped times into the CareRequirements object itself and sets the spinner.
 * Only then, if the row is editable, does it attach listeners. Those listeners push time and type
 * changes back through HolidayPeriodAdapter.update, so every edit reaches the adapter as well as
 * the row's own object.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.area.attendance.old.models.BusinessHours;
import dk.velberel.bnet.area.attendance.old.models.TimeStamp;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.views.CustomTimePickerButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CareRequirementsView extends CareRequirementsAbstract {
    private Context mContext;
    private final HolidayPeriodAdapter adapter;
    private LinearLayout timeContainer;
    private CustomTimePickerButton to;
    private CustomTimePickerButton from;
    private TextView date;
    private TextView weekDay;
    private Spinner careRequirememntSpinner;
    private ArrayAdapter<String> typeAdapter;
    private View separatorView;
    /**
     * Used to look up the child's institution, whose cached opening hours bound the times.
     */
    private final int mChildId;
    private boolean mIsEditable;

    public CareRequirementsView(View itemView, Context context, HolidayPeriodAdapter adapter, int childId, boolean isEditable) {
        super(itemView, context);

        mContext = context;
        this.adapter = adapter;
        mChildId = childId;
        mIsEditable = isEditable;
        initViews();
    }

    /**
     * Keeps the picked hour and minute but moves them to the row's day and zeroes the seconds, so
     * 14:30:45 picked on any day becomes 14:30:00 on crq.date. Milliseconds are not reset.
     */
    private Date correctDate(Date date, Date correctionInformation) {
        Calendar base = Calendar.getInstance(Config.locale);
        Calendar correction = Calendar.getInstance(Config.locale);
        base.setTime(date);
        correction.setTime(correctionInformation);
        base.set(Calendar.YEAR, correction.get(Calendar.YEAR));
        base.set(Calendar.DAY_OF_YEAR, correction.get(Calendar.DAY_OF_YEAR));
        base.set(Calendar.SECOND, 0);
        return base.getTime();
    }

    /**
     * Day and month are split onto two lines by replacing the space with a newline, so a value
     * like '05 Mar' shows as '05' over 'Mar'.
     */
    private String getDateViewValue(CareRequirements crq) {
        SimpleDateFormat fmt = new SimpleDateFormat("dd MMM");
        return fmt.format(crq.date).replaceAll(" ", "\n");
    }

    /**
     * Returns the full weekday name in the default locale with only its first letter upper-cased.
     */
    private String getDayOfTheWeekViewValue(CareRequirements crq) {
        SimpleDateFormat fmt2 = new SimpleDateFormat("EEEE");
        return fmt2.format(crq.date).substring(0, 1).toUpperCase() + fmt2.format(crq.date).substring(1);
    }

    /**
     * Missing open or close stamps count as 0, which is midnight, for the picker limits.
     */
    private int getHour(TimeStamp openTimeStamp) {
        if (openTimeStamp != null) {
            return openTimeStamp.getHour();
        } else {
            return 0;
        }
    }

    private int getMinute(TimeStamp openTimeStamp) {
        if (openTimeStamp != null) {
            return openTimeStamp.getMinute();
        } else {
            return 0;
        }
    }

    /**
     * Returns the cached opening hours for the child's institution; the crq argument is not used.
     * A null result makes initToFromTimeState skip all time setup.
     */
    private InstitutionOpeningHours getOpeningHours(CareRequirements crq) {
        Child child = Profile.getInstance().getChildById(mChildId);
        return AppCacheUtils.getInstance(mContext).getOpeningHours(child.InstitutionId);
    }

    private void initSpinnerListener(final CareRequirements crq) {
        // A one-element array lets the anonymous listener change this flag. The first callback
        // after attaching is ignored, and only later selections update the row.
        final boolean firstTrigger[] = {true};
        careRequirememntSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!firstTrigger[0]) {
                    // Any non-zero position means attendance: the times become visible, the
                    // current times are sent, and then the type is set to Require.
                    if (position != 0) {
                        timeContainer.setVisibility(View.VISIBLE);
                        updateCareDates(crq);
                        adapter.update(adapter.getItem(crq), CareRequirements.PeriodType.Require);
                    } else {
                        timeContainer.setVisibility(View.GONE);
                        adapter.update(adapter.getItem(crq), CareRequirements.PeriodType.Vacation);
                    }
                } else {
                    firstTrigger[0] = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initToFromTimeState(CareRequirements crq) {
        date.setText(getDateViewValue(crq));
        weekDay.setText(getDayOfTheWeekViewValue(crq));

        String defaultTo = mContext.getString(R.string.Til);
        String defaultFrom = mContext.getString(R.string.Fra);

        InstitutionOpeningHours businessHours = getOpeningHours(crq);

        date.setBackground(mContext.getResources().getDrawable(R.drawable.circle_date_open));
        separatorView.setVisibility(View.VISIBLE);

        // Without opening hours for the institution, the pickers and times are left as they were,
        // although the date background and separator have already been reset.
        if (businessHours != null) {
            // Closed days skip the picker limits; setupClosed hides their times.
            if (crq.holidayType != CareRequirements.PeriodType.Closed) {
                setupMaxMinTimes(crq, businessHours);
            }
            if (crq.holidayType == CareRequirements.PeriodType.NoReply) {
                setupNoReply(crq, businessHours, defaultTo, defaultFrom);
            } else if (crq.holidayType == CareRequirements.PeriodType.Require) {
                setupRequire(crq, businessHours, defaultTo, defaultFrom);
            } else if (crq.holidayType == CareRequirements.PeriodType.Closed) {
                setupClosed();
            } else {
                setupOther(crq, businessHours, defaultTo, defaultFrom);
            }
        }
    }

    /**
     * A new adapter is built on every bind; crq is not read, and init sets the selection
     * afterwards.
     */
    private void initTypeSpinner(final CareRequirements crq) {
        String[] array = mContext.getResources().getStringArray(R.array.holiday_period_type);
        typeAdapter = new ArrayAdapter<>(mContext, R.layout.single_line_spinner_item, array);
        careRequirememntSpinner.setAdapter(typeAdapter);
    }

    private void initViews() {
        date = ((TextView) itemView.findViewById(R.id.care_requirement_item_header));
        weekDay = ((TextView) itemView.findViewById(R.id.care_requirement_item_week_day));
        timeContainer = ((LinearLayout) itemView.findViewById(R.id.care_requirement_item_time_container));
        from = ((CustomTimePickerButton) itemView.findViewById(R.id.care_requirement_item_from));
        to = ((CustomTimePickerButton) itemView.findViewById(R.id.care_requirement_item_to));
        separatorView = itemView.findViewById(R.id.care_requirement_item_header_content_separator);
        careRequirememntSpinner = ((Spinner) itemView.findViewById(R.id.care_requirement_item_type));
    }

    /**
     * The pickers and the spinner are disabled together, so a read-only row shows its values but
     * accepts no input.
     */
    private void setViewsIsEditableStatus(boolean isEditable) {
        to.setPickerSelectable(isEditable);
        from.setPickerSelectable(isEditable);
        careRequirememntSpinner.setEnabled(isEditable);
    }

    /**
     * Closed days show only the date, on the closed circle background; the spinner, times and
     * separator are hidden.
     */
    private void setupClosed() {
        careRequirememntSpinner.setVisibility(View.GONE);
        timeContainer.setVisibility(View.GONE);
        separatorView.setVisibility(View.GONE);
        date.setBackground(mContext.getResources().getDrawable(R.drawable.circle_date_closed));
    }

    /**
     * Picked times are moved onto the row's date before being stored, and then both times go to
     * the adapter. The spinner listener is attached last.
     */
    private void setupEventChangeHanlders(CareRequirements crq) {
        to.setOnDateChangeListener((newCandidate, beforeCadidate) -> {
            crq.To = correctDate(newCandidate, crq.date);
            updateCareDates(crq);
        });
        from.setOnDateChangeListener((newCandidate, beforeCadidate) -> {
            crq.From = correctDate(newCandidate, crq.date);
            updateCareDates(crq);
        });
        initSpinnerListener(crq);
    }

    /**
     * Limits both pickers to the opening and closing time for this date's weekday; a day without
     * business hours leaves the limits unchanged.
     */
    private void setupMaxMinTimes(CareRequirements crq, InstitutionOpeningHours businessHours) {
        BusinessHours hours = businessHours.getBusinessHours(crq.getCalendar().get(Calendar.DAY_OF_WEEK));
        if (hours == null) {
            return;
        }
        to.setMinimumTime(getHour(hours.getOpen()), getMinute(hours.getOpen()));
        from.setMinimumTime(getHour(hours.getOpen()), getMinute(hours.getOpen()));
        to.setMaximumTime(getHour(hours.getClose()), getMinute(hours.getClose()));
        from.setMaximumTime(getHour(hours.getClose()), getMinute(hours.getClose()));
    }

    /**
     * NoReply keeps any saved time and otherwise falls back to the default. The result is clamped
     * to legal hours and written back into crq.
     */
    private void setupNoReply(CareRequirements crq, InstitutionOpeningHours businessHours, String defaultTo, String defaultFrom) {
        careRequirememntSpinner.setVisibility(View.VISIBLE);
        crq.To = businessHours.getLegalHoursWithinBusinessHours(crq.To != null ? crq.To : crq.DefaultTo, crq.date);
        crq.From = businessHours.getLegalHoursWithinBusinessHours(crq.From != null ? crq.From : crq.DefaultFrom, crq.date);
        to.init(defaultTo, crq.To, false);
        from.init(defaultFrom, crq.From, false);
    }

    /**
     * Used for Vacation: saved times are replaced by the defaults clamped to legal hours, so
     * switching back to attendance starts from the defaults.
     */
    private void setupOther(CareRequirements crq, InstitutionOpeningHours businessHours, String defaultTo, String defaultFrom) {
        careRequirememntSpinner.setVisibility(View.VISIBLE);
        crq.To = businessHours.getLegalHoursWithinBusinessHours(crq.DefaultTo, crq.date);
        crq.From = businessHours.getLegalHoursWithinBusinessHours(crq.DefaultFrom, crq.date);
        to.init(defaultTo, crq.To, false);
        from.init(defaultFrom, crq.From, false);
    }

    /**
     * Require clamps only the saved times, with no fallback to the defaults here.
     */
    private void setupRequire(CareRequirements crq, InstitutionOpeningHours businessHours, String defaultTo, String defaultFrom) {
        careRequirememntSpinner.setVisibility(View.VISIBLE);
        crq.To = businessHours.getLegalHoursWithinBusinessHours(crq.To, crq.date);
        crq.From = businessHours.getLegalHoursWithinBusinessHours(crq.From, crq.date);
        to.init(defaultTo, crq.To, false);
        from.init(defaultFrom, crq.From, false);
    }

    /**
     * Sends From and To for this row's item, each falling back to its default when unset.
     */
    private void updateCareDates(CareRequirements crq) {
        Date newFrom = crq.DefaultFrom != null ? crq.DefaultFrom : crq.From;
        Date newTo = crq.DefaultTo != null ? crq.DefaultTo : crq.To;
        newFrom = crq.From != null ? crq.From : crq.DefaultFrom;
        newTo = crq.To != null ? crq.To : crq.DefaultTo;
        adapter.update(adapter.getItem(crq), newFrom, newTo);
    }

    @Override
    public void init(ICareRequirementsItem item) {
        // Holders are recycled, so the previous row's listeners are removed before the views
        // change. Otherwise setSelection or picker init could report changes for the wrong day.
        careRequirememntSpinner.setOnItemSelectedListener(null);
        to.setOnDateChangeListener(null);
        from.setOnDateChangeListener(null);
        if (item == null) return;
        final CareRequirements crq = (CareRequirements) item;

        // Vacation hides the time pickers; every other type shows them until a setup method
        // changes that.
        timeContainer.setVisibility(crq.holidayType == CareRequirements.PeriodType.Vacation ? View.GONE : View.VISIBLE);

        initToFromTimeState(crq);
        initTypeSpinner(crq);

        // NoReply and Require both map to position 1 and everything else to 0; Closed rows get 0,
        // but their spinner is hidden.
        careRequirememntSpinner.setSelection(crq.holidayType == CareRequirements.PeriodType.NoReply || crq.holidayType == CareRequirements.PeriodType.Require ? 1 : 0);

        if (mIsEditable) {
            setupEventChangeHanlders(crq);
        }

        setViewsIsEditableStatus(mIsEditable);

    }
}
