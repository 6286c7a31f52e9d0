/*
 * Builds and shows the login screen's dialogs: two-factor code entry, fingerprint activation and
 * removal, password recovery, credential entry, NemId biometric help, a biometric lockout prompt
 * and a two-option user choice list. Each build method reads its texts from the stored context and
 * reports the user's answer to the stored ILoginDialogCallback, so setContext and
 * setDialogInterfaceCallback must be called before any build method, or the lateinit fields throw.
 * The credentials dialog is handed this manager as its OnGetContainerModelListener, and
 * onContainerModelGet copies the reported username and password into credentialsModel. The
 * credentials dialog's accept button then passes that model to createUserCredentials.
 */
package dk.velberel.bnet.views.dialogbuilders

import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.widget.LinearLayout
import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel
import dk.velberel.bnet.models.login.ActivationType
import dk.velberel.bnet.utils.ViewUtils
import dk.velberel.bnet.views.dialogs.CustomCredentialsDialogBuilder
import dk.velberel.bnet.views.dialogs.CustomInputDialogBuilder
import dk.velberel.bnet.views.dialogs.CustomMultipleChoiceDialog
import dk.velberel.bnet.views.dialogs.DialogItemModel

class LoginDialogBuilderManager : OnGetContainerModelListener {

    /**
     * Filled only through onContainerModelGet and keeps the last reported values between dialogs;
     * it starts as a fresh CredentialsModel.
     */
    private val credentialsModel: CredentialsModel = CredentialsModel()
    private lateinit var context: Context
    private lateinit var loginDialogCallback: ILoginDialogCallback
    /**
     * Assigned only by buildUserChoiceDialog, so code that dismisses it must first check
     * isInitialized, because the credentials dialog can be opened without a choice dialog.
     */
    private lateinit var userChoiceDialog: CustomMultipleChoiceDialog

    /**
     * The Email type swaps in the email body text, and any other value, null included, keeps the
     * SMS text. The dialog is already shown when the builder is returned; the approve button sends
     * the numeric input to sendChallengeAnswer and then closes.
     */
    fun buildChallengeDialog(avtivationType: ActivationType.TwoFactorType?): CustomInputDialogBuilder {
        val alertTitle = context.getString(R.string.login_twofactor_smsvalidation_alert_title)
        var alertText = context.getString(R.string.login_twofactor_smsvalidation_alert_content)
        val activationHint = context.getString(R.string.login_twofactor_activation_title)
        val positiveButton = context.getString(R.string.login_twofactor_button_approve)
        val negativeButton = context.getString(R.string.login_twofactor_button_cancel)
        val resendEmailButton = context.getString(R.string.login_activation_button_resend_by_email)

        if (avtivationType === ActivationType.TwoFactorType.Email) {
            alertText = context.getString(R.string.login_twofactor_email_activation_text_body)
        }

        val dialogBuilder = CustomInputDialogBuilder(context, R.style.StackedAlertDialogStyle, alertTitle, alertText, activationHint)
        dialogBuilder.setInputType(InputType.TYPE_CLASS_NUMBER)
        dialogBuilder.setPositiveButton(positiveButton) { dialog, _ ->
            loginDialogCallback.sendChallengeAnswer(dialogBuilder.inputValue)
            dialog.dismiss()
        }
        // The empty handler only makes AlertDialog create the neutral button; its real click
        // action is attached after show() below.
        dialogBuilder.setNeutralButton(resendEmailButton) { _, _ ->
        }
        dialogBuilder.setNegativeButton(negativeButton) { dialog, _ ->
            dialog.dismiss()
        }
        val dialog = dialogBuilder.create()
        dialog.show()

        // getButton returns buttons only after show(), so this block must follow the show call
        // above. The buttons are stacked by switching their parent LinearLayout to vertical. The
        // neutral button's own listener then replaces the one AlertDialog installs, so tapping
        // resend calls sendEmailChallengeRequest and keeps the dialog open for the code.
        try {
            val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val buttonLayout = positive.parent as LinearLayout
            // Change this linear layouts orientation to vertical
            buttonLayout.orientation = LinearLayout.VERTICAL

            val middleButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
            middleButton.setOnClickListener { loginDialogCallback.sendEmailChallengeRequest() }
        } catch (e: Exception) {
            return dialogBuilder
        }

        return dialogBuilder
    }

    /**
     * Back and outside taps are disabled, so the user must choose: confirm calls
     * removeFingerprintLogin, cancel returns to the fingerprint prompt through
     * showFingerprintPrompt.
     */
    fun buildConfirmRemoveFingerprintLoginDialog() {
        val title = context.getString(R.string.login_biometrics_fingerprint_dialog_remove_title)
        val message = context.getString(R.string.login_biometrics_fingerprint_dialog_remove_content)
        val confirm = context.getString(R.string.login_biometrics_fingerprint_dialog_remove_confirm)
        val cancel = context.getString(R.string.login_biometrics_fingerprint_dialog_remove_cancel)

        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setTitle(title)
        alertDialog.setMessage(message)
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, confirm) { _, _ -> loginDialogCallback.removeFingerprintLogin() }
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancel) { _, _ -> loginDialogCallback.showFingerprintPrompt() }

        alertDialog.show()
    }

    /**
     * Only informs the user; OK just dismisses and nothing is reported to the callback.
     */
    fun buildFingerprintActivateDialog() {
        val title = context.getString(R.string.login_biometrics_fingerprint_dialog_activate_title)
        val message = context.getString(R.string.login_biometrics_fingerprint_dialog_activate_content)
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setTitle(title)
        alertDialog.setMessage(message)
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.generic_button_text_ok)) { dialog, _ -> dialog.dismiss() }
        alertDialog.show()
    }

    /**
     * inputText prefills the field, for example with a username already typed on the login screen.
     * Accept passes whatever the field holds at that moment to getPasswordReset; cancel has an
     * empty handler, so the dialog simply closes.
     */
    fun buildForgotPasswordDialog(inputText: String?) {
        val title = context.getString(R.string.RecoverPasswordHeader)
        val message = context.getString(R.string.RecoverPasswordContent)
        val inputHint = context.getString(R.string.login_reset_password_alert_text_hint)
        val positive = context.getString(R.string.login_reset_password_alert_button_ok)
        val negative = context.getString(R.string.login_reset_password_button_cancel)

        val dialogBuilder = CustomInputDialogBuilder(context, title, message, inputHint)
        dialogBuilder.setInputText(inputText)

        dialogBuilder.setPositiveButton(positive) { _, _ ->
            loginDialogCallback.getPasswordReset(dialogBuilder.inputValue)
        }

        dialogBuilder.setNegativeButton(negative) { _, _ -> }

        dialogBuilder.show()
    }

    /**
     * The accept button gets a null listener here and a real one in the show listener below, so a
     * tap with invalid input leaves the dialog open instead of closing it.
     */
    fun buildInputCredentialsDialog(title: String, username: String = "") {
        val customCredentialsDialogBuilder = CustomCredentialsDialogBuilder(context, title, context.getString(R.string.updateUserText), this)

        val positive = context.getString(R.string.login_edit_user__accept_button_title)
        val negative = context.getString(R.string.login_nemid_choice_sheet_cancel_title)

        customCredentialsDialogBuilder.setPositiveButton(positive, null)

        customCredentialsDialogBuilder.setNegativeButton(negative) { _, _ ->

        }

        customCredentialsDialogBuilder.setUsernameValue(username)

        val resetDialog = customCredentialsDialogBuilder.create()
        resetDialog.setOnShowListener { dialog ->
            val button = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
            // Only when the builder reports valid input is credentialsModel sent to
            // createUserCredentials, followed by closing the choice dialog, if one was built, and
            // then this dialog. Invalid input changes nothing.
            button.setOnClickListener {
                if (customCredentialsDialogBuilder.isInputValid) {
                    loginDialogCallback.createUserCredentials(credentialsModel)
                    if (::userChoiceDialog.isInitialized) {
                        userChoiceDialog.dismiss()
                    }
                    resetDialog.dismiss()
                }
            }

        }

        resetDialog.show()
    }

    fun buildNemIdFingerprintInfoDialog() {
        val title = context.getString(R.string.login_activate_biometric_help_text_title)
        // The same format text fills all five arguments, so each placeholder in the message shows
        // the identical phrase.
        val message = String.format(context.getString(R.string.login_activate_biometric_help_text_message),
                context.getString(R.string.login_activate_biometric_help_text_message_fingerprint_login_format_text),
                context.getString(R.string.login_activate_biometric_help_text_message_fingerprint_login_format_text),
                context.getString(R.string.login_activate_biometric_help_text_message_fingerprint_login_format_text),
                context.getString(R.string.login_activate_biometric_help_text_message_fingerprint_login_format_text),
                context.getString(R.string.login_activate_biometric_help_text_message_fingerprint_login_format_text))

        val alertDialog = AlertDialog.Builder(context).create()
        // With back and outside taps disabled, OK is the only way out, so
        // handleNemIdUserCredentials is called each time this dialog closes.
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setTitle(title)
        alertDialog.setMessage(message)
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.generic_button_text_ok)) { _, _ -> loginDialogCallback.handleNemIdUserCredentials() }
        alertDialog.show()
    }

    /**
     * The username is inserted into the message; the positive answer reports true and the negative
     * answer reports false to hasUserAllowedFingerprint.
     */
    fun buildSaveFingerPrintDataToLoginDialog(username: String) {
        val message = context.getString(R.string.alert_dialog_save_fingerprint_login_data)
        val messageFormat = String.format(message, username)

        ViewUtils.showQuestionDialog(context, messageFormat, object : ViewUtils.QuestionResponse {
            override fun positive() {
                loginDialogCallback.hasUserAllowedFingerprint(true)
            }

            override fun negative() {
                loginDialogCallback.hasUserAllowedFingerprint(false)
            }
        })
    }

    /**
     * Shown for a permanent biometric lockout. Confirm starts the security settings intent and
     * closes; cancel only closes. Back and outside taps cannot dismiss it.
     */
    fun buildSecuritySettingsDialog() {
        val title = context.getString(R.string.login_biometrics_error_user_lockout_permanent_prompt_title)
        val message = context.getString(R.string.login_biometrics_error_user_lockout_permanent_prompt_content)
        val confirm = context.getString(R.string.login_biometrics_error_user_lockout_permanent_prompt_confirm)
        val cancel = context.getString(R.string.login_biometrics_error_user_lockout_permanent_prompt_cancel)

        val builder = AlertDialog.Builder(context).create()
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setCanceledOnTouchOutside(false)

        builder.setButton(AlertDialog.BUTTON_POSITIVE, confirm) { dialog, _ ->
            loginDialogCallback.startSecuritySettingsIntent()
            dialog.dismiss()
        }

        builder.setButton(AlertDialog.BUTTON_NEGATIVE, cancel) { dialog, _ -> dialog.dismiss() }

        builder.show()
    }

    /**
     * The dialog is stored in userChoiceDialog so that a later valid credentials entry can close
     * it as well.
     */
    fun buildUserChoiceDialog(username: String, password: String) {
        this.userChoiceDialog = CustomMultipleChoiceDialog(context)

        val dialogItems = ArrayList<DialogItemModel>()

        val item1 = DialogItemModel()
        item1.setColorResource(context.resources.getColor(R.color.azure_blue))

        // Each item's identifier is also its shown name, and clicks are told apart by comparing
        // against these local strings, so the two texts must differ for both actions to be
        // reachable.
        val item1Identifier = context.getString(R.string.Gå_direkte_til) + ' ' + context.getString(R.string.app_name)
        item1.identifier = item1Identifier
        item1.setName(item1Identifier)

        val item2 = DialogItemModel()
        item2.setColorResource(context.resources.getColor(R.color.azure_blue))

        val item2Identifier = context.getString(R.string.Rediger_eksisterende_bruger)
        item2.identifier = item2Identifier
        item2.setName(item2Identifier)

        dialogItems.add(item1)
        dialogItems.add(item2)

        this.userChoiceDialog.init(dialogItems, context.getString(R.string.login_nemid_action_selector_title))
        this.userChoiceDialog.setListViewListener { parent, _, i, _ ->
            val clickedItem = parent.getItemAtPosition(i) as DialogItemModel
            val identifier = clickedItem.identifier

            // Editing opens the credentials dialog prefilled with the username and leaves this
            // list open underneath; going direct closes the list and passes the username to
            // switchToMainActivity. Any other identifier is ignored.
            if (identifier == item2Identifier) {
                buildInputCredentialsDialog(context.getString(R.string.Opdater_bruger), username)
            } else if (identifier == item1Identifier) {
                userChoiceDialog.dismiss()
                loginDialogCallback.switchToMainActivity(username)
            }

        }

        this.userChoiceDialog.show()
    }

    /**
     * Only CredentialsModel instances are used; null or any other container type leaves the stored
     * credentials unchanged. The fields are copied into this manager's own model instead of
     * keeping the reported object.
     */
    override fun onContainerModelGet(containerModel: BaseViewContainerModel<*>?) {
        if (containerModel is CredentialsModel) {
            credentialsModel.password = containerModel.password
            credentialsModel.username = containerModel.username
        }
    }

    /**
     * Must be called before any build method, since every one of them reads strings through this
     * context.
     */
    fun setContext(context: Context) {
        this.context = context
    }

    /**
     * Must be set before any dialog is shown, because every button action calls into this
     * callback.
     */
    fun setDialogInterfaceCallback(loginDialogCallback: ILoginDialogCallback) {
        this.loginDialogCallback = loginDialogCallback
    }

}
