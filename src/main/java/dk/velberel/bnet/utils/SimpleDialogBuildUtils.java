/*
 * Shows a date picker that opens on today's date, with its selectable range optionally limited by
 * the form field's max and min dates. Each bound is a string parsed by Utils.ParseJSONDate. An
 * empty string or a null parse result leaves that bound unset, and null metadata leaves both open.
 */
package dk.velberel.bnet.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;

import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputDateMeta;
import dk.velberel.bnet.fragments.nemplads.Utils;

import java.util.Calendar;
import java.util.Date;

public class SimpleDialogBuildUtils {
    public static void buildDatePickerDialog(Context context,
                                             DatePickerDialog.OnDateSetListener listener,
                                             FormFieldInputDateMeta metadata) {
        Calendar calObj = Calendar.getInstance();
        int      year   = calObj.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed through
        // unchanged.
        int      month  = calObj.get(Calendar.MONTH);
        int      day    = calObj.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog d = new DatePickerDialog(context, listener, year, month, day);
        if (metadata != null) {
            String dateMax = metadata.getDateMax();
            if (!TextUtils.isEmpty(dateMax)) {
                Date date = Utils.ParseJSONDate(dateMax);
                if (date != null) {
                    // The DatePicker limits take epoch milliseconds.
                    d.getDatePicker().setMaxDate(date.getTime());
                }
            }
            String dateMin = metadata.getDateMin();
            if (!TextUtils.isEmpty(dateMin)) {
                Date date = Utils.ParseJSONDate(dateMin);
                if (date != null) {
                    d.getDatePicker().setMinDate(date.getTime());
                }
            }
        }
        d.show();
    }
}
