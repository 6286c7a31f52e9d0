/*
 * Shows a one-button alert that tells the user a new PIN code. showNewPinCodeDialog first inflates
 * the layout, then initViews binds the two text views, the message is filled in, and initDialog
 * builds an AlertDialog around the inflated view. That order matters because initViews and
 * initDialog both read mDialogView, which is only set at the start of showNewPinCodeDialog. The
 * dialog is created and shown directly with the given context rather than through the fragment's
 * own dialog handling.
 */
package dk.velberel.bnet.pincode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import dk.velberel.bnet.R;

import java.util.Objects;

public class NewPinCodeDialog extends DialogFragment {

    public Context mContext;
    private View mDialogView;
    private TextView mMainMessageBody;
    private TextView acceptButton;

    public void showNewPinCodeDialog(Context context, String pinCode) {
        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        mDialogView = inflater.inflate(R.layout.new_pin_code_dialog_layout, null);

        initViews();

        // The string resource is a format pattern, and the pin code is substituted into it as a
        // string.
        String mainMessage = String.format(mContext.getResources().getString(R.string.settings_checkin_pincode_section_generated_alert_message), pinCode);
        mMainMessageBody.setText(mainMessage);

        final AlertDialog alertDialog = initDialog();
        // The transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        alertDialog.show();

        // The accept button only dismisses the dialog. Attaching the listener after show() still
        // works because the button already exists from inflation.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        acceptButton.setEnabled(true);

    }

    private AlertDialog initDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(mDialogView);

        return alertDialogBuilder.create();
    }

    private void initViews() {

        acceptButton = (TextView) mDialogView.findViewById(R.id.new_pin_code_accept_button);
        mMainMessageBody = (TextView) mDialogView.findViewById(R.id.new_pin_code_alert_message);

    }
}
