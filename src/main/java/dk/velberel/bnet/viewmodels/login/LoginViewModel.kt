/*
 * Holds login screen input and state, and passes each login, challenge, credential, password
 * reset, profile and terms action on to the login or user repository. Username and password sit in
 * private LiveData and are read back with !! when requests go out, so setUserNameInputValue and
 * the passwordInputValue setter must run before attemptLogin, sendChallengeRequest or
 * sendChallengeAnswer. The event fields are the repositories' own objects, taken when the
 * ViewModel is built, so the view observes them while this class only starts requests. Instance
 * guid, known usernames and biometric state are kept in fields here, and only the biometric state
 * and a blanked instance guid reach shared preferences.
 */
package dk.velberel.bnet.viewmodels.login

import android.content.SharedPreferences

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel
import dk.velberel.bnet.biometrics.BiometricsState
import dk.velberel.bnet.models.login.ChallengeRequestResponseDtm
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.repositories.login.interfaces.ILoginRepository
import dk.velberel.bnet.repositories.user.interfaces.IUserRepository
import dk.velberel.bnet.utils.SingleLiveEvent
import dk.velberel.bnet.utils.ViewUtils

import java.util.HashSet

class LoginViewModel(private val loginRepository: ILoginRepository, private val userRepository: IUserRepository) : ViewModel() {

    //Constants
    private val TAG = "activity_login"

    //Variables
    var isTermsOnScreen = false
    var isUserAfterCredntialsCreated = false
    private val usernameInputLiveData = MutableLiveData<String>()
    private val passwordInputLiveData = MutableLiveData<String>()
    /**
     * Starts empty and changes only through setInstanceGuid; attemptLogin ignores it and takes its
     * guid as a parameter.
     */
    private var instanceGuid = ""
    var credentialsDialogInputValue = CredentialsModel()
    /**
     * setLoggedInUsers replaces the whole set, and usernames returns this same object rather than
     * a copy, so outside changes to either set show here.
     */
    private var loggedInUsernames = HashSet<String>()
    var loginTypeType = LoginTypeEnum.CredentialsLogin
    var biometricState: BiometricsState = BiometricsState.FirstTime

    //LiveData
    val getPostLoginLiveEvent: SingleLiveEvent<RequestResponseResource<String>> = loginRepository.getPostLoginLiveEvent()
    val challengeRequestLiveEvent: SingleLiveEvent<RequestResponseResource<ChallengeRequestResponseDtm>> = loginRepository.getChallengeRequestLiveEvent()
    val challengeAnswerLiveEvent: SingleLiveEvent<RequestResponseResource<String>> = loginRepository.getChallengeAnswerLiveEvent()
    val userCredentialLiveEvent: SingleLiveEvent<RequestResponseResource<String>> = loginRepository.getCreateCredentialsLiveEvent()
    val getRetrieveInstanceGuidLiveEvent: SingleLiveEvent<RequestResponseResource<String>> = loginRepository.getInstanceGuidLiveEvent()
    val getSendInstanceGuidLiveEvent: SingleLiveEvent<RequestResponseResource<String>> = loginRepository.getSendInstanceGuidLiveEvent()
    val getPasswordResetLiveEvent: SingleLiveEvent<RequestResponseResource<String>> = loginRepository.getPasswordResetLiveEvent()
    val getMeLiveEvent: SingleLiveEvent<RequestResponseResource<Profile?>> = userRepository.profileMeLiveEvent
    val getTermsOfAgreementLiveEvent: SingleLiveEvent<RequestResponseResource<String?>> = userRepository.termsResponseLiveEvent

    //Methods
    fun attemptLogin(instanceGuid: String?) {
        // With no guid, a challenge request is sent with useEmail false instead of a login.
        if (instanceGuid == null) {
            loginRepository.postChallengeRequest(usernameInputLiveData.value!!, passwordInputLiveData.value!!, false)
        } else {
            loginRepository.postLogin(usernameInputLiveData.value!!, passwordInputLiveData.value!!, instanceGuid)
        }
    }

    fun postInstanceGuid(instanceGuid: String?) {
        // setInstanceGuid applies !!, so a null guid throws here before the device name is read or
        // anything is posted.
        setInstanceGuid(instanceGuid)

        val deviceName: String = ViewUtils.getDeviceName()
        loginRepository.postInstanceGuid(deviceName, instanceGuid)
    }

    fun getInstanceGuid() {
        loginRepository.getInstanceGuid()
    }

    fun sendChallengeRequest(useEmail: Boolean, sharedPreferences: SharedPreferences) {
        // Overwrites the "instanceguid" preference with an empty string before the new challenge
        // request goes out.
        sharedPreferences.edit().putString("instanceguid", "").apply()
        loginRepository.postChallengeRequest(usernameInputLiveData.value!!, passwordInputLiveData.value!!, useEmail)
    }

    fun sendChallengeAnswer(activationCode: String) {
        loginRepository.putChallengeAnswer(usernameInputLiveData.value!!, passwordInputLiveData.value!!, activationCode)
    }

    fun createUserCredentials(username: String, password: String) {
        loginRepository.createUserCredentials(username, password)
    }

    fun getPasswordReset(username: String) {
        loginRepository.getPasswordReset(username)
    }

    fun getMe() {
        userRepository.getUserProfile()
    }

    fun sendTermsOfAgreementAnswer(userId: Int, termsOfServiceId: String?) {
        userRepository.postTermsOfAgreementAnswer(userId, termsOfServiceId)
    }

    fun loginWithoutChallenge(username: String, password: String, instanceGuid: String?) {
        loginRepository.postLogin(username, password, instanceGuid)
    }

    fun getSavedInstanceGuid(): String? {
        return instanceGuid
    }

    val usernameInputValue: String? get() {
        // Never yields null despite the nullable type: when no username has been set, this returns
        // an empty string.
        return if (usernameInputLiveData.value == null) "" else usernameInputLiveData.value
    }

    fun setUserNameInputValue(username: String) {
        usernameInputLiveData.value = username
    }

    var passwordInputValue: String? get() {
        return if (passwordInputLiveData.value == null) "" else passwordInputLiveData.value
    }

    set(password) {
        passwordInputLiveData.value = password
    }

    fun setInstanceGuid(instanceGuid: String?) {
        this.instanceGuid = instanceGuid!!
    }

    fun appendLoggedInUser(username: String) {
        loggedInUsernames.add(username)
    }

    /**
     * Returns the live backing set, so adding to the result has the same effect as
     * appendLoggedInUser.
     */
    val usernames: HashSet<String>? get() {
        return loggedInUsernames
    }

    fun setLoggedInUsers(usernames: HashSet<String>) {
        loggedInUsernames = usernames
    }

    fun setBiometricsState(sharedPreferences: SharedPreferences, biometricState: BiometricsState) {
        val editor = sharedPreferences.edit()
        // Saved by the enum constant's name, so renaming a BiometricsState constant changes what
        // is stored; apply() writes asynchronously, and the in-memory field is updated right
        // after.
        editor.putString("biometrics_state_status", biometricState.name)
        editor.apply()
        this.biometricState = biometricState
    }
}
