/*
 * A button that shows a label and a formatted date, opens a DatePickerDialog when tapped, and
 * rejects picked days on which the institution has no business hours. The label and hint views are
 * looked up in onFinishInflate, so they are null until that runs. init sets the label, stores the
 * date and installs the click listener. A picked date passes from the dialog callback through
 * isDayAllowed into setDate, which updates the hint and notifies the listener.
 */
package dk.velberel.bnet.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class CustomDatePickerButton extends RelativeLayout {

    private TextView text;
    private TextView hint;

    private Date date;

    /**
     * These are epoch milliseconds handed to DatePicker. 0 means no bound, so neither limit is
     * applied until a setter stores a non-zero value.
     */
    private long minDate = 0;
    private long maxDate = 0;

    private InstitutionOpeningHours mInstitutionOpeningHours;
    private OnDateChangeListener mListener;

    public interface OnDateChangeListener{
        void dateChanged(Date date);
    }

    public void setOnDateChangeListener(OnDateChangeListener mListener) {
        this.mListener = mListener;
    }

    public CustomDatePickerButton(Context context) {
        super(context);
        inflate(context, R.layout.button_selector, this);
    }

    public CustomDatePickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.button_selector, this);
    }

    /**
     * The Calendar starts at the current moment, and only year, month and day are replaced, so the
     * time of day stays at when the dialog returned. monthOfYear is 0-based, which matches
     * Calendar.MONTH.
     */
    public DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar myCalendar = Calendar.getInstance(Config.locale);
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            if(!isDayAllowed(myCalendar)){
                Toast.makeText(getContext(), getResources().getString(R.string.datepicker_dialog_error_invalid_date), Toast.LENGTH_LONG).show();
            }
            else{
                setDate(myCalendar.getTime());
            }
        }
    };

    /**
     * With no opening hours set, every day is allowed. Otherwise a day is allowed only when
     * getBusinessHours returns non-null for its Calendar.DAY_OF_WEEK value (1 is Sunday, 7 is
     * Saturday).
     */
    private boolean isDayAllowed(Calendar myCalendar){
        if(mInstitutionOpeningHours==null){
            return true;
        }

        return !(mInstitutionOpeningHours.getBusinessHours(myCalendar.get(Calendar.DAY_OF_WEEK)) == null);
    }

    /**
     * Each call replaces the previous click listener. The dialog opens on the stored date, so date
     * must be non-null when the button is tapped; Calendar.setTime dereferences it.
     */
    private void setOnClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar myCalendar = Calendar.getInstance(Config.locale);
                myCalendar.setTime(getDate());
                DatePickerDialog dialog = new DatePickerDialog(getContext(), datePicker, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                // The dialog is passed as its own click listener, so pressing the negative button
                // lets DatePickerDialog cancel itself.
                dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getContext().getString(R.string.datepicker_dialog_cancel), dialog);
                if(minDate != 0) {
                    dialog.getDatePicker().setMinDate(minDate);
                }
                if(maxDate != 0){
                    dialog.getDatePicker().setMaxDate(maxDate);
                }
                dialog.show();
            }
        });
    }

    /**
     * Builds a new Calendar on each call from the stored date, which must be non-null.
     */
    public Calendar getCalendar(){
        Calendar myCalendar = Calendar.getInstance(Config.locale);
        myCalendar.setTime(date);
        return myCalendar;
    }

    public Date getDate() {
        return date;
    }

    public void init(String buttonText, Date currentDate) {
        text.setText(buttonText);
        setDate(currentDate);
        setOnClickListener();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        text = (TextView) findViewById(R.id.button_text);
        hint = (TextView) findViewById(R.id.button_hint);
    }

    /**
     * The hint shows weekday and day-month in the app locale, for example "Monday (05. March)".
     * The listener runs after the hint is updated, including the first time init calls this.
     */
    public void setDate(Date date) {
        this.date = date;
        setHint(DateUtil.getFormattedDateStringFromDate("EEEE (dd. MMMM)", LocaleUtils.getAppLocale(), date));
        if(mListener != null){
            mListener.dateChanged(date);
        }
    }

    public void setHint(String hint) {
        this.hint.setText(hint);
    }

    public void setMaxDate(long maxDate){
        this.maxDate = maxDate;
    }

    public void setMinDate(long minDate){
        this.minDate = minDate;
    }

    public void setOpeningHours(InstitutionOpeningHours institutionOpeningHours) {
        this.mInstitutionOpeningHours = institutionOpeningHours;
    }


    public void setText(String newText) {
        text.setText(newText);
    }

    /**
     * Unlike the other init, this overload does not store currentDate. getDate and getCalendar
     * keep the earlier value, and the hint is formatted with Config.locale instead of the app
     * locale.
     */
    public void init(String buttonText, Date currentDate, String hintString) {
        text.setText(buttonText);
        this.setHint(hintString + "(" + DateUtil.getFormattedDateStringFromDate("dd. MMMM",Config.locale,currentDate) + ")");

        if(mListener != null){
            mListener.dateChanged(currentDate);
        }

        setOnClickListener();
    }
}
