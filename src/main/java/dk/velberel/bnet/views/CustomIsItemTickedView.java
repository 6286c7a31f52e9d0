/*
 * A title next to a checkbox. initViews runs in each constructor right after inflating, so init
 * and setChecked can be called immediately. The title and the checked state are set independently.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class CustomIsItemTickedView extends RelativeLayout {

    private TextView titleTextView;

    private CheckBox checkBoxView;


    public CustomIsItemTickedView(Context context) {
        super(context);
        inflate(context, R.layout.custom_is_item_ticked_layout, this);
        initViews();
    }

    public CustomIsItemTickedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.custom_is_item_ticked_layout, this);
        initViews();
    }

    /**
     * Public, so a caller can repeat the lookup; it only finds views once the layout has been
     * inflated.
     */
    public void initViews(){
        titleTextView = findViewById(R.id.textview_item_title);
        checkBoxView = findViewById(R.id.checkbox_custom_view);
    }

    public void init(String title) {
        titleTextView.setText(title);
    }
    public void setChecked(boolean isChecked) {
        checkBoxView.setChecked(isChecked);
    }
}
