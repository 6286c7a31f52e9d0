/*
 * Declares a two-step challenge login: requests return nothing, and each outcome is published as a
 * RequestResponseResource on the matching live-event getter, which callers observe.
 */
package dk.velberel.bnet.repositories.login.interfaces

import dk.velberel.bnet.models.login.ChallengeRequestResponseDtm
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.SingleLiveEvent

interface IChallengeRepository {
    fun postChallengeRequest(username: String, password: String, useEmail: Boolean)
    /**
     * Answers the challenge with the received code plus the same credentials.
     */
    fun putChallengeAnswer(username: String, password: String, smscode: String)


    fun getChallengeRequestLiveEvent(): SingleLiveEvent<RequestResponseResource<ChallengeRequestResponseDtm>>
    fun getChallengeAnswerLiveEvent(): SingleLiveEvent<RequestResponseResource<String>>
}
