package dk.velberel.bnet.views.login

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener

/**
 * The user name and password fields (and the forgot-password link) of the login screen and of the
 * credentials dialog. Each change of the fields goes to the container listener as a
 * [CredentialsModel].
 */
class CustomCredentialsComponentView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val usernameView: EditText
    private val passwordView: EditText
    private val forgotPasswordView: TextView
    private var onContainerGetListener: OnGetContainerModelListener? = null
    private var reportChanges = true

    init {
        orientation = VERTICAL
        // Attached to this layout, so the inflated views become children of this vertical
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.view_credentials_component, this, true)
        usernameView = findViewById(R.id.edittext_credentials_username)
        passwordView = findViewById(R.id.edittext_credentials_password)
        forgotPasswordView = findViewById(R.id.textview_login_forgot_password)

        // Both fields share it. A change in either reports both current values, including changes
        // made through setText.
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (reportChanges) {
                    onContainerGetListener?.onContainerModelGet(CredentialsModel(usernameView.text.toString(), passwordView.text.toString()))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        }
        usernameView.addTextChangedListener(watcher)
        passwordView.addTextChangedListener(watcher)
        // Sets the hints and the link text; it can be called again later to redo them.
        refreshText()
    }

    /** Whether both fields are filled in; an empty one is marked. */
    val isInputValid: Boolean
        get() {
            // The user name is checked first, so with both fields empty only it gets the error and
            // the focus. Each read of this property sets the error again.
            val missing = listOf(usernameView, passwordView).firstOrNull { it.text.isEmpty() } ?: return true
            missing.error = context.getString(R.string.Du_mangler_lidt_endnu)
            missing.requestFocus()
            return false
        }

    fun setUsername(username: String?) {
        // Reported to the listener like typed text.
        usernameView.setText(username)
    }

    /** Sets the texts again in the current language. */
    fun refreshText() {
        usernameView.hint = context.getString(R.string.more_menu_user_administration_create_user_username)
        passwordView.hint = context.getString(R.string.more_menu_user_administration_create_user_password)
        forgotPasswordView.text = context.getString(R.string.RecoverPasswordHeader)
    }

    fun setOnContainerGetListener(listener: OnGetContainerModelListener) {
        onContainerGetListener = listener
    }

    /** The listener of the forgot-password link, which shows once it has one. */
    fun setContainerOnClickListener(listener: View.OnClickListener) {
        forgotPasswordView.setOnClickListener(listener)
        forgotPasswordView.visibility = View.VISIBLE
    }

    /** Empties the fields without reporting it: the values already taken stay in use. */
    fun clearTextValues() {
        // Off while both fields are emptied, since the two setText calls would otherwise report
        // two models to the listener.
        reportChanges = false
        usernameView.setText("")
        passwordView.setText("")
        reportChanges = true
    }
}
