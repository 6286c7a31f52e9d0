package dk.velberel.bnet.utils;

import android.app.Activity;
import android.app.AlertDialog;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.Permission.PermissionManager;

public class PermissionsUtils {

    /**
     * Asks for the permission when it is missing, after explaining why with the message when
     * the user has declined before.
     *
     * @return whether the permission is granted already
     */
    public static boolean requestPermission(final Activity activity, final String permission, String message) {
        if (ViewUtils.hasPermission(activity, permission)) {
            return true;
        }
        // The explanation shows only after an earlier refusal. Its OK button asks again and Cancel
        // asks nothing.
        if (PermissionManager.shouldShowRatinalForPermission(activity, permission)) {
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(R.string.generic_button_text_ok, (dialog, which) -> ViewUtils.askForPermission(activity, permission))
                    .setNegativeButton(R.string.action_cancel, null)
                    .show();
        } else {
            ViewUtils.askForPermission(activity, permission);
        }
        // This is false even when a request was just made. The answer arrives later in the
        // permission result, with PERMISSION_REQUEST_CODE.
        return false;
    }
}
