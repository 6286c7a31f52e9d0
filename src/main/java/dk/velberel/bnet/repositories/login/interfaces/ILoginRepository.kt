/*
 * Combines the challenge, instance-GUID and password contracts with login and credential creation;
 * each request method returns nothing and reports through the live event paired with it below.
 */
package dk.velberel.bnet.repositories.login.interfaces

import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.SingleLiveEvent

interface ILoginRepository : IChallengeRepository, IInstanceGuidRepository, IPasswordRepository {
    fun postLogin(username: String, password: String, instanceGuid: String?)
    fun createUserCredentials(username: String, password: String)


    fun getCreateCredentialsLiveEvent(): SingleLiveEvent<RequestResponseResource<String>>
    fun getPostLoginLiveEvent(): SingleLiveEvent<RequestResponseResource<String>>
}
