/*
 * Dialog button handler that opens the system settings page for this app. It builds an
 * ACTION_APPLICATION_DETAILS_SETTINGS intent addressed by a package URI and starts it from the
 * stored activity.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import dk.velberel.bnet.activities.BNetActivity;

import java.util.Objects;

public final class OpenAppSettingsListener implements DialogInterface.OnClickListener {
    public final BNetActivity activity;

    @Override
    public final void onClick(DialogInterface di, int i) {
        Activity activity = this.activity;
        // Throws NullPointerException before any intent is built if no activity was supplied.
        Objects.requireNonNull(activity);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Yields a URI of the form package:<package name>; the null fragment adds no '#' part.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public OpenAppSettingsListener(BNetActivity activity) {
        this.activity = activity;
    }
}
