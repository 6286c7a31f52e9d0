/*
 * Builds an AlertDialog whose body is a string wheel picker inflated from a layout. Both
 * constructors inflate it, fill the wheel with a fixed three-entry array and attach it with
 * setView, so callers only add buttons and show the dialog.
 */
package dk.velberel.bnet.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.views.CustomStringWheelPicker;

public class CustomWheelPickerDialog extends AlertDialog.Builder {
    private View mMainView;

    public CustomWheelPickerDialog(@NonNull Context context) {
        super(context);

        initViews();
    }

    public CustomWheelPickerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        initViews();
    }

    private void initViews() {
        mMainView = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_custom_wheel_picker, null);

        CustomStringWheelPicker wheelPicker = mMainView.findViewById(R.id.wheelpicker_dialog_custom_picker);
        String[] poster = new String[] {"Andrew", "Jooohn", "Puuuuulio"};

        // The wheel is filled here during construction, before any caller can reach the builder.
        wheelPicker.init(poster);

        setView(mMainView);
    }


}
