/*
 * Linear layout that inflates the badge layout into itself and forwards text to the badge's text
 * view. Both constructors inflate before initViews, because the text view can only be found once
 * the layout is attached.
 */
package dk.velberel.bnet.badges;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import dk.velberel.bnet.R;

public class CustomBadgeView extends LinearLayout {

    private TextView mBadgeTextView;

    public CustomBadgeView(Context context) {
        super(context);
        inflate(context, R.layout.badge_layout, this);
        initViews();
    }

    public CustomBadgeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.badge_layout, this);
        initViews();
    }

    private void initViews() {
        // The text view is looked up once and cached for setText.
        mBadgeTextView = findViewById(R.id.messages_badge);
    }

    public void setText(String text){
        mBadgeTextView.setText(text);
    }
}
