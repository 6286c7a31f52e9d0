/*
 * Builds and immediately shows modal alert dialogs through static companion functions, which
 * @JvmStatic also exposes to Java callers as plain static methods. Each function creates a builder
 * from the passed Context, sets a title and message, attaches its buttons and shows the dialog,
 * keeping no state between calls. Six of the eight dialogs have a single neutral button with an
 * empty handler, so tapping it only closes the dialog. The background-location advice opens the
 * app's system settings page instead, and the prominent disclaimer reports acceptance to a
 * listener supplied by the caller.
 */
package dk.velberel.bnet.utils.Alert

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import dk.velberel.bnet.Interfaces.OnBackgroundLocationProminentDisclaimerUserAction
import dk.velberel.bnet.R
import dk.velberel.bnet.utils.TranslationManager

class AlertManager {

    /**
     * Maps named failures to numeric codes for the ErrorCode overload of showErrorCode, so
     * NO_FORM_RETURNED_ON_UPDATE reaches the user as 505.
     */
    enum class ErrorCode(val code:Int) {
        NO_FORM_RETURNED_ON_UPDATE(505)
    }

    companion object{
        @JvmStatic fun showCheckinRepportContactEmployees(titleKey:String, descriotionKey:String, context: Context){
            // Unlike the other alerts, which read fixed string resources, title and message here
            // come from keys resolved through TranslationManager with the same context.
            val title = TranslationManager.getLokalisedString(
                titleKey,
                context
            )
            val description = TranslationManager.getLokalisedString(
                descriotionKey,
                context
            )

            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)
            builder.setMessage(description)

            // The handler is empty, so pressing the button only closes the dialog.
            builder.setNeutralButton(context.getString(R.string.checkin_failed_report_on_child_alert_ok)) { dialog, which ->


            }
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }

        @JvmStatic fun showErrorCode(context:Context, code:String) {
            // The fail_with_errorcode resource acts as a format pattern, with code as its single
            // argument.
            val msg = String.format(context.getString(R.string.fail_with_errorcode), code)
            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.Fejl_i_API))
            builder.setMessage(msg)
            builder.setNeutralButton(context.getString(R.string.generic_button_text_ok)) { dialog, which ->
                //do nothing
            }
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }

        /**
         * Shows a fixed message with no details about which fields are missing.
         */
        @JvmStatic fun showGenericFormPleaseCompleteAllRequiredFields(context:Context){
            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.generic_form_submit_alert_missing_required_fields_title))
            builder.setMessage(context.getString(R.string.generic_form_submit_alert_missing_required_fields_message))
            builder.setNeutralButton(context.getString(R.string.generic_form_submit_alert_missing_required_fields_action_ok)) { dialog, which ->

            }
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }

        @JvmStatic fun showNoAccessToThisFeature(context:Context){
            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.child_permissions_view_alert_no_access_title))
            builder.setMessage(context.getString(R.string.child_permissions_view_alert_no_access_message))
            builder.setNeutralButton(context.getString(R.string.generic_button_text_ok)) { dialog, which ->
            }
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }

        @JvmStatic fun showNoSupportForFile(context: Context){
            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.portfolio_pdf_no_support_alert_title))
            builder.setMessage(context.getString(R.string.portfolio_pdf_no_support_alert_message))
            builder.setNeutralButton(context.getString(R.string.portfolio_pdf_no_support_alert_button)) { dialog, which ->
            }
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }

        @JvmStatic fun showPermissionAdviceBackgroundLocation(context: Context){
            val alertTitle = context.getString(R.string.permission_disabled_alert_title)
            val alertMessage = context.getString(R.string.android_region_monitoring_background_permission_missing)
            val settingsLabel = context.getString(R.string.permission_disabled_alert_confirm)
            val cancelLabel = context.getString(R.string.permission_disabled_alert_cancel)

            // Uses the AppCompat builder rather than the platform AlertDialog used elsewhere, and
            // its chained show() creates and displays the dialog in one step.
            androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle(alertTitle)
                .setMessage(alertMessage)
                .setPositiveButton(settingsLabel) { _, _ ->
                    //openSettingsForApp
                    val intent = Intent()
                    // This action opens the system details screen for one app, which the data URI
                    // names.
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // The "package" scheme with this app's own package name points the settings
                    // screen at this app rather than at another one.
                    val uri = Uri.fromParts("package", context.packageName, null)
                    intent.data = uri
                    context.startActivity(intent)
                }
                .setNegativeButton(cancelLabel) { dialog, _ -> dialog.dismiss() }
                .show()
        }

        @JvmStatic fun showProminentDisclaimerForBackgroundLocation(context: Context, onUserAction:OnBackgroundLocationProminentDisclaimerUserAction){
            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.android_background_location_prominent_disclaimer_title))
            builder.setMessage(context.getString(R.string.android_background_location_prominent_disclaimer_message))
            // Only the accept button calls the listener, so closing the dialog another way leaves
            // onUserAction uncalled.
            builder.setNeutralButton(context.getString(R.string.android_background_location_prominent_disclaimer_btn_accept)) { dialog, which ->
                onUserAction.disclaimerAccepted()
            }
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }

        /**
         * Overload of the String version that takes a predefined ErrorCode and shows the same
         * dialog.
         */
        @JvmStatic fun showErrorCode(context:Context, codeType:ErrorCode) {
            // The enum's Int code, such as 505, is the argument passed to the same pattern as in
            // the String overload.
            val msg = String.format(context.getString(R.string.fail_with_errorcode), codeType.code)
            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.Fejl_i_API))
            builder.setMessage(msg)
            builder.setNeutralButton(context.getString(R.string.generic_button_text_ok)) { dialog, which ->
                //do nothing
            }
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }

    }
}
