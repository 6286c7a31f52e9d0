/*
 * On click, calls loginUsernamePassword on SmsLoginActivity with its current username and password
 * text and Boolean.TRUE as the third argument.
 */
package app.ui.listeners.login;

import android.view.View;

import dk.velberel.bnet.activities.login.SmsLoginActivity;

public final class SmsLoginClickListener implements View.OnClickListener {
    public final SmsLoginActivity activity;

    @Override
    public final void onClick(View view) {
        SmsLoginActivity activity = this.activity;
        // Fields are read at click time, without trimming or checking for empty input.
        activity.loginUsernamePassword(activity.mUserView.getText().toString(), activity.mPasswordView.getText().toString(), Boolean.TRUE);
    }

    public SmsLoginClickListener(SmsLoginActivity activity) {
        this.activity = activity;
    }
}
