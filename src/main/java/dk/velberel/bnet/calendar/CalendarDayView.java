/*
 * Single day cell for a calendar strip. It inflates its layout into itself and looks up the
 * weekday, date, dot and absence views once. setDate then fills the two texts from a Date using
 * the configured locale. The dot and absence icon are public so callers can toggle them directly,
 * and the number styling methods change only the date text view.
 */
package dk.velberel.bnet.calendar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarDayView extends LinearLayout {

    private final Context mContext;
    private TextView txtDay, txtDate;
    public View dotView;
    public ImageView imgAbsence;
    private Date dateContent;

    public CalendarDayView(final Context context) {
        super(context);
        mContext = context;
        inflate(context, R.layout.feed_meta_day_item, this);
        initFields();
    }

    private void initFields() {
        txtDay = (TextView) findViewById(R.id.feed_meta_day_letter);
        txtDate = (TextView) findViewById(R.id.feed_meta_day_number);
        dotView = findViewById(R.id.feed_meta_day_dotholder);
        imgAbsence = findViewById(R.id.feed_meta_day_absence_icon_holder);
    }

    public Date getDate() {
        return dateContent;
    }

    public void setDate(Date now) {
        // The passed Date object is stored, so getDate returns that same instance.
        dateContent = now;

        SimpleDateFormat dateFormat = new SimpleDateFormat("E", mContext.getResources().getConfiguration().locale);
        // Takes the first character of the locale's abbreviated weekday and upper-cases it, e.g.
        // "Mon" shows as "M".
        txtDay.setText(dateFormat.format(now).substring(0, 1).toUpperCase());

        // Two-digit day of month, so the 5th shows as "05".
        dateFormat = new SimpleDateFormat("dd", mContext.getResources().getConfiguration().locale);
        txtDate.setText(dateFormat.format(now));
    }

    public void setNumberBackground(int imageResource) {
        txtDate.setBackgroundResource(imageResource);
    }

    public void setNumberTextColor(int color) {
        txtDate.setTextColor(color);
    }

    public void setNumberBackground(Drawable background) {
        txtDate.setBackground(background);
    }
}
