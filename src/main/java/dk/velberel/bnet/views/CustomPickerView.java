/*
 * A bare RelativeLayout subclass with only a Context constructor, so LayoutInflater cannot build
 * it from XML.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.widget.RelativeLayout;

public class CustomPickerView extends RelativeLayout {

    public CustomPickerView(Context context) {
        super(context);
    }
}
