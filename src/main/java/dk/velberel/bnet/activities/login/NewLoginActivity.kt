package dk.velberel.bnet.activities.login

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.biometric.BiometricManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import dk.velberel.bnet.R
import dk.velberel.bnet.activities.BNetActivity
import dk.velberel.bnet.api.ApplicationContext
import dk.velberel.bnet.api.Config
import dk.velberel.bnet.api.StatusCodeType
import dk.velberel.bnet.api.VolleySingleton
import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel
import dk.velberel.bnet.biometrics.BiometricsLoginController
import dk.velberel.bnet.biometrics.BiometricsState
import dk.velberel.bnet.biometrics.IBiometricCallbackListener
import dk.velberel.bnet.models.login.ChallengeRequestResponseDtm
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.AppCacheUtils
import dk.velberel.bnet.utils.ConfigUtils
import dk.velberel.bnet.utils.ConnectionUtils
import dk.velberel.bnet.utils.MyContextWrapper
import dk.velberel.bnet.utils.PrefUtils
import dk.velberel.bnet.utils.Security
import dk.velberel.bnet.utils.ViewUtils
import dk.velberel.bnet.utils.compatibility.LoginCompatibilityConverter
import dk.velberel.bnet.viewmodels.login.LoginTypeEnum
import dk.velberel.bnet.viewmodels.login.LoginViewModel
import dk.velberel.bnet.viewmodels.login.LoginViewModelFactory
import dk.velberel.bnet.views.dialogbuilders.ILoginDialogCallback
import dk.velberel.bnet.views.dialogbuilders.LoginDialogBuilderManager
import dk.velberel.bnet.views.dialogs.CustomInputDialogBuilder
import dk.velberel.bnet.views.login.CustomCredentialsComponentView

/**
 * Login screen for credentials, NemID and fingerprint logins. Each path requests the profile,
 * settles the instance guid, loads login data and then opens the main activity.
 */
open class NewLoginActivity : LoginFlatBase(), View.OnClickListener, OnGetContainerModelListener, AppCacheUtils.OnLoadListener,
    ILoginDialogCallback, IBiometricCallbackListener {

    // region - members - View members

    private lateinit var mTvLoginButton: TextView
    private lateinit var mTvNemIdLogin: TextView
    private lateinit var mTvBiometricIdLogin: TextView
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mCredentialsComponentView: CustomCredentialsComponentView
    private lateinit var mIvFingerprintShower: ImageView
    // endregion - members - View members

    // region - members - other members

    private val NEM_ID_LOGIN_RESULT_CODE = 1
    private lateinit var viewModel: LoginViewModel
    private lateinit var sharedPrefs: SharedPreferences
    private lateinit var biometricsController: BiometricsLoginController
    private var mChallengeDialog: CustomInputDialogBuilder? = null
    private val INSTANCE_GUID_KEY = "instanceguid"
    private val LOGGED_IN_USER_NAMES = "loggedinUsernames"
    private val TAG = "login_activity"
    private val dialogBuilder = LoginDialogBuilderManager()

    // endregion - members - other members

    // region - Initializers

    public override fun attachBaseContext(newBase: Context?) {
        // Wraps the context with the app's chosen locale so resources load in that language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, ApplicationContext.getInstance().locale))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_login)

        Config.hasNewLogin = true

        // Ask for storage permission
        ViewUtils.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // region - Initialize login process - caches
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)

        val converter = LoginCompatibilityConverter()
        // The old fingerprint status is converted before onResume reads biometrics_state_status.
        converter.convertBiometricsStatusFromOldFingerprint(sharedPrefs)

        // The view model survives configuration changes; the login type is reset to credentials on
        // each creation.
        viewModel = ViewModelProviders.of(this, LoginViewModelFactory()).get(LoginViewModel::class.java)
        viewModel.loginTypeType = LoginTypeEnum.CredentialsLogin

        dialogBuilder.setDialogInterfaceCallback(this)
        dialogBuilder.setContext(this)
        // endregion - Initialize login process - caches

        // region - View variables initialization
        initViews()
        // endregion - View variables initialization

        // region - Setup views and listeners
        setupViewListeners()
        observeViewModels()
        // endregion - Setup views and listeners

        val username = PrefUtils.getFromPrefs(this, "last_authenticated_username", "")
        // Pre-fills the username from the last credentials login. The field is empty when none was
        // saved.
        mCredentialsComponentView.setUsername(username)
    }

    override fun onResume() {
        super.onResume()

        // Set values for UI
        ViewUtils.setActivityLanguage(this)
        // Texts are reset on every resume so language changes are picked up.
        refreshViewValues()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The stored state defaults to FirstTime when nothing is saved. valueOf throws if the
            // stored text is not a BiometricsState name.
            val currentState = BiometricsState.valueOf(sharedPrefs.getString("biometrics_state_status", BiometricsState.FirstTime.name)!!)
            // While terms are on screen, the existing controller is kept instead of a new one
            // being built.
            if (!viewModel.isTermsOnScreen) {
                biometricsController = BiometricsLoginController(currentState, sharedPrefs, this, this)
            }
            this.viewModel.biometricState = currentState
            // FirstTime hides the toggle; every other state shows it with a matching label.
            if (currentState == BiometricsState.FirstTime) {
                mTvBiometricIdLogin.visibility = View.GONE
            } else {
                mTvBiometricIdLogin.visibility = View.VISIBLE
                this.setupFingerprintView()
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    // endregion - Initializers

    // region - Fields view model observers
    private val postLoginObserver = Observer<RequestResponseResource<String>?> {
        when(it?.status) {
            RepoRequestStatusType.SUCCESS -> {
                switchProgressLoading(false)
                // If login process was successful, get profile.
                viewModel.getMe()
            }
            RepoRequestStatusType.ERROR -> {
                // The fingerprint prompt is shown again before the status code is handled, so the
                // user can retry after any error.
                if (viewModel.loginTypeType === LoginTypeEnum.FingerprintLogin && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showFingerprintPrompt()
                }
                switchProgressLoading(false)
                when(it.statusCode) {
                    401 -> {
                        // Wrong credentials
                        resetFormWithError(getString(R.string.login_error_wrong_credentials))
                    }
                    403 -> {
                        // Closed app access
                        val message = String.format(getString(R.string.login_error_closed_app_access), getString(R.string.solution_name))
                        ViewUtils.showMessageOKCancel(this, message) { dialog, _ ->
                            dialog.dismiss()
                        }
                    }
                    409 -> {
                        if (viewModel.loginTypeType === LoginTypeEnum.CredentialsLogin) {
                            // On a credentials login, 409 means the server wants a challenge.
                            // false selects the non-email request; sendEmailChallengeRequest
                            // passes true.
                            viewModel.sendChallengeRequest(false, sharedPrefs)
                        } else if (viewModel.loginTypeType === LoginTypeEnum.FingerprintLogin) {
                            // Invalid fingerprint
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                resetFormWithError(getString(R.string.login_error_invalid_fingerprint))
                                // A 409 on fingerprint login clears the stored login data and sets
                                // the state to Off, so those credentials are not offered again.
                                removeFingerprintLogin()
                            } else {
                                resetFormWithError(getString(R.string.login_error_generic))
                            }
                        } else {
                            // Other error
                            resetFormWithError(getString(R.string.login_error_generic))
                        }
                    } else -> {
                        // Other error
                        resetFormWithError(getString(R.string.login_error_generic))
                    }
                }

            }
            RepoRequestStatusType.LOADING -> {
                switchProgressLoading(true)
            }
            null -> {
                // Should not be null but if happened, show generic error
                resetFormWithError(getString(R.string.login_error_generic))
            }
        }
    }

    /**
     * Retrieves the response from the ViewModel for request ChallengeRequest
     * This is the second step when logging in with credentials and the login requires a challenge
     * If succesfull, shows the challenge dialog, or informs the user that an email was sent
     * If error, shows error
     */
    private val challengeRequestObserver = Observer<RequestResponseResource<ChallengeRequestResponseDtm>?> {
        // The progress bar is hidden on every emission; LOADING turns it back on below.
        switchProgressLoading(false)
        if (it == null) {
            // Null error case, show generic error
            resetFormWithError(getString(R.string.login_error_generic))
        } else {
            when (it.status) {
                RepoRequestStatusType.SUCCESS -> {
                    val dtm = it.data
                    if (dtm != null) {
                        // When the challenge went by email, no dialog is built and only a toast is
                        // shown. Otherwise the dialog is kept in mChallengeDialog so
                        // switchRequestDialogLoading can reach its progress bar.
                        val wasEmail = dtm.wasEmail
                        if (wasEmail) {
                            switchRequestDialogLoading(false)
                            // If the challange request method was email
                            Toast.makeText(this, getString(R.string.login_twofactor_smsvalidation_email_sent), Toast.LENGTH_SHORT).show()
                        } else {
                            // Create challange dialog
                            val responseDtm = dtm.data
                            mChallengeDialog = dialogBuilder.buildChallengeDialog(responseDtm?.twoFactorType)
                        }
                    }
                }
                RepoRequestStatusType.ERROR -> {
                    switchProgressLoading(false)
                    switchRequestDialogLoading(false)
                    when (it.statusCode) {
                        401 -> {
                            // Wrong credentials
                            resetFormWithError(getString(R.string.login_error_wrong_credentials))
                        }
                        402 -> {
                            // Challange was requested by SMS, but SMS is not available
                            val message = String.format(getString(R.string.login_sms_not_available), getString(R.string.solution_name))
                            resetFormWithError(message)
                        }
                        406 -> {
                            // Phone number has not been attached to user
                            val message = String.format(getString(R.string.login_error_no_phone_attached), getString(R.string.solution_name))
                            resetFormWithError(message)
                        }
                        else -> {
                            // Other error
                            resetFormWithError(getString(R.string.login_error_generic))
                        }
                    }
                }
                RepoRequestStatusType.LOADING -> {
                    switchProgressLoading(true)
                }
            }
        }
    }

    /**
     * Retrieves response from request ChallengeAnswer sent from ViewModel
     * If request was successful, gets profile
     * If failed, shows error
     */
    private val challengeAnswerObserver = Observer<RequestResponseResource<String>?> {
        when(it?.status) {
            RepoRequestStatusType.SUCCESS -> {
                // If login was successful, get profile.
                viewModel.getMe()
            }
            RepoRequestStatusType.ERROR -> {
                switchProgressLoading(false)
                when(it.statusCode) {
                    401 -> {
                        // Wrong credentials
                        resetFormWithError(getString(R.string.login_error_wrong_credentials))
                    }
                    403 -> {
                        // Wrong SMS code confirmation
                        resetFormWithError(getString(R.string.login_error_sms_code_incorrect))
                    }
                    406 -> {
                        // Phone number has not been attached to user
                        val message = String.format(getString(R.string.login_error_no_phone_attached), getString(R.string.solution_name))
                        resetFormWithError(message)
                    }
                    410 -> {
                        // SMS expired
                        resetFormWithError(getString(R.string.login_error_sms_code_expired))
                    }
                    else -> {
                        // Other error
                        resetFormWithError(getString(R.string.login_error_generic))
                    }
                }
            }
            RepoRequestStatusType.LOADING -> {
                switchProgressLoading(true)
            }
            null -> {
                // Should never be reached, but still shows generic error if null
                resetFormWithError(getString(R.string.login_error_generic))
            }
        }
    }

    /**
     * Observer getting response from ViewModel regarding creation of user credentials for BNet
     * If successful, gets profile
     * If error, shows error
     */
    private val userCredentialsObserver = Observer<RequestResponseResource<String>?> {
        when(it?.status) {
            RepoRequestStatusType.SUCCESS -> {
                switchProgressLoading(false)

                // This is used to determine whether to call switchToMainActivity straight on success from userMeProfileObserver
                viewModel.isUserAfterCredntialsCreated = true
                viewModel.getMe()
            }
            RepoRequestStatusType.ERROR -> {
                switchProgressLoading(false)
                when(it.statusCode) {
                    409 -> {
                        // Username is already in use
                        resetFormWithError(getString(R.string.login_error_username_exists))
                    }
                    400 -> {
                        // Username or password invalid format
                        resetFormWithError(getString(R.string.login_nemid_create_user_username_password_validation_error_message))
                    }
                    401 -> {
                        // User could not be created
                        resetFormWithError(getString(R.string.create_user_fail_error))
                    }
                    else -> {
                        // Other error
                        resetFormWithError(getString(R.string.general_error))
                    }
                }
            }
            RepoRequestStatusType.LOADING -> {
                switchProgressLoading(true)
            }
            null -> {
                // Should not be null but if happened, show general error
                resetFormWithError(getString(R.string.general_error))
            }
        }

    }

    /**
     * Receives forgotten password response from view model
     * If successful, shows successful sent
     * If error, shows error.
     */
    private val forgotPasswordObserver = Observer<RequestResponseResource<String>?> {
        switchProgressLoading(false)
        when(it?.status) {
            RepoRequestStatusType.SUCCESS -> {
                // Email with new password was sent.
                Toast.makeText(this, getString(R.string.RecoverPasswordEmailSentSucces), Toast.LENGTH_LONG).show()
            }

            RepoRequestStatusType.ERROR -> {
                // Email was not sent
                resetFormWithError(getString(R.string.RecoverPasswordEmailSentFailed))
            }

            RepoRequestStatusType.LOADING -> {
                switchProgressLoading(true)
            }
            null -> {
                // Should not be null but if happened, show generic error
                resetFormWithError(getString(R.string.login_error_generic))
            }
        }
    }

    /**
     * Receives profile response from the ViewModel
     * If successful, continues the login process with the instanceguid
     * On error, shows responding message. (Most common: Wrong user type)
     * Will only be called to retrieve User type/Profile (Me)
     */
    private val userMeProfileObserver = Observer<RequestResponseResource<Profile?>?> {
        when(it?.status) {
            RepoRequestStatusType.SUCCESS -> {
                switchProgressLoading(false)
                // The profile is stored globally first, because switchToMainActivity reads it from
                // Profile.getInstance().
                Profile.setSelf(it.data)

                // If instanceguid is save in preferences, continue to Config settings load
                val savedGuid = PrefUtils.getFromPrefs(this, INSTANCE_GUID_KEY, "")

                // Instance guid flow: with a saved guid the next step depends on login type.
                // Without one, getInstanceGuid runs, retrieveInstanceGuidObserver posts the guid,
                // and sendInstanceGuidObserver saves it and loads login data.
                if (savedGuid != null && savedGuid.isNotEmpty()) {
                    when (viewModel.loginTypeType) {
                        LoginTypeEnum.CredentialsLogin -> {
                            // If the username is not in the logged in usernames, the instanceguid must be saved at backend for this user
                            if (viewModel.usernames!!.contains(viewModel.usernameInputValue)) {
                                AppCacheUtils.getInstance(this).loadLoginData(this, false)
                            } else {
                                viewModel.postInstanceGuid(savedGuid)
                            }
                        }
                        LoginTypeEnum.NemIdLogin -> {
                            // If credentials were just created, go straight to the main activity
                            if (viewModel.isUserAfterCredntialsCreated) {
                                // credentialsDialogInputValue was set in createUserCredentials.
                                switchToMainActivity(viewModel.credentialsDialogInputValue.username)
                            } else {
                                AppCacheUtils.getInstance(this).loadLoginData(this, false)
                            }
                        }
                        LoginTypeEnum.FingerprintLogin -> {
                            AppCacheUtils.getInstance(this).loadLoginData(this, false)
                        }
                    }
                } else {
                    // No saved instanceguid, retrieve one from backend
                    viewModel.getInstanceGuid()
                }
            }
            RepoRequestStatusType.ERROR -> {
                switchProgressLoading(false)
                // Only the wrong-user-type code gets its own message; every other code shows the
                // generic error.
                if (it.statusCode == StatusCodeType.UserTypeNotValidForApp.statusCode) {
                    // Wrong app type - show message to user.
                    resetFormWithError(getString(R.string.login_alert_message_wrong_user_type))
                } else {
                    // Another Error from backend - show generic message
                    resetFormWithError(getString(R.string.login_error_generic))
                }
            }
            RepoRequestStatusType.LOADING -> {
                switchProgressLoading(true)
            }
            null -> {
                // Should not be null but if happened, show generic error.
                resetFormWithError(getString(R.string.login_error_generic))
            }
        }
    }

    /**
     * Receives InstanceGuid for the app/instance from backend
     * If successful, posts the instanceguid to backend.
     * If error, shows a generic login error.
     * Request is called from userMeProfileObserver when no instanceguid was saved
     */
    private val retrieveInstanceGuidObserver = Observer<RequestResponseResource<String>?> {
        when(it?.status) {
            RepoRequestStatusType.SUCCESS -> {
                // The response data must be non-null; casting null to String throws.
                viewModel.postInstanceGuid(it.data as String)
            }
            RepoRequestStatusType.ERROR -> {
                switchProgressLoading(false)
                resetFormWithError(getString(R.string.login_error_generic))
            }
            // LOADING leaves the progress bar as it was.
            RepoRequestStatusType.LOADING -> { }
            null -> {
                // Should not be null but if happened in error, show generic error.
                resetFormWithError(getString(R.string.login_error_generic))
            }
        }

    }

    /**
     * Receives confirmation from backend if instanceguid has successfully been saved.
     * If successful, it saves the instanceguid to preferences and loads the login data
     * If error, shows generic login error.
     * Request is called from retrieveInstanceGuidObserver and userMeProfileObserver
     */
    private val sendInstanceGuidObserver = Observer<RequestResponseResource<String>?> {
        when(it?.status) {
            RepoRequestStatusType.SUCCESS -> {
                switchProgressLoading(false)
                // The value saved is viewModel.getSavedInstanceGuid(), not the response body, so
                // the view model must still hold the guid it just posted.
                PrefUtils.saveToPrefs(this, INSTANCE_GUID_KEY, viewModel.getSavedInstanceGuid())
                AppCacheUtils.getInstance(this).loadLoginData(this, false)
            }
            RepoRequestStatusType.ERROR -> {
                switchProgressLoading(false)
                resetFormWithError(getString(R.string.login_error_generic))
            }
            RepoRequestStatusType.LOADING -> {
                switchProgressLoading(true)
            }
            null -> {
                // Should not be null but if happened in error, show generic error.
                resetFormWithError(getString(R.string.login_error_generic))
            }
        }
    }
    // endregion

    // region - Set values and views
    private fun initViews() {
        mTvLoginButton = findViewById(R.id.textview_login_login_button)
        mTvNemIdLogin = findViewById(R.id.textview_login_nemid)
        // NemID visibility is set once at creation from Config.hasNemId.
        if (Config.hasNemId) {
            mTvNemIdLogin.visibility = View.VISIBLE
        } else {
            mTvNemIdLogin.visibility = View.GONE
        }
        mTvBiometricIdLogin = findViewById(R.id.textview_login_fingerprint_toggle)
        mProgressBar = findViewById(R.id.progressbar_login)
        mCredentialsComponentView = findViewById(R.id.linearLayout_container_login_credentials)
        mIvFingerprintShower = findViewById(R.id.imageview_login_fingerprint_shower)
        findViewById<ImageView>(R.id.imageview_login_logo).visibility = View.VISIBLE
    }

    /**
     * Connects view model livedata observers to corresponding fields.
     */
    private fun observeViewModels() {
        viewModel.getPostLoginLiveEvent.observe(this, postLoginObserver)
        viewModel.challengeRequestLiveEvent.observe(this, challengeRequestObserver)
        viewModel.challengeAnswerLiveEvent.observe(this, challengeAnswerObserver)
        viewModel.userCredentialLiveEvent.observe(this, userCredentialsObserver)
        viewModel.getPasswordResetLiveEvent.observe(this, forgotPasswordObserver)
        viewModel.getRetrieveInstanceGuidLiveEvent.observe(this, retrieveInstanceGuidObserver)
        viewModel.getSendInstanceGuidLiveEvent.observe(this, sendInstanceGuidObserver)
        viewModel.getMeLiveEvent.observe(this, userMeProfileObserver)
    }

    // ------------------------------------------------------------------------
    // ---------------------------- region - Localization ---------------------
    // ------------------------------------------------------------------------
    private fun refreshViewValues() {
        mTvLoginButton.text = getString(R.string.login_button_login)
        mTvNemIdLogin.text = getString(R.string.Login_med_NemID)
        mCredentialsComponentView.refreshText()
    }

    // ------------------------------------------------------------------------
    // ---------------------------- end region - Localization -----------------
    // ------------------------------------------------------------------------

    // endregion - Set values and views

    // region - Button listeners
    private fun setupViewListeners() {
        mTvLoginButton.setOnClickListener(this)
        mTvNemIdLogin.setOnClickListener(this)
        mTvBiometricIdLogin.setOnClickListener(this)
        mIvFingerprintShower.setOnClickListener(this)
        mCredentialsComponentView.setOnContainerGetListener(this)
        mCredentialsComponentView.setContainerOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.textview_login_login_button -> {
                // Check if username and password fields are filled in
                if (viewModel.usernameInputValue?.isNotEmpty() == true
                        && viewModel.passwordInputValue?.isNotEmpty() == true) {
                    startCredentialsLoginProcess()
                }
            }
            R.id.textview_login_nemid -> {
                // Handle NemID clicks
                loginWithNemId()
            }
            R.id.textview_login_fingerprint_toggle -> {
                // Handle fingerprint toggle clicks
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    handleToggleFingerprintActivation()
                }
            }
            R.id.textview_login_forgot_password -> {
                // Prompt dialog to reset password
                dialogBuilder.buildForgotPasswordDialog(viewModel.usernameInputValue)
            }
            R.id.imageview_login_fingerprint_shower -> {
                // Prompt fingerprint dialog
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showFingerprintPrompt()
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun handleToggleFingerprintActivation() {
        when (viewModel.biometricState) {
            // On and ActivateOnLogin both lead to the removal confirmation. FirstTime falls
            // through to the empty branch and does nothing.
            BiometricsState.On -> {
                // User needs to deactivate / remove fingerprint login
                dialogBuilder.buildConfirmRemoveFingerprintLoginDialog()
            }
            BiometricsState.ActivateOnLogin -> {
                // User wants to turn off fingerprint activation on login
                dialogBuilder.buildConfirmRemoveFingerprintLoginDialog()
            }
            BiometricsState.Off -> {
                // If fingerprint available, then activate, otherwise request to user
                if (biometricsController.biometricManagerAuth == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
                    // If Biometrics is not enabled on the device we will allow the user to enable Biometrics from the phone settings
                    dialogBuilder.buildSecuritySettingsDialog()
                } else {
                    dialogBuilder.buildFingerprintActivateDialog()
                    // Activate fingerprint login on the next successful login
                    viewModel.setBiometricsState(sharedPrefs, BiometricsState.ActivateOnLogin)
                    // The label changes to remove right away, before any login has happened.
                    mTvBiometricIdLogin.text = getString(R.string.login_biometrics_fingerprint_remove)
                }
            } else -> { }
        }
    }

    override fun startSecuritySettingsIntent() {
        startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
    }

    private fun loginWithNemId() {
        // The request code is matched in onActivityResult.
        startActivityForResult(Intent(this, NemIdActivity::class.java), NEM_ID_LOGIN_RESULT_CODE)
    }

    /**
     * Shows a message for a failed fingerprint login
     */
    @TargetApi(23)
    override fun handleBiometricFail() {
        Toast.makeText(this, getString(R.string.login_biometrics_error_failed_to_login_with_fingerprint), Toast.LENGTH_SHORT).show()
    }

    @TargetApi(23)
    override fun handleBiometricsUserLockout() {
        Toast.makeText(this, getString(R.string.login_biometrics_error_user_lockout), Toast.LENGTH_LONG).show()
    }

    override fun handleBiometricsUserLockoutPermanent() {
        dialogBuilder.buildSecuritySettingsDialog()
    }

    override fun handleBiometricsCancelled() {
        // Ask the user whether to remove fingerprint login
        dialogBuilder.buildConfirmRemoveFingerprintLoginDialog()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun showFingerprintPrompt() {
        biometricsController.showFingerprintPromptDialog()
    }

    // endregion - Button listeners

    private fun setupFingerprintView() {
        when(viewModel.biometricState) {
            BiometricsState.Off -> {
                // Change text to activate fingerprint login
                mTvBiometricIdLogin.text = getString(R.string.login_biometrics_fingerprint_activate)
            }
            else -> {
                // Change text to deactivate fingerprint login
                mTvBiometricIdLogin.text = getString(R.string.login_biometrics_fingerprint_remove)
            }
        }
    }

    /**
     * Starts the login with Email/Username and Password
     * Checks valid internet connection
     */
    private fun startCredentialsLoginProcess() {
        viewModel.loginTypeType = LoginTypeEnum.CredentialsLogin

        // Check internet connection, else show error
        if (!ConnectionUtils.hasInternetConnection(this)) {
            Toast.makeText(this, resources.getString(R.string.login_error_no_internet), Toast.LENGTH_LONG).show()
        } else {

            // region - Application guid handling - Hack for demo user
            var instanceGuid = PrefUtils.getFromPrefs(this, INSTANCE_GUID_KEY, "")
            // For this one username, matched case-insensitively, and this exact password, the
            // saved instance guid is replaced with a fixed one.
            if (viewModel.usernameInputValue?.lowercase() == "sampleaccount") {
                if (viewModel.passwordInputValue == "PASSWORD_PLACEHOLDER") {
                    instanceGuid = "INSTANCE_GUID_PLACEHOLDER"
                }
            }
            // endregion - Application guid handling - Hack for demo user

            val usernamesList = PrefUtils.getSerializeable(this, LOGGED_IN_USER_NAMES) as ArrayList<String>?
            val usernamesSet = HashSet<String>()
            if (usernamesList != null) {
                usernamesSet.addAll(usernamesList)
            }
            viewModel.setLoggedInUsers(usernamesSet)
            // Only reached from onClick after both values were checked non-empty, which the !!
            // relies on.
            viewModel.loginWithoutChallenge(viewModel.usernameInputValue!!, viewModel.passwordInputValue!!, instanceGuid)
        }
    }

    // ------------------------------------------------------------------------
    // ---------------------------- region - Dialogs --------------------------
    // ------------------------------------------------------------------------

    override fun sendEmailChallengeRequest() {
        // Its progress bar is turned off again by challengeRequestObserver.
        switchRequestDialogLoading(true)
        viewModel.sendChallengeRequest(true, sharedPrefs)
    }

    override fun sendChallengeAnswer(answer: String)  {
        viewModel.sendChallengeAnswer(answer)
    }

    /**
     * Toggles the loading progress bar of the challenge dialog
     */
    private fun switchRequestDialogLoading(isLoading: Boolean) {
        // Does nothing when no challenge dialog has been built, for example on the email path.
        if (mChallengeDialog != null)
            if (isLoading) {
                mChallengeDialog!!.progressBar.visibility = View.VISIBLE
            } else {
                mChallengeDialog!!.progressBar.visibility = View.GONE
            }
    }

    // ------------------------------------------------------------------------
    // ---------------------------- end region - Dialogs ----------------------
    // ------------------------------------------------------------------------

    // ------------------------------------------------------------------------
    // ---------------------------- region - Helper methods -------------------
    // ------------------------------------------------------------------------

    private fun switchProgressLoading(isLoading: Boolean) {
        if (isLoading)
            mProgressBar.visibility = View.VISIBLE
        else
            mProgressBar.visibility = View.GONE
    }

    /**
     * Only hides the progress bar and shows a long toast; the field contents are left unchanged.
     */
    private fun resetFormWithError(errorText: String) {
        switchProgressLoading(false)

        Toast.makeText(this, errorText, Toast.LENGTH_LONG).show()
    }

    override fun switchToMainActivity(username: String?) {
        // Save success configuration params and start BNet Activity.
        setAppConfigParameters(Profile.getInstance().appConfigurationSettings)
        viewModel.isUserAfterCredntialsCreated = false

        // NemID logins are never added to the list, so a later credentials login for that user
        // posts the instance guid again.
        if (viewModel.loginTypeType != LoginTypeEnum.NemIdLogin) {
            // The username is not saved when logged in with NemID
            saveUsernameToLoggedInUserList(username)
        }

        mCredentialsComponentView.clearTextValues()

        // Only credentials logins update the name that onCreate pre-fills.
        if (viewModel.loginTypeType == LoginTypeEnum.CredentialsLogin)
            PrefUtils.saveToPrefs(this, "last_authenticated_username", viewModel.usernameInputValue)

        val intent = Intent(this, BNetActivity::class.java)
        // The main activity starts in a new task, and this activity is not finished here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun saveUsernameToLoggedInUserList(username: String?) {
        if (username != null) {
            viewModel.appendLoggedInUser(username)
        }
        // The list is persisted even when username is null. It is copied into an ArrayList for the
        // serializable store, and usernames must already be set.
        val usernamesList = ArrayList(viewModel.usernames!!)
        PrefUtils.saveSerializeable(this, LOGGED_IN_USER_NAMES, usernamesList)
    }

    // Handles fingerprint login. Receives the stored username and password
    // and calls the normal BNet login.
    override fun handleBiometricSuccess(username: String, password: String) {
        // An empty guid is used when none has been saved yet.
        val instanceGuid = PrefUtils.getFromPrefs(applicationContext, INSTANCE_GUID_KEY, "")

        viewModel.loginTypeType = LoginTypeEnum.FingerprintLogin
        viewModel.loginWithoutChallenge(username, password, instanceGuid)
    }

    // User has answered yes or no to activating fingerprint login. Saves encrypted
    // password and username.
    override fun hasUserAllowedFingerprint(hasUserAllowedFingerprint: Boolean) {

        val edit = sharedPrefs.edit()

        // Allowing fingerprint sets the state to On, stores the password encrypted under
        // "password_key", and stores the username as entered. Both branches apply the edit and
        // then switch to the main activity.
        if (hasUserAllowedFingerprint) {
            viewModel.setBiometricsState(sharedPrefs, BiometricsState.On)

            val security = Security.getInstance(this)

            edit.putString("encrypted_password", security.encryptString("password_key", viewModel.passwordInputValue))
            edit.putString("username_storage_new", viewModel.usernameInputValue)

        } else {
            viewModel.setBiometricsState(sharedPrefs, BiometricsState.Off)
        }

        edit.apply()
        switchToMainActivity(viewModel.usernameInputValue)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun removeFingerprintLogin() {
        // Clears the stored login data first, then sets the state to Off and resets the label.
        biometricsController.clearLoginData()
        viewModel.setBiometricsState(sharedPrefs, BiometricsState.Off)

        mTvBiometricIdLogin.text = getString(R.string.login_biometrics_fingerprint_activate)
    }

    // ------------------------------------------------------------------------
    // ---------------------------- end region - Helper methods ---------------
    // ------------------------------------------------------------------------

    // ------------------------------------------------------------------------
    // ---------------------------- region - Activity Result, Results Listener
    // ------------------------------------------------------------------------

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the NemID activity continues. The token extra may be null
        // and is passed on unchanged before the profile is requested.
        if (requestCode == NEM_ID_LOGIN_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            val resultToken = data?.getStringExtra("token")
            VolleySingleton.getInstance().setToken(resultToken)

            viewModel.loginTypeType = LoginTypeEnum.NemIdLogin

            viewModel.getMe()
        }
    }

    fun setAppConfigParameters(appConfigSettings: Map<String, String>?) {
        // The only caller passes Profile's own settings, so the checked map and the one handed on
        // are the same.
        if (appConfigSettings != null && !appConfigSettings.isEmpty()) {
            ConfigUtils.handleConfigParametersFromDisctionary(Profile.getInstance().appConfigurationSettings, this)
        }
    }

    /**
     * If the user wants to create user credentials after logging in with NemID, no challenge will be required
     * BNet API will receive credentials dto and post credentials to user
     */
    override fun createUserCredentials(credentialsModel: CredentialsModel) {
        viewModel.credentialsDialogInputValue = credentialsModel
        viewModel.createUserCredentials(credentialsModel.username, credentialsModel.password)
    }

    /**
     * After a NemID login, lets the user choose with the existing username, or create credentials
     */
    override fun handleNemIdUserCredentials() {
        // A profile that already has a username gets the choice dialog; otherwise the user is
        // asked to create credentials.
        if (!Profile.getInstance().Username.isNullOrEmpty()) {
            dialogBuilder.buildUserChoiceDialog(Profile.getInstance().Username, "")
        } else {
            dialogBuilder.buildInputCredentialsDialog(getString(R.string.Opret_bruger))
        }
    }

    override fun onContainerModelGet(containerModel: BaseViewContainerModel<*>?) {
        if (containerModel is CredentialsModel) {
            viewModel.passwordInputValue = containerModel.password
            // Keeps the view model in step with the credentials component; the login click reads
            // these values.
            viewModel.setUserNameInputValue(containerModel.username)
        }
    }

    override fun handleBiometricError() {
        // Currently not used
    }

    override fun getPasswordReset(username: String) {
        viewModel.getPasswordReset(username)
    }

    override fun doneLoading(isFromNemId: Boolean) {
        switchProgressLoading(false)
        // NemID logins end in the info dialog here; every other login type handles biometrics and
        // then finishes.
        if (viewModel.loginTypeType == LoginTypeEnum.NemIdLogin) {
            dialogBuilder.buildNemIdFingerprintInfoDialog()
        } else {
            // Ensure biometrics is handled
            if (viewModel.biometricState == BiometricsState.ActivateOnLogin && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                biometricsController.storeUserDetails(viewModel.usernameInputValue, viewModel.passwordInputValue)
                viewModel.biometricState = BiometricsState.On
            }
            handleFinishLoginProcess()
        }
    }

    private fun handleFinishLoginProcess() {
        // Saving fingerprint data is offered only in the FirstTime state, on API 23+, and when the
        // biometric manager reports success. A null username returns without switching activity.
        if (viewModel.biometricState == BiometricsState.FirstTime
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && biometricsController.biometricManagerAuth == BiometricManager.BIOMETRIC_SUCCESS) {
                dialogBuilder.buildSaveFingerPrintDataToLoginDialog(viewModel.usernameInputValue
                        ?: return)
        } else {
            switchToMainActivity(viewModel.usernameInputValue)
        }
    }

    // ------------------------------------------------------------------------
    // ---------------------------- end region - Activity Result --------------
    // ------------------------------------------------------------------------
}
