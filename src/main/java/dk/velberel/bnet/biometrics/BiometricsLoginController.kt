/*
 * Drives biometric login for an activity. On construction it checks that the device can
 * authenticate and, when the given state is On, builds and shows the prompt. Showing the prompt
 * rechecks the state saved in preferences, generates a keystore key and authenticates with a
 * cipher bound to it, and the results go to BiometricsAuthCallbackHandler. storeUserDetails saves
 * credentials and sets the state to On, while clearLoginData removes them.
 * buildBiometricAuthPrompt must run before showFingerprintPromptDialog.
 */
package dk.velberel.bnet.biometrics

import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import dk.velberel.bnet.R
import dk.velberel.bnet.utils.Security
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.util.concurrent.Executor
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException

@RequiresApi(23)
class BiometricsLoginController(biometricsState: BiometricsState, private val sharedPreferences: SharedPreferences, private val context: FragmentActivity, biometricCallbackListener: IBiometricCallbackListener) {
    private lateinit var executor: Executor
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo
    private lateinit var keyManager: BiometricsKeyManager
    private lateinit var biometricManager: BiometricManager
    /**
     * Declared above the init block, so it is already set when setupBiometrics runs from the
     * constructor.
     */
    private var biometricsCallbackHandler: BiometricsAuthCallbackHandler = BiometricsAuthCallbackHandler(context, biometricCallbackListener)
    private val TAG = "login_activity"

    init {
        // check initial state
        setupBiometrics(biometricsState)
    }

    // init cipher
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        NoSuchPaddingException::class
    )
    private fun initCipher(): Cipher {
        // The alias is the package name with .storedPassword appended.
        val keyName = context.packageName + ".storedPassword"
        keyManager = BiometricsKeyManager(keyName)

        val keyGenParameterSpec = KeyGenParameterSpec.Builder(keyName,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            .setUserAuthenticationRequired(true)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
            .build()

        // Runs on every showing, so each prompt generates a key again under the same alias.
        keyManager.generateSecretKey(keyGenParameterSpec)
        val cipher = keyManager.getCipher()
        val secretKey = keyManager.getSecretKey()

        // Initialized for encryption only; the success handler reads the saved password instead of
        // using this cipher.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)

        return cipher
    }

    fun buildBiometricAuthPrompt(){
        executor = ContextCompat.getMainExecutor(context)
        biometricPrompt = BiometricPrompt(context, executor,
            biometricsCallbackHandler
        )

        // Falls back to an empty string, so the subtitle shows no name when none has been stored.
        val username =
            sharedPreferences.getString("username_storage_new", "")
        val promptTitle = String.format(context.getString(R.string.login_biometrics_fingerprint_dialog_prompt_title), context.getString(R.string.app_name))
        val promptMessage = String.format(context.getString(R.string.login_biometrics_fingerprint_dialog_prompt_content), username)

        // build prompt info
        promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(promptTitle)
            .setSubtitle(promptMessage)
            .setNegativeButtonText(context.getString(R.string.login_biometrics_fingerprint_remove))
            .build()
    }

    fun cancelBiometricAuthPrompt(){
        // cancel authentication
        if (::biometricPrompt.isInitialized) {
            biometricPrompt.cancelAuthentication()
        }
    }

    fun clearLoginData() {
        val editor = sharedPreferences.edit()
        editor.remove("encrypted_password")
        editor.remove("username_storage_new")
        // invalidate login data for biometrics
        cancelBiometricAuthPrompt()
        editor.apply()
    }

    // get state
    val biometricManagerAuth: Int get() {
        return biometricManager.canAuthenticate()
    }

    fun setupBiometrics(biometricsState: BiometricsState){
        biometricManager = BiometricManager.from(context)
        // Only BIOMETRIC_SUCCESS acts; statuses such as no hardware or nothing enrolled leave the
        // prompt unbuilt.
        when (biometricManager.canAuthenticate()) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                if(biometricsState == BiometricsState.On){
                    buildBiometricAuthPrompt()
                    showFingerprintPromptDialog()
                }
            }
        }
    }
    fun showFingerprintPromptDialog(){
        // show prompt
        val biometricsStatusString = sharedPreferences.getString("biometrics_state_status", BiometricsState.FirstTime.name)
        val biometricsState = BiometricsState.valueOf(biometricsStatusString!!)
        if(biometricsState == BiometricsState.On) {
            try {
                val cipher = initCipher()
                biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
            } catch (e: Exception) {
                Toast.makeText(
                    context,
                    context.getString(R.string.login_biometrics_error_prompt_not_authenticated),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    // when user logins properly - store creds for biometric
    fun storeUserDetails(username: String?, password: String?) {
        // create editor
        val editor = sharedPreferences.edit()

        // Security encrypt password
        val encryptedPassword = Security.getInstance(context)
            .encryptString("password_key", password)

        // store details
        editor.putString("encrypted_password", encryptedPassword)
        editor.putString("username_storage_new", username)
        // Marks biometrics as On so that the next showFingerprintPromptDialog call goes ahead.
        editor.putString("biometrics_state_status", BiometricsState.On.name)
        editor.apply()
    }
}
