/*
 * Shows a tappable filter chip whose label and icon come from the BaseFilterButton XML attributes
 * and whose overlay layer marks the on/off state. The constructor reads the attributes, inflates
 * the filter_button layout into itself and binds the child views. It then sets toggled to true.
 * Each click flips toggled and updates the overlay, and setToggle does the same from code. The
 * overlay keeps its layout-defined visibility until the first click or setToggle call.
 */
package dk.velberel.bnet.calendar.filter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.models.CalendarItemType;

public class BaseFilterButton extends LinearLayout {

    private TextView textView;
    private ImageView imageView;
    private LinearLayout overlay;

    private String text;
    private Drawable icon;
    private boolean toggled;

    /**
     * Public and never assigned inside this class.
     */
    public CalendarItemType type;

    private void handleAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BaseFilterButton, 0, 0);

        try {
            this.text = ta.getString(R.styleable.BaseFilterButton_filterText);
            this.icon = ta.getDrawable(R.styleable.BaseFilterButton_filterIcon);
        } finally {
            // Recycling in finally releases the TypedArray even if a lookup throws.
            ta.recycle();
        }
    }

    private void handleToggleGrapichs() {
        if(overlay != null){
            // Toggled hides the overlay and untoggled shows it; the null check covers a layout
            // without the overlay id.
            overlay.setVisibility(this.toggled ? GONE : VISIBLE);
        }
    }


    public BaseFilterButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before setupFilterButton, because it pushes text and icon into
        // the inflated views.
        handleAttributes(context, attrs);
        inflate(context, R.layout.filter_button, this);
        setupFilterButton(context);
        this.toggled = true;

    }

    private void setupFilterButton(Context context) {
        this.textView = (TextView)this.findViewById(R.id.filter_button_text);
        this.imageView = (ImageView)this.findViewById(R.id.filter_button_image);
        this.overlay = (LinearLayout)this.findViewById(R.id.filter_button_overlay);

        this.textView.setText(this.text);
        this.imageView.setImageDrawable(this.icon);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFilterButton.this.toggled = !BaseFilterButton.this.toggled;
                BaseFilterButton.this.handleToggleGrapichs();
            }
        });
    }

    public boolean isToggled() {
        return toggled;
    }

    public void setToggle(boolean toggle) {
        this.toggled = toggle;
        this.handleToggleGrapichs();
    }
}
