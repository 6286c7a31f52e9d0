/*
 * Builds its child views in code from both constructors: a back label with an icon at the start, a
 * forward label at the end, and a header centred in the parent. Back and forward clicks go to a
 * single ToolbarListener that can be set or replaced at any time; until one is set, the clicks do
 * nothing. The header and forward labels start empty and are filled through setHeaderText and
 * setForwardText.
 */
package dk.velberel.bnet.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

/**
 * The toolbar of the survey pages: a back button, a header ("question x of y") and a
 * forward button whose text the page sets ("next", "start", "submit").
 * Its views are built here, so layouts include it by its class name alone.
 */
public class CustomNavigationToolbar extends RelativeLayout {

    public interface ToolbarListener {
        void backClick();

        void forwardClick();
    }

    private TextView headerText;
    private TextView forwardText;
    private ToolbarListener toolbarListener;

    public CustomNavigationToolbar(Context context) {
        super(context);
        initViews(context);
    }

    public CustomNavigationToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // 12dp converted to pixels; e.g. at density 2 the padding is 24 px and the back icon sits
        // 12 px from its text.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        TextView back = new TextView(context);
        back.setText(R.string.navigation_back);
        back.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.back_black, 0, 0, 0);
        back.setCompoundDrawablePadding(padding / 2);
        back.setGravity(Gravity.CENTER_VERTICAL);
        back.setPadding(padding, padding, padding, padding);
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParams.addRule(ALIGN_PARENT_START);
        backParams.addRule(CENTER_VERTICAL);
        // The listener field is read when the click happens, so a listener set after construction
        // takes effect.
        back.setOnClickListener(v -> {
            if (toolbarListener != null) {
                toolbarListener.backClick();
            }
        });
        addView(back, backParams);

        forwardText = new TextView(context);
        forwardText.setPadding(padding, padding, padding, padding);
        LayoutParams forwardParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        forwardParams.addRule(ALIGN_PARENT_END);
        forwardParams.addRule(CENTER_VERTICAL);
        forwardText.setOnClickListener(v -> {
            if (toolbarListener != null) {
                toolbarListener.forwardClick();
            }
        });
        addView(forwardText, forwardParams);

        // The header is centred on the whole toolbar, not between the side views, and because it
        // is added last it draws above them.
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        LayoutParams headerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headerParams.addRule(CENTER_IN_PARENT);
        addView(headerText, headerParams);
    }

    public void setHeaderText(String text) {
        headerText.setText(text);
    }

    public void setForwardText(String text) {
        forwardText.setText(text);
    }

    public void setToolbarListener(ToolbarListener listener) {
        this.toolbarListener = listener;
    }
}
