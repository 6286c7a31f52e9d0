/*
 * Declares a password-reset request for a username, whose outcome arrives through the paired live
 * event.
 */
package dk.velberel.bnet.repositories.login.interfaces

import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.SingleLiveEvent

interface IPasswordRepository {
    fun getPasswordReset(username: String)


    fun getPasswordResetLiveEvent(): SingleLiveEvent<RequestResponseResource<String>>
}
