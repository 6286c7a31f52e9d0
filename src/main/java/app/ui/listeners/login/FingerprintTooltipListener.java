/*
 * Shows a long toast with the fingerprint-login tooltip text when the linked view is clicked. The
 * SmsLoginActivity serves both as the toast context and as the source of the string resource.
 */
package app.ui.listeners.login;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.login.SmsLoginActivity;

public final class FingerprintTooltipListener implements View.OnClickListener {
    public final SmsLoginActivity activity;

    @Override
    public final void onClick(View view) {
        Activity activity = this.activity;
        // LENGTH_LONG gives the user more time to read the tooltip than a short toast would.
        Toast.makeText(activity, activity.getString(R.string.login_fingerprint_tooltip_user_allowed), Toast.LENGTH_LONG).show();
    }

    public FingerprintTooltipListener(SmsLoginActivity activity) {
        this.activity = activity;
    }
}
