/*
 * Runs the login screen: a username and password step followed by a code-entry step, a NemID login
 * through a separate activity, and fingerprint setup. A successful code (sendSmsCode) or NemID
 * token (onActivityResult) leads to getMe. The profile then arrives in acceptResponse(Profile),
 * which makes sure this device's instance guid is registered and asks AppCacheUtils to load login
 * data with this activity as the listener. doneLoading then checks the terms of agreement, and
 * switchToMainActivity starts the next screen. isNemIdLogin, the inherited usernames list and the
 * text in mUserView are shared across these steps and decide which screen comes next and what is
 * stored.
 */
package dk.velberel.bnet.activities.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.listeners.login.NemLoginClickListener;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.models.LoginItem;
import dk.velberel.bnet.models.login.ActivationType;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.termsofagreement.TermsOfAgreementDialog;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewNemLoginActivity extends LoginBaseActivity implements AppCacheUtils.OnLoadListener {
    private TextView mAppName;
    private ScrollView mNemScrollView;

    /**
     * Set to true only after NemID returns RESULT_OK; switchToMainActivity reads it to open
     * CreateUserCredentialsActivity instead of BNetActivity.
     */
    private boolean isNemIdLogin = false;

    private TextView mNemIdIcon;

    /**
     * Runs after cached login data has loaded, since acceptResponse(Profile) passes this activity
     * to loadLoginData; the fromDetailsClick flag is ignored and every call goes on to the terms
     * check.
     */
    @Override
    public void doneLoading(boolean fromDetailsClick) {
        checkTermsOfAgreementStatus();
    }

    /**
     * Chooses one of three paths from the cached profile. Already accepted sets the terms flag to
     * true and continues. Not accepted, with a non-empty terms id and text, shows the dialog and
     * continues only after the acceptance post succeeds. Not accepted but missing the id or text
     * sets the flag to false and continues without asking.
     */
    private void checkTermsOfAgreementStatus() {
        TermsOfAgreementDialog termsOfAgreementDialog = new TermsOfAgreementDialog();
        String termsOfService = Profile.getInstance().termsOfServiceId;
        String termsOfServiceText = Profile.getInstance().termsOfServiceText;
        boolean currentStatus = Profile.getInstance().conditionsOfUseAcceptedStatus;
        // Copied into a final local so the anonymous click listener below can use it when posting
        // the acceptance.
        final int userId = Profile.getInstance().id;

        if (!currentStatus) {
            if (termsOfService != null && !termsOfService.isEmpty() && termsOfServiceText != null && !termsOfServiceText.isEmpty()) {
                termsOfAgreementDialog.showTermsOfServiceDialog(this, termsOfServiceText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VolleyFeedHandles vfh = new VolleyFeedHandles(NewNemLoginActivity.this);
                        vfh.postTermsOfAgreementAccept(userId, termsOfService, new NetworkListener<String>() {
                            @Override
                            public void onError(String error, int code) {

                            }

                            @Override
                            public void acceptResponse(String string) {
                                // The server has recorded acceptance, so the terms entry in
                                // Config.headerBoolArray is marked true before leaving the screen.
                                Config.headerBoolArray.put(R.id.pref_header_terms, true);
                                switchToMainActivity();
                            }
                        });
                    }
                });
            } else {
                Config.headerBoolArray.put(R.id.pref_header_terms, false);
                switchToMainActivity();
            }
        } else {
            Config.headerBoolArray.put(R.id.pref_header_terms, true);
            switchToMainActivity();
        }
    }

    /**
     * The scroll is posted so it runs after the pending layout pass, when view.getBottom() holds
     * the view's laid-out position; it scrolls so that offset is the top of the visible area.
     */
    private final void focusOnView(final View view) {
        mNemScrollView.post(new Runnable() {
            @Override
            public void run() {
                mNemScrollView.scrollTo(0, view.getBottom());
            }
        });
    }

    /**
     * Reads the current field values and requests the challenge with useEmail fixed to true.
     */
    private void onLoginButtonClicked(View view) {
        String user = mUserView.getText().toString();
        String password = mPasswordView.getText().toString();

        Boolean useEmail = true;
        loginUsernamePassword(user, password, useEmail);
    }

    /**
     * checkInternetStatus is called first so the inherited wifi and mobile fields are current
     * before they are tested; with neither connected, only a toast is shown.
     */
    private void loginWithNemId() {
        checkInternetStatus();

        if (wifi.isConnectedOrConnecting() || mobile.isConnectedOrConnecting()) {
            ViewUtils.showMessageOKCancel(this, getString(R.string.login_nemid_android_device_warning, getString(R.string.app_name), getString(R.string.solution_name)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent nemIdActivityIntent = new Intent(NewNemLoginActivity.this, NemIdActivity.class);
                    // Request code 1 is the value onActivityResult checks to recognise a returning
                    // NemID login.
                    startActivityForResult(nemIdActivityIntent, 1);
                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.login_error_no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the spinner and shows the message, but leaves every field and its visibility as it is.
     */
    private void progressReset(String errorMessage) {
        showProgress(false);
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * First login step: posts the username and password and, on success, switches the form to code
     * entry, where sendSmsCode finishes the login.
     */
    @Override
    public void loginUsernamePassword(final String username, String password, final Boolean useEmail) {
        final VolleyFeedHandles fh = new VolleyFeedHandles(this);

        fh.postChallenge(username, password, useEmail, new NetworkListener<ActivationType>() {

            @Override
            public void onError(String error, int statusCode) {
                // 401 means wrong credentials. 406 gives an email or phone message depending on
                // useEmail. 402 means SMS is unavailable. Any other status gets the generic error.
                // All of these keep the current form through resetFormWithError.
                if (statusCode == 401) {
                    resetFormWithError(getString(R.string.login_error_wrong_credentials));
                } else if (statusCode == 406) {
                    String errorMsg;
                    if (useEmail) {
                        errorMsg = getString(R.string.login_activation_email_not_sent);
                    } else {
                        errorMsg = getString(R.string.login_error_no_phone_attached);
                        errorMsg = String.format(errorMsg, getString(R.string.solution_name));
                    }

                    resetFormWithError(errorMsg);
                } else if (statusCode == 402) {
                    String solutionName = getString(R.string.solution_name);
                    String errorMsg = String.format(getString(R.string.login_sms_not_available), solutionName);
                    resetFormWithError(errorMsg);
                } else {
                    resetFormWithError(getString(R.string.login_error_generic));
                }
            }

            @Override
            public void acceptResponse(ActivationType response) {
                if (useEmail) {
                    Toast.makeText(NewNemLoginActivity.this, getString(R.string.login_activation_email_sent), Toast.LENGTH_LONG).show();
                }
                // Saving the username here means onCreate pre-fills it on a later launch and moves
                // focus to the password field.
                PrefUtils.saveToPrefs(NewNemLoginActivity.this, "smsUsername", username);
                // Switch the form over to code entry
                mUserView.setVisibility(View.GONE);
                mPasswordView.setVisibility(View.GONE);
                mForgotPassword.setVisibility(View.GONE);
                mSmsCodeSendEmail.setVisibility(View.VISIBLE);
                mSmsView.setVisibility(View.VISIBLE);
                mSmsView.requestFocus();
                mNemIdIcon.setVisibility(View.GONE);
                mFPIcon.setVisibility(View.GONE);
                showProgress(false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result, such as a cancelled NemID flow, is ignored, so the
        // form stays visible.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            mLoginFormView.setVisibility(View.GONE);
            String token = data.getStringExtra("token");
            // The token is stored on the shared Volley instance before getMe is called; the NemID
            // flag is also set first so the later redirect to credential creation is chosen.
            VolleySingleton.getInstance().setToken(token);
            isNemIdLogin = true;
            getMe();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_nem_login);
        cleanPrefs();
        mAppName = (TextView) findViewById(R.id.textView10);
        // A long app name is shrunk, for example a 13-character title is drawn at size 30, while
        // 12 characters or fewer keep the layout size.
        if (mAppName.getText().length() > 12) {
            mAppName.setTextSize(30);
        }

        ViewUtils.askForPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Object serializeable = PrefUtils.getSerializeable(this, "users");

        List<LoginItem> loginUsers = null;

        // The stored object is cast to a list of LoginItem without a type check.
        if (!(serializeable == null)) {
            loginUsers = (List<LoginItem>) serializeable;
        }

        // Migrate stored login items to a plain list of usernames
        if (loginUsers != null && loginUsers.size() > 0) {
            ArrayList<String> usernames = new ArrayList<>();

            for (LoginItem loginItem : loginUsers) {
                usernames.add(loginItem.getUsername());
            }

            // This replaces any existing "loggedinUsernames" list, and because "users" is deleted
            // afterwards the migration runs at most once.
            PrefUtils.saveSerializeable(this, "loggedinUsernames", usernames);
            PrefUtils.deleteSerializable(this, "users");
        }

        mUserView = (AutoCompleteTextView) findViewById(R.id.new_login_username);

        String smsUsername = PrefUtils.getFromPrefs(this, "smsUsername", null);
        // When nothing was saved, the default of null is passed straight to setText.
        mUserView.setText(smsUsername);
        mFPIcon = (ImageView) findViewById(R.id.new_login_fp_icon);
        mNemIdIcon = (TextView) findViewById(R.id.new_login_nemid_text);
        mForgotPassword = (TextView) findViewById(R.id.new_login_forgot_password);

        // Fills the inherited usernames field, using an empty list when nothing is stored, so
        // later contains and add calls always have a list to work on.
        if ((usernames = (List<String>) PrefUtils.getSerializeable(this, "loggedinUsernames")) == null) {
            usernames = new ArrayList<String>();
        }

        // The list goes through removeAllUnUnique before it fills the autocomplete dropdown.
        usernames = removeAllUnUnique(usernames);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
        adapter.addAll(usernames);
        mUserView.setAdapter(adapter);

        mSmsView = (EditText) findViewById(R.id.new_login_code);
        mSmsView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The custom login action or IME_NULL (sent for a hardware Enter key) submits;
                // returning true consumes the event, and any other action falls through to the
                // default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        mSmsCodeSendEmail = (TextView) findViewById(R.id.new_login_sms_code_send_email);
        mPasswordView = (EditText) findViewById(R.id.new_login_password);

        // A remembered username means only the password is left to type, so focus starts there.
        if (smsUsername != null) {
            mPasswordView.requestFocus();
        } else {
            mUserView.requestFocus();
        }

        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        ImageButton mSignInButton = (ImageButton) findViewById(R.id.new_login_submit);

        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        mNemScrollView = (ScrollView) findViewById(R.id.new_login_scroll);

        mLoginFormView = findViewById(R.id.new_login_login_form);
        mProgressView = findViewById(R.id.new_login_progress);

        // The fingerprint icon only shows a tooltip; the fingerprint flow itself is prepared by
        // setupFingerprint at the end of onCreate.
        mFPIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(NewNemLoginActivity.this, getString(R.string.login_fingerprint_tooltip_user_allowed), Toast.LENGTH_LONG).show();
            }
        });

        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPasswordDialog.showForgottenPasswordDialog(NewNemLoginActivity.this, mUserView.getText().toString());
            }
        });

        mNemIdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithNemId();
            }
        });

        // The send-email link on the code-entry step is handled by NemLoginClickListener, built
        // with this activity.
        mSmsCodeSendEmail.setOnClickListener(new NemLoginClickListener(this));
        // Registers the keyboard callbacks that drive onShowKeyboard and onHideKeyboard below.
        attachKeyboardListeners();
        setupFingerprint();
    }

    /**
     * Any failure reported through this activity's own listener gets the generic message, whatever
     * the status.
     */
    @Override
    public void onError(String message, int status) {
        resetFormWithError(getString(R.string.login_error_generic));
    }

    @Override
    public void onHideKeyboard() {
        mNemScrollView.post(new Runnable() {
            @Override
            public void run() {
                // Scrolls to getMaxScrollAmount, the largest scroll the view allows in one step,
                // so the lower part of the form stays in view.
                mNemScrollView.scrollTo(0, mNemScrollView.getMaxScrollAmount());
            }
        });
    }

    @Override
    public void onShowKeyboard(int keyboardHeight) {
        // Only keyboards taller than 400 pixels trigger the scroll, so a height of 300 leaves the
        // view alone while 600 scrolls it.
        if (keyboardHeight > 400) {
            mNemScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mNemScrollView.scrollTo(0, mNemScrollView.getMaxScrollAmount());
                }
            });
        }
    }

    /**
     * Clears only the code field and keeps whichever step is showing, so a wrong code can be
     * retyped without entering the password again.
     */
    @Override
    public void resetFormWithError(String error) {
        mSmsView.setText("");
        showProgress(false);
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    public void resetSmsChallengeWithError(String error) {
        progressReset(error);
    }

    /**
     * Reverses the switch to code entry made in loginUsernamePassword and also clears the
     * password, so the user starts over from the first step.
     */
    @Override
    public void resetViewToLoginPage(String error) {
        mSmsView.setText("");
        mUserView.setVisibility(View.VISIBLE);
        mPasswordView.setVisibility(View.VISIBLE);
        mForgotPassword.setVisibility(View.VISIBLE);
        mSmsView.setVisibility(View.GONE);
        mSmsCodeSendEmail.setVisibility(View.GONE);
        mPasswordView.requestFocus();
        showProgress(false);
        mNemIdIcon.setVisibility(View.VISIBLE);
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        mPasswordView.setText("");
    }

    /**
     * Second login step: sends the username, password and code together; on success getMe fetches
     * the profile.
     */
    @Override
    public void sendSmsCode(String username, String password, String smsCode) {
        VolleyFeedHandles fh = new VolleyFeedHandles(this);

        fh.putChallenge(username, password, smsCode, new NetworkListener<String>() {
            @Override
            public void onError(String message, int status) {
                // Only 403 (incorrect code) keeps the code-entry step and scrolls to the code
                // field; 401, 406, 410 (expired code) and any other status send the user back to
                // the first step.
                if (status == 401) {
                    resetViewToLoginPage(getString(R.string.login_error_wrong_credentials));
                } else if (status == 406) {
                    String errorMsg = getString(R.string.login_error_no_phone_attached);
                    errorMsg = String.format(errorMsg, getString(R.string.solution_name));
                    resetViewToLoginPage(errorMsg);
                } else if (status == 403) {
                    resetFormWithError(getString(R.string.login_error_sms_code_incorrect));
                    focusOnView(mSmsView);
                } else if (status == 410) {
                    resetViewToLoginPage(getString(R.string.login_error_sms_code_expired));
                } else {
                    resetViewToLoginPage(getString(R.string.login_error_generic));
                }
            }

            @Override
            public void acceptResponse(String s) {
                getMe();
            }
        });
    }

    public void switchToMainActivity() {
        // The current username is appended without a duplicate check, and the whole list is stored
        // again.
        usernames.add(mUserView.getText().toString());
        PrefUtils.saveSerializeable(this, "loggedinUsernames", (Serializable) usernames);

        Intent mainActivity = new Intent(this, BNetActivity.class);
        Intent previousIntent = getIntent();

        if (previousIntent != null) {
            // followUpClass is copied onto the BNetActivity intent. The NemID branch below builds
            // a new intent, so the extra is not carried there.
            Serializable data = previousIntent.getSerializableExtra("followUpClass");

            if (data != null) {
                mainActivity.putExtra("followUpClass", data);
            }
        }

        if (isNemIdLogin) {
            mainActivity = new Intent(this, CreateUserCredentialsActivity.class);

            String username;

            // A null or empty profile username is sent as a null extra, so the credential screen
            // gets no username.
            if (Profile.getInstance().Username != null && !Profile.getInstance().Username.equals("")) {
                username = Profile.getInstance().Username;
            } else {
                username = null;
            }

            mainActivity.putExtra("username", username);
        } else {
            // The non-NemID path hands the typed password and username to the main activity.
            mainActivity.putExtra("password", mPasswordView.getText().toString());
            mainActivity.putExtra("username", mUserView.getText().toString());
        }

        mainActivity.putExtra("firstTime", true);
        // NEW_TASK with CLEAR_TASK clears the existing task, so this login screen is not left on
        // the back stack.
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        showProgress(false);
        startActivity(mainActivity);
    }

    /**
     * Stores the fetched profile as the shared instance and applies its app configuration. It then
     * makes sure the device's instance guid is registered before loading cached login data, whose
     * listener callback leads to doneLoading.
     */
    @Override
    public void acceptResponse(Profile profile) {
        Profile.setSelf(profile);

        int userId = profile.id;

        handleConfig(Profile.getInstance().appConfigurationSettings);


        final String guid = PrefUtils.getFromPrefs(this, "instanceguid", null);

        // With no saved guid, a new one is fetched, registered with the device name, and saved
        // only after the registration succeeds, so a failed post leaves no guid stored and the
        // next login tries again.
        if (guid == null) {
            final VolleyFeedHandles vfh = new VolleyFeedHandles(this);
            vfh.getInstanceGuid(new NetworkListener<String>() {
                @Override
                public void onError(String message, int status) {
                    resetFormWithError(getString(R.string.login_error_generic));
                }

                @Override
                public void acceptResponse(final String inst) {
                    String deviceName = ViewUtils.getDeviceName();

                    vfh.postInstanceGuid(deviceName, inst, new NetworkListener<String>() {
                        @Override
                        public void onError(String message, int status) {
                            resetFormWithError(getString(R.string.login_error_generic));
                        }

                        @Override
                        public void acceptResponse(String string) {
                            PrefUtils.saveToPrefs(NewNemLoginActivity.this, "instanceguid", inst);
                            AppCacheUtils cacheUtils = AppCacheUtils.getInstance(NewNemLoginActivity.this);
                            cacheUtils.loadLoginData(NewNemLoginActivity.this, false);
                        }
                    });
                }
            });

        } else {

            // A username that has logged in here before is taken as already registered with the
            // saved guid, so the post is skipped. A new username first registers the existing guid
            // and then loads the data.
            if (usernames.contains(mUserView.getText().toString())) {
                PrefUtils.saveToPrefs(this, "smsUsername", mUserView.getText().toString());
                AppCacheUtils cacheUtils = AppCacheUtils.getInstance(this);
                cacheUtils.loadLoginData(NewNemLoginActivity.this, false);
            } else {
                VolleyFeedHandles vfh = new VolleyFeedHandles(NewNemLoginActivity.this);

                String deviceName = ViewUtils.getDeviceName();

                vfh.postInstanceGuid(deviceName, guid, new NetworkListener<String>() {
                    @Override
                    public void onError(String message, int status) {
                        resetFormWithError(getString(R.string.login_error_generic));
                    }

                    @Override
                    public void acceptResponse(String string) {
                        AppCacheUtils cacheUtils = AppCacheUtils.getInstance(NewNemLoginActivity.this);
                        cacheUtils.loadLoginData(NewNemLoginActivity.this, false);
                    }
                });
            }
        }
    }
}
