/*
 * Shows a dialog after a NemID login that either stores a new user name and password with the
 * server or skips ahead. Both paths end in switchToMainActivity, which opens BNetActivity in a
 * fresh task. The dialog is built once in onCreate and kept in credentialsDialog, so a failed
 * request can show it again. Meanwhile credentials holds the values the dialog builder reports
 * back through onContainerModelGet.
 */
package dk.velberel.bnet.activities.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.views.dialogs.CustomCredentialsDialogBuilder;

/**
 * After a NemID login: lets the user create a user name and password (or update the existing user
 * name, extra "username") for later logins, or go straight on to the app.
 */
public class CreateUserCredentialsActivity extends BaseActivity implements OnGetContainerModelListener {

    /**
     * Filled from the dialog's reports; createUserCredentials and switchToMainActivity read it.
     */
    private final CredentialsModel credentials = new CredentialsModel();
    private AlertDialog credentialsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume);

        String username = getIntent().getStringExtra("username");
        // Without a "username" extra a new user is created; with one, the title speaks of an
        // update and the field is prefilled.
        String title = getString(username == null ? R.string.Opret_bruger : R.string.Opdater_bruger);
        final CustomCredentialsDialogBuilder builder = new CustomCredentialsDialogBuilder(this, title, getString(R.string.updateUserText), this);
        builder.setUsernameValue(username);
        // A null listener here, replaced in the show listener below, keeps the dialog from closing
        // on its own when the input is invalid.
        builder.setPositiveButton(getString(R.string.login_edit_user__accept_button_title), null);
        builder.setNegativeButton(getString(R.string.Gå_direkte_til) + ' ' + getString(R.string.app_name), (dialog, which) -> switchToMainActivity(false));
        // Back cannot dismiss the dialog: the user must create credentials or go straight on.
        builder.setCancelable(false);

        credentialsDialog = builder.create();
        // The button's listener can only be replaced after show, once the button exists; the
        // dialog closes only when the builder accepts the input.
        credentialsDialog.setOnShowListener(dialog -> credentialsDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            if (builder.isInputValid()) {
                credentialsDialog.dismiss();
                createUserCredentials();
            }
        }));
        credentialsDialog.show();
    }

    @Override
    public void onContainerModelGet(BaseViewContainerModel containerModel) {
        if (containerModel instanceof CredentialsModel) {
            credentials.setUsername(((CredentialsModel) containerModel).getUsername());
            credentials.setPassword(((CredentialsModel) containerModel).getPassword());
        }
    }

    private void createUserCredentials() {
        new VolleyFeedHandles(this).putUserCredentials(credentials.getUsername(), credentials.getPassword(), new NetworkListener<String>() {
            @Override
            public void onError(String error, int statusCode) {
                int message;
                // The status picks the message: 409 a taken user name, 400 an invalid user name or
                // password, 401 a failed creation, and anything else a general error. The dialog
                // then reopens for another try.
                if (statusCode == 409) {
                    message = R.string.login_error_username_exists;
                } else if (statusCode == 400) {
                    message = R.string.login_nemid_create_user_username_password_validation_error_message;
                } else if (statusCode == 401) {
                    message = R.string.create_user_fail_error;
                } else {
                    message = R.string.general_error;
                }
                Toast.makeText(CreateUserCredentialsActivity.this, getString(message), Toast.LENGTH_LONG).show();
                credentialsDialog.show();
            }

            @Override
            public void acceptResponse(String data) {
                switchToMainActivity(true);
            }
        });
    }

    private void switchToMainActivity(boolean credentialsCreated) {
        Intent mainActivity = new Intent(this, BNetActivity.class);
        // All extras of the login intent are passed on; after a creation the new user name and
        // password are added, replacing any "username" that came in.
        mainActivity.putExtras(getIntent());
        if (credentialsCreated) {
            mainActivity.putExtra("username", credentials.getUsername());
            mainActivity.putExtra("password", credentials.getPassword());
        }
        // A new task with the old one cleared, so back cannot return to the login screens.
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivity);
        finish();
    }
}
