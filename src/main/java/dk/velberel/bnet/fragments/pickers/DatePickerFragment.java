/*
 * Shows a date-selection dialog preset from fragment arguments, or from today's date where those
 * are absent, and reports the chosen date through a listener set with setCallback. onCreateDialog
 * reads the optional keys Day, Month, Year, Message, ConfirmText and CancelText. It builds a
 * DatePickerDialog without a listener of its own and installs its own positive button, which reads
 * the picker and forwards year, month and day to the stored callback.
 */
package dk.velberel.bnet.fragments.pickers;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import dk.velberel.bnet.R;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    /**
     * Set by setCallback; while it is null, confirming just closes the dialog without reporting a
     * date.
     */
    private DatePickerDialog.OnDateSetListener callback;

    public DatePickerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme id 0 keeps the default dialog theme for the normal style.
        setStyle(STYLE_NORMAL, 0);
    }

    @SuppressLint("NewApi")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar months are zero-based (January is 0), as DatePickerDialog expects, so a "Month"
        // argument must be zero-based too.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);

        String message = null;
        String confirmText = getString(R.string.generic_button_text_ok);
        String cancelText = getString(R.string.Aflys);

        if (getArguments() != null) {
            if (getArguments().containsKey("Day")) {
                day = getArguments().getInt("Day");
            }
            if (getArguments().containsKey("Month")) {
                month = getArguments().getInt("Month");
            }
            if (getArguments().containsKey("Year")) {
                year = getArguments().getInt("Year");
            }
            if (getArguments().containsKey("Message")) {
                message = getArguments().getString("Message");
            }
            if (getArguments().containsKey("ConfirmText")) {
                confirmText = getArguments().getString("ConfirmText");
            }
            if (getArguments().containsKey("CancelText")) {
                cancelText = getArguments().getString("CancelText");
            }
        }

        // The listener is null because the positive button below replaces the default one, and the
        // date is read from the picker when that button is clicked.
        final DatePickerDialog dialog = new DatePickerDialog(getActivity(), null, year, month, day);

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface iDialog, int which) {
                if (callback != null) {
                    // Values are read at click time, so the callback gets whatever the user last
                    // set, not the initial year, month and day.
                    DatePicker datePicker = dialog.getDatePicker();
                    callback.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface iDialog, int which) {
                iDialog.dismiss();
            }
        });

        if (message != null) {
            dialog.setMessage(message);
        }

        DatePicker picker = dialog.getDatePicker();
        // Hides the calendar view so the picker shows only its date fields.
        picker.setCalendarViewShown(false);

        return dialog;
    }

    public void setCallback(DatePickerDialog.OnDateSetListener callback){
        this.callback = callback;
    }

}
