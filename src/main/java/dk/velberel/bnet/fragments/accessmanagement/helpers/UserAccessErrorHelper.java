package dk.velberel.bnet.fragments.accessmanagement.helpers;

import android.content.Context;
import android.widget.Toast;

import dk.velberel.bnet.R;

/**
 * This class handles all the errors from accessmanagement.
 */
public class UserAccessErrorHelper {
    /**
     * Handles errors from the server.
     * @param statusCode The errorCode
     * @param context The context
     */
    public static void handleErrorMessages(int statusCode, Context context) {
        // Codes not listed here show no toast at all. 500, 403 and 417 all show the same general
        // error message.
        switch(statusCode) {
            case 500:
                // Results in "General error" toast
                resetFormWithError(context.getString(R.string.general_error), context);
                break;
            case 403:
                // Results in "General error" toast
                resetFormWithError(context.getString(R.string.general_error), context);
                break;
            case 406:
                // Results in "password not up to standard" toast
                resetFormWithError(context.getString(R.string.more_menu_user_administration_alert_password_not_up_to_standard_message), context);
                break;
            case 417:
                // Results in "General error" toast
                resetFormWithError(context.getString(R.string.general_error), context);
                break;
            case 409:
                // Results in "Username already exists" toast
                resetFormWithError(context.getString(R.string.more_menu_user_administration_alert_username_exist_message), context);
                break;
            case 412:
                // Results in "Login already exists" toast
                resetFormWithError(context.getString(R.string.more_menu_user_administration_alert_login_already_exist_message), context);
                break;
        }
    }

    /**
     * Resets the form and shows a toast with given error message.
     * @param errorMessage The message to show
     * @param context The context
     */
    private static void resetFormWithError(String errorMessage, Context context) {
        // Only a long toast is shown here; no form fields are touched.
        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
    }
}
