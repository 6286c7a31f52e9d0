/*
 * Stand-in for co.ceryle:RadioRealButton (not served by any registry): a row of
 * RadioRealButtons of which one is selected; a click selects the button and reports its
 * position. Only the members BNet's CalendarHubActivity calls.
 */
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RadioRealButtonGroup extends LinearLayout {

    public interface OnClickedButtonListener {
        void onClickedButton(RadioRealButton button, int position);
    }

    private OnClickedButtonListener listener;
    private int position = -1;

    public RadioRealButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RadioRealButton) {
            child.setOnClickListener(clicked -> {
                int index = indexOfChild(clicked);
                setPosition(index);
                if (listener != null) {
                    listener.onClickedButton((RadioRealButton) clicked, index);
                }
            });
        }
    }

    public void setPosition(int position) {
        this.position = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public int getPosition() {
        return position;
    }

    public void setOnClickedButtonListener(OnClickedButtonListener listener) {
        this.listener = listener;
    }
}
