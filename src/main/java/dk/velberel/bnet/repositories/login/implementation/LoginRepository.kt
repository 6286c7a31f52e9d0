/*
 * Runs the login-related network calls and reports each kind on its own SingleLiveEvent stream.
 * Every request method first sets its stream to loading. It then passes VolleyFeedHandles a
 * NetworkListener, whose onError or acceptResponse callback replaces that value with an error
 * carrying the status code or a success with the default code 200. The get...LiveEvent methods
 * hand out those same stream fields. Because the shared instance owns the streams, a new call of
 * one kind overwrites that kind's previous result.
 */
package dk.velberel.bnet.repositories.login.implementation

import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.models.login.ActivationType
import dk.velberel.bnet.models.login.ChallengeRequestResponseDtm
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.repositories.login.interfaces.ILoginRepository
import dk.velberel.bnet.utils.SingleLiveEvent

class LoginRepository : ILoginRepository {
    companion object {
        val instance: LoginRepository = LoginRepository()
    }

    /**
     * One VolleyFeedHandles serves every request this repository makes.
     */
    private val volleyFeedHandles = VolleyFeedHandles()

    /**
     * Each request kind has its own stream, so requests of different kinds don't overwrite each
     * other's states.
     */
    private val postLoginLiveData = SingleLiveEvent<RequestResponseResource<String>>()
    private val challengeAnswerLiveData = SingleLiveEvent<RequestResponseResource<String>>()
    /**
     * Unlike the other streams, this one is internal, so code in the same module can read or set
     * it directly and not only through getChallengeRequestLiveEvent.
     */
    internal val challengeRequestLiveData = SingleLiveEvent<RequestResponseResource<ChallengeRequestResponseDtm>>()
    private val passwordResetLiveData = SingleLiveEvent<RequestResponseResource<String>>()
    private val instanceGuidLiveData = SingleLiveEvent<RequestResponseResource<String>>()
    private val sendInstanceGuidLiveData = SingleLiveEvent<RequestResponseResource<String>>()
    private val createUserCredentialsLiveData = SingleLiveEvent<RequestResponseResource<String>>()


    override fun createUserCredentials(username: String, password: String) {
        // String streams use an empty string as the data for loading and error states, so data is
        // non-null outside success.
        createUserCredentialsLiveData.value = RequestResponseResource.loading("")
        volleyFeedHandles.putUserCredentials(username, password, object : NetworkListener<String?> {
            override fun onError(error: String?, statusCode: Int) {
                createUserCredentialsLiveData.value = RequestResponseResource.error(error, "", statusCode)
            }

            override fun acceptResponse(data: String?) {
                createUserCredentialsLiveData.value = RequestResponseResource.success(data)
            }

        })
    }

    /**
     * Each getter returns the same object on every call, so an observer attached once sees every
     * later request of that kind.
     */
    override fun getChallengeAnswerLiveEvent(): SingleLiveEvent<RequestResponseResource<String>> {
        return challengeAnswerLiveData
    }

    override fun getChallengeRequestLiveEvent(): SingleLiveEvent<RequestResponseResource<ChallengeRequestResponseDtm>> {
        return challengeRequestLiveData
    }

    override fun getCreateCredentialsLiveEvent(): SingleLiveEvent<RequestResponseResource<String>> {
        return createUserCredentialsLiveData
    }

    /**
     * Starts a request and returns nothing; the GUID or the error arrives on the stream from
     * getInstanceGuidLiveEvent.
     */
    override fun getInstanceGuid() {
        instanceGuidLiveData.value = RequestResponseResource.loading("")
        volleyFeedHandles.getInstanceGuid(object : NetworkListener<String> {
            override fun onError(error: String?, statusCode: Int) {
                instanceGuidLiveData.value = RequestResponseResource.error(error, "", statusCode)
            }

            override fun acceptResponse(data: String?) {
                instanceGuidLiveData.value = RequestResponseResource.success(data)
            }

        })
    }

    override fun getInstanceGuidLiveEvent(): SingleLiveEvent<RequestResponseResource<String>> {
        return instanceGuidLiveData
    }

    override fun getPasswordReset(username: String) {
        passwordResetLiveData.value = RequestResponseResource.loading("")
        volleyFeedHandles.getPasswordReset(username, object : NetworkListener<String> {
            override fun onError(error: String?, statusCode: Int) {
                passwordResetLiveData.value = RequestResponseResource.error(error, "", statusCode)
            }

            override fun acceptResponse(data: String?) {
                passwordResetLiveData.value = RequestResponseResource.success(data)
            }

        })
    }

    override fun getPasswordResetLiveEvent(): SingleLiveEvent<RequestResponseResource<String>> {
        return passwordResetLiveData
    }


    override fun getPostLoginLiveEvent(): SingleLiveEvent<RequestResponseResource<String>> {
        return postLoginLiveData
    }

    override fun getSendInstanceGuidLiveEvent(): SingleLiveEvent<RequestResponseResource<String>> {
        return sendInstanceGuidLiveData
    }

    override fun postChallengeRequest(username: String, password: String, useEmail: Boolean) {
        // Loading carries null data here, unlike the String streams, because no
        // ChallengeRequestResponseDtm exists yet.
        challengeRequestLiveData.value = RequestResponseResource.loading(null)
        volleyFeedHandles.postChallenge(username, password, useEmail, object : NetworkListener<ActivationType?> {
            override fun onError(error: String?, statusCode: Int) {
                // The error still carries a ChallengeRequestResponseDtm with a null activation
                // type and the caller's useEmail flag, so observers know which useEmail choice
                // failed.
                challengeRequestLiveData.value = RequestResponseResource.error(error, ChallengeRequestResponseDtm(null, useEmail), statusCode)
            }

            override fun acceptResponse(data: ActivationType?) {
                // The ActivationType from the response, which may be null, is paired with useEmail
                // so that observers get both in one value.
                challengeRequestLiveData.value = RequestResponseResource.success(ChallengeRequestResponseDtm(data, useEmail))
            }

        })
    }

    /**
     * The instanceGuid may be null and is passed on unchanged; the result goes to the stream from
     * getSendInstanceGuidLiveEvent.
     */
    override fun postInstanceGuid(name: String, instanceGuid: String?) {
        sendInstanceGuidLiveData.value = RequestResponseResource.loading("")
        volleyFeedHandles.postInstanceGuid(name, instanceGuid, object : NetworkListener<String> {
            override fun onError(error: String?, statusCode: Int) {
                sendInstanceGuidLiveData.value = RequestResponseResource.error(error, "", statusCode)
            }

            override fun acceptResponse(data: String?) {
                sendInstanceGuidLiveData.value = RequestResponseResource.success(data)
            }

        })
    }

    /**
     * The nullable instanceGuid is forwarded with the credentials; the response body, or the
     * error, goes to the stream from getPostLoginLiveEvent.
     */
    override fun postLogin(username: String, password: String, instanceGuid: String?) {
        postLoginLiveData.value = RequestResponseResource.loading("")
        volleyFeedHandles.postLogin(username, password, instanceGuid, object : NetworkListener<String> {
            override fun onError(error: String?, statusCode: Int) {
                postLoginLiveData.value = RequestResponseResource.error(error, "", statusCode)
            }

            override fun acceptResponse(data: String?) {
                postLoginLiveData.value = RequestResponseResource.success(data)
            }
        })

    }

    /**
     * Sends the smscode with the username and password; the outcome arrives on the stream from
     * getChallengeAnswerLiveEvent.
     */
    override fun putChallengeAnswer(username: String, password: String, smscode: String) {
        challengeAnswerLiveData.value = RequestResponseResource.loading("")
        volleyFeedHandles.putChallenge(username, password, smscode, object : NetworkListener<String> {
            override fun onError(error: String?, statusCode: Int) {
                challengeAnswerLiveData.value = RequestResponseResource.error(error,"",statusCode)
            }

            override fun acceptResponse(data: String?) {
                challengeAnswerLiveData.value = RequestResponseResource.success(data)
            }
        })
    }
}
