/*
 * Opens the forgotten-password dialog from the SMS login screen, passing the activity and the text
 * currently in its username field.
 */
package app.ui.listeners.login;

import android.view.View;

import dk.velberel.bnet.activities.login.LoginBaseActivity;
import dk.velberel.bnet.activities.login.SmsLoginActivity;

public final class ForgotPasswordClickListener implements View.OnClickListener {
    public final SmsLoginActivity activity;

    @Override
    public final void onClick(View view) {
        LoginBaseActivity activity = this.activity;
        // The username is read at click time, so the dialog gets whatever was typed last,
        // including an empty string.
        activity.forgotPasswordDialog.showForgottenPasswordDialog(activity, activity.mUserView.getText().toString());
    }

    public ForgotPasswordClickListener(SmsLoginActivity activity) {
        this.activity = activity;
    }
}
