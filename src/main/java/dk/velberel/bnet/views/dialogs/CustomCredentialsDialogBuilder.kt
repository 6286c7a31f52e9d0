package dk.velberel.bnet.views.dialogs

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener
import dk.velberel.bnet.views.login.CustomCredentialsComponentView

/**
 * A dialog asking for a user name and a password (to create or update the user's credentials);
 * the values typed go to the listener as a CredentialsModel.
 */
class CustomCredentialsDialogBuilder(
    context: Context,
    title: String,
    content: String,
    listener: OnGetContainerModelListener
) : AlertDialog.Builder(context) {

    private val credentialsView: CustomCredentialsComponentView

    init {
        setTitle(title)
        // With no parent given, the root's layout parameters are dropped; the dialog places the
        // view once setView is called.
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_custom_credentials, null)
        dialogView.findViewById<TextView>(R.id.credentials_dialog_content).text = content
        credentialsView = dialogView.findViewById(R.id.credentials_dialog_component)
        credentialsView.setOnContainerGetListener(listener)
        setView(dialogView)
    }

    /** Whether the user name and the password are filled in; an empty field is marked. */
    val isInputValid: Boolean
        get() = credentialsView.isInputValid

    /**
     * setText reports the change, so the listener gets a CredentialsModel with this user name and
     * the current password.
     */
    fun setUsernameValue(username: String?) {
        credentialsView.setUsername(username)
    }
}
