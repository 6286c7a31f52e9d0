/*
 * A text view that draws an oval filled with R.color.main behind white, centred text, and shows a
 * date as its day of the month over its short month name; every constructor runs the same init, so
 * the view looks the same whether it is built in code or from a layout.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import dk.velberel.bnet.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date shown as its day of the month over the month's short name, in a circle of the app's colour.
 */
public class RoundedDate extends AppCompatTextView {

    public RoundedDate(Context context) {
        super(context);
        init();
    }

    public RoundedDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedDate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // The oval fills the view's bounds, so it is a circle only when the view is square.
        circle.setColor(ContextCompat.getColor(getContext(), R.color.main));
        setBackground(circle);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void setDate(Date date) {
        // The pattern puts a line break between day and month: 5 March shows "5" above "Mar" in an
        // English default locale, since month names follow the device's default locale.
        setText(new SimpleDateFormat("d\nMMM").format(date));
    }
}
