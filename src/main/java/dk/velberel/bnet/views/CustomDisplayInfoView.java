/*
 * A two-text info row with a title and an info value. Both constructors inflate the layout and
 * look up the text views at once, so init can be called right after construction. The text views
 * are public fields, so callers can also change them directly.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class CustomDisplayInfoView extends RelativeLayout {

    public TextView titleTextView;
    public TextView infoTextView;

    public CustomDisplayInfoView(Context context) {
        super(context);
        inflate(context, R.layout.custom_display_info_layout, this);
        initViews();
    }

    public CustomDisplayInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.custom_display_info_layout, this);
        initViews();
    }

    private void initViews() {
        titleTextView = findViewById(R.id.textview_item_title);
        infoTextView = findViewById(R.id.textview_item_info);
    }

    public void init(String title, String info) {
        titleTextView.setText(title);
        infoTextView.setText(info);
    }

}
