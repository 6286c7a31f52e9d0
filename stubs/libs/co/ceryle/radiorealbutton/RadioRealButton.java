/*
 * Stand-in for co.ceryle:RadioRealButton (not served by any registry): one button of a
 * RadioRealButtonGroup, with only what BNet's CalendarHubActivity uses.
 */
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class RadioRealButton extends Button {

    public RadioRealButton(Context context) {
        super(context);
    }

    public RadioRealButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
