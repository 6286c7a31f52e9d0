/*
 * A NumberPicker that shows a string array as its wheel entries. Index i of the array is value i.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class CustomStringWheelPicker extends NumberPicker {

    public CustomStringWheelPicker(Context context) {
        super(context);
    }

    public CustomStringWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Three strings, for example, give the range 0..2. An empty array gives a maximum of -1, which
     * NumberPicker rejects. Blocking descendant focus keeps the picker's inner text field from
     * taking focus.
     */
    public void init (String [] stringArray){
        setMinValue(0);
        setMaxValue(stringArray.length - 1);
        setDisplayedValues(stringArray);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * position is an index into the array passed to init.
     */
    public void setSelectedItem(int position){
        setValue(position);
    }
}
