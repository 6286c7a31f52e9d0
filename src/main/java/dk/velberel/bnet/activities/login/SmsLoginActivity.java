/*
 * Runs a two-step login: a username and password challenge, then an SMS code, then profile setup,
 * device registration, cached data loading and a terms-of-service check before opening
 * BNetActivity. loginUsernamePassword posts the challenge and swaps the form to the SMS field.
 * sendSmsCode confirms the code and requests the profile, which acceptResponse(Profile) stores.
 * acceptResponse then registers an instance GUID if needed and starts AppCacheUtils loading, which
 * reports back through doneLoading. The inherited view fields, the usernames list, the Profile
 * singleton and Config.headerBoolArray are shared across these callbacks, and every failure path
 * ends in resetFormWithError or resetViewToLoginPage.
 */
package dk.velberel.bnet.activities.login;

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

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.login.ActivationType;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.termsofagreement.TermsOfAgreementDialog;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements AppCacheUtils.OnLoadListener so that loadLoginData, called with this activity, can
 * hand control back through doneLoading.
 */
public class SmsLoginActivity extends LoginBaseActivity implements AppCacheUtils.OnLoadListener {

    private ImageButton mEmailSignInButton;
    private ScrollView mSmsScrollView;

    private TextView mAppName;

    /**
     * Has three outcomes. If the terms are already accepted, the terms header flag is set true and
     * the app proceeds. If they are not accepted and the id or text is null or empty, the flag is
     * set false and the app proceeds without a dialog. Otherwise the dialog is shown, and its
     * click posts the acceptance; on success the flag becomes true and the app proceeds. For
     * example, accepted false with termsOfServiceId "" skips the dialog and leaves the flag false.
     */
    private void checkTermsOfAgreementStatus() {
        TermsOfAgreementDialog dialog = new TermsOfAgreementDialog();
        final String termsOfServiceId = Profile.getInstance().termsOfServiceId;
        final String termsOfServiceText = Profile.getInstance().termsOfServiceText;
        final boolean conditionsOfUseAcceptedStatus = Profile.getInstance().conditionsOfUseAcceptedStatus;
        final int userId = Profile.getInstance().id;

        if (!conditionsOfUseAcceptedStatus) {
            // The dialog needs both a non-empty id to post back and a non-empty text to show, so
            // either one missing skips it.
            if (termsOfServiceId == null || termsOfServiceId.isEmpty() || termsOfServiceText == null || termsOfServiceText.isEmpty()) {
                Config.headerBoolArray.put(R.id.pref_header_terms, false);
                switchToMainActivity();
            } else {
                dialog.showTermsOfServiceDialog(this, termsOfServiceText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new VolleyFeedHandles(SmsLoginActivity.this).postTermsOfAgreementAccept(userId, termsOfServiceId, new NetworkListener<String>() {
                            @Override
                            public void onError(String error, int statusCode) {
                                // A failed acceptance keeps the user on this screen with a generic
                                // message instead of proceeding.
                                resetFormWithError(getString(R.string.login_error_generic));

                            }

                            @Override
                            public void acceptResponse(String data) {
                                Config.headerBoolArray.put(R.id.pref_header_terms, true);
                                switchToMainActivity();
                            }
                        });
                    }
                });
            }
        } else {
            Config.headerBoolArray.put(R.id.pref_header_terms, true);
            switchToMainActivity();
        }

    }

    private void onFingerprintTooltipClick(View view) {
        Toast.makeText(this, getString(R.string.login_fingerprint_tooltip_user_allowed), Toast.LENGTH_LONG).show();
    }

    private void onForgotPasswordClick(View view) {
        // Prefills the forgotten-password dialog with whatever is currently typed as the username.
        forgotPasswordDialog.showForgottenPasswordDialog(this, mUserView.getText().toString());
    }

    /**
     * Wired to the send-by-email link on the SMS step; it repeats the challenge with useEmail
     * TRUE, using the username and password still held in the hidden fields.
     */
    private void onSmsLoginClick(View view) {
        loginUsernamePassword(mUserView.getText().toString(), mPasswordView.getText().toString(), Boolean.TRUE);
    }

    /**
     * Runs only after the whole login chain succeeds, so usernames records accounts that fully
     * signed in on this device. That list later decides whether acceptResponse re-posts the
     * instance GUID.
     */
    private void switchToMainActivity() {
        // Appending here can create repeats; onCreate passes the loaded list through
        // removeAllUnUnique before using it.
        usernames.add(mUserView.getText().toString());
        PrefUtils.saveSerializeable(this, "loggedinUsernames", (Serializable) usernames);
        Intent i = new Intent(this, BNetActivity.class);
        i.putExtra("password", mPasswordView.getText().toString());
        i.putExtra("username", mUserView.getText().toString());
        i.putExtra("firstTime", true);
        // Clearing the task means Back from the main screen does not return to the login form.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        showProgress(false);
        startActivity(i);
    }

    @Override
    public void doneLoading(boolean isFromNemId) {
        checkTermsOfAgreementStatus();
    }

    /**
     * Log a user in with a username and a password, then show the SMS code field
     */
    @Override
    public void loginUsernamePassword(final String username, final String password, final Boolean useEmail) {
        new VolleyFeedHandles(this).postChallenge(username, password, useEmail, new NetworkListener<ActivationType>() {
            @Override
            public void onError(String error, int statusCode) {
                // A 406 means different things in the two modes: no activation email could be sent
                // when useEmail is true, or no phone is attached otherwise.
                if (statusCode == 401) {
                    resetFormWithError(getString(R.string.login_error_wrong_credentials));
                } else if (statusCode == 406) {
                    String message = useEmail ? getString(R.string.login_activation_email_not_sent) : String.format(getString(R.string.login_error_no_phone_attached), getString(R.string.solution_name));
                    resetFormWithError(message);
                } else {
                    resetFormWithError(getString(R.string.login_error_generic));
                }
            }

            @Override
            public void acceptResponse(ActivationType data) {
                if (useEmail) {
                    Toast.makeText(SmsLoginActivity.this, getString(R.string.login_activation_email_sent), Toast.LENGTH_LONG).show();
                }
                // Read back in onCreate to prefill the username and move focus to the password
                // field on the next launch.
                PrefUtils.saveToPrefs(SmsLoginActivity.this, "smsUsername", username);
                // INVISIBLE keeps the username field's space and its text, which
                // switchToMainActivity and acceptResponse still read. The password and
                // forgot-password views collapse with GONE.
                mUserView.setVisibility(View.INVISIBLE);

                mPasswordView.setVisibility(View.GONE);
                mForgotPassword.setVisibility(View.GONE);

                mSmsCodeSendEmail.setVisibility(View.VISIBLE);
                mSmsView.setVisibility(View.VISIBLE);

                mSmsView.requestFocus();

                showProgress(false);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_login);

        cleanPrefs();

        mAppName = (TextView) findViewById(R.id.textView10);
        // Shrinks long titles. For example, a 13-character name exceeds 12 and is set to 30sp,
        // while a name of 12 characters keeps its layout size.
        if (mAppName.getText().length() > 12) {
            mAppName.setTextSize(30);
        }

        ViewUtils.askForPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        mUserView = (AutoCompleteTextView) findViewById(R.id.sms_username);
        // prevUser is null until some challenge has succeeded on this device; the focus choice
        // below depends on it.
        String prevUser = PrefUtils.getFromPrefs(this, "smsUsername", null);
        mUserView.setText(prevUser);

        mFPIcon = (ImageView) findViewById(R.id.sms_fp_icon);
        mSmsScrollView = (ScrollView) findViewById(R.id.sms_login_scroll);
        mForgotPassword = (TextView) findViewById(R.id.sms_forgot_password);

        // Falls back to an empty list when nothing is saved, so usernames is never null for the
        // contains check in acceptResponse.
        usernames = (List<String>) PrefUtils.getSerializeable(SmsLoginActivity.this, "loggedinUsernames");
        if (usernames == null) {
            usernames = new ArrayList<>();
        }
        usernames = removeAllUnUnique(usernames);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(SmsLoginActivity.this,
                android.R.layout.simple_dropdown_item_1line);
        adapter.addAll(usernames);
        mUserView.setAdapter(adapter);

        mSmsView = (EditText) findViewById(R.id.sms_code);
        mSmsView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The login IME action or IME_NULL, such as a hardware Enter, triggers
                // attemptLogin. Other actions return false so the keyboard's default handling
                // still runs.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        mSmsCodeSendEmail = (TextView) findViewById(R.id.sms_code_send_email);

        mPasswordView = (EditText) findViewById(R.id.sms_password);
        if (prevUser != null) {
            mPasswordView.requestFocus();
        } else {
            mUserView.requestFocus();
        }
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Same rule as the SMS field, so Enter in either field submits the current step.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mEmailSignInButton = (ImageButton) findViewById(R.id.sms_submit);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        mLoginFormView = findViewById(R.id.sms_login_form);
        mProgressView = findViewById(R.id.sms_progress);
        mFPIcon.setOnClickListener(this::onFingerprintTooltipClick);
        mForgotPassword.setOnClickListener(this::onForgotPasswordClick);
        mSmsCodeSendEmail.setOnClickListener(this::onSmsLoginClick);
        // Called last, after every view field it might use has been looked up.
        setupFingerprint();
    }

    /**
     * Generic handler for requests that report to the activity itself: any status code gives the
     * same message.
     */
    @Override
    public void onError(String error, int statusCode) {
        resetFormWithError(getString(R.string.login_error_generic));
    }

    @Override
    public void resetFormWithError(String errorText) {
        mSmsView.setText("");
        showProgress(false);
        Toast.makeText(this, errorText, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void resetViewToLoginPage(String errorCode) {
        mSmsView.setText("");
        mUserView.setVisibility(View.VISIBLE);
        mPasswordView.setVisibility(View.VISIBLE);
        mForgotPassword.setVisibility(View.VISIBLE);

        mSmsView.setVisibility(View.GONE);
        mSmsCodeSendEmail.setVisibility(View.GONE);

        mPasswordView.requestFocus();
        showProgress(false);
        Toast.makeText(this, errorCode, Toast.LENGTH_SHORT).show();

        mPasswordView.setText("");
    }

    /**
     * Use a sms code to log in
     */
    @Override
    public void sendSmsCode(String username, String password, final String smsCode) {
        new VolleyFeedHandles(this).putChallenge(username, password, smsCode, new NetworkListener<String>() {
            @Override
            public void onError(String error, int statusCode) {
                // Only 403, a wrong SMS code, keeps the SMS step and scrolls it into view. 401,
                // 406, 410 and any other status send the user back to re-enter credentials,
                // because a new challenge is needed.
                if (statusCode == 401) {
                    resetViewToLoginPage(getString(R.string.login_error_wrong_credentials));
                } else if (statusCode == 406) {
                    String message = String.format(getString(R.string.login_error_no_phone_attached), getString(R.string.solution_name));
                    resetViewToLoginPage(message);
                } else if (statusCode == 403) {
                    resetFormWithError(getString(R.string.login_error_sms_code_incorrect));
                    focusOnView(mSmsView);
                } else if (statusCode == 410) {
                    resetViewToLoginPage(getString(R.string.login_error_sms_code_expired));
                } else {
                    resetViewToLoginPage(getString(R.string.login_error_generic));
                }
            }

            @Override
            public void acceptResponse(String data) {
                // The SMS challenge succeeded; the next step is fetching the user's profile.
                getMe();
            }
        });
    }

    @Override
    public void acceptResponse(Profile data) {
        // Stores the profile globally first, because handleConfig and checkTermsOfAgreementStatus
        // read it through Profile.getInstance().
        Profile.setSelf(data);
        final int userId = data.id;
        handleConfig(Profile.getInstance().appConfigurationSettings);
        String instanceGuid;
        // Three paths lead to loadLoginData. With no stored GUID, a new one is fetched, posted
        // with the device name, and saved. With a stored GUID and a known username, loading starts
        // directly. With a stored GUID and a username new to this device, the existing GUID is
        // posted for this account first.
        if ((instanceGuid = PrefUtils.getFromPrefs(this, "instanceguid", null)) == null) {
            final VolleyFeedHandles vfh = new VolleyFeedHandles(this);
            vfh.getInstanceGuid(new NetworkListener<String>() {
                @Override
                public void onError(String error, int statusCode) {
                    resetFormWithError(getString(R.string.login_error_generic));
                }

                @Override
                public void acceptResponse(final String guidString) {
                    String deviceName = ViewUtils.getDeviceName();
                    vfh.postInstanceGuid(deviceName, guidString, new NetworkListener<String>() {
                        @Override
                        public void onError(String error, int statusCode) {
                            resetFormWithError(getString(R.string.login_error_generic));
                        }

                        @Override
                        public void acceptResponse(String data) {
                            // Saved only after the server accepted it, so a failed post leaves no
                            // GUID and the next login fetches a new one.
                            PrefUtils.saveToPrefs(SmsLoginActivity.this, "instanceguid", guidString);
                            AppCacheUtils.getInstance(SmsLoginActivity.this).loadLoginData(SmsLoginActivity.this, false);
                        }
                    });
                }
            });
        } else {
            // A username is in the list only after an earlier full login, which implies the GUID
            // was already posted for that account.
            if (usernames.contains(mUserView.getText().toString())) {
                AppCacheUtils.getInstance(SmsLoginActivity.this).loadLoginData(SmsLoginActivity.this, false);
            } else {
                VolleyFeedHandles vfh = new VolleyFeedHandles(this);
                vfh.postInstanceGuid(ViewUtils.getDeviceName(), instanceGuid, new NetworkListener<String>() {
                    @Override
                    public void onError(String error, int statusCode) {
                        resetFormWithError(getString(R.string.login_error_generic));
                    }

                    @Override
                    public void acceptResponse(String data) {
                        AppCacheUtils.getInstance(SmsLoginActivity.this).loadLoginData(SmsLoginActivity.this, false);
                    }
                });
            }
        }
    }

    /**
     * Posting to the scroll view delays the scroll until pending layout has run, so getBottom
     * reflects the view's laid-out position, for example after the field's visibility changed.
     */
    private final void focusOnView(final View view) {
        mSmsScrollView.post(new Runnable() {
            @Override
            public void run() {
                mSmsScrollView.scrollTo(0, view.getBottom());
            }
        });
    }
}
