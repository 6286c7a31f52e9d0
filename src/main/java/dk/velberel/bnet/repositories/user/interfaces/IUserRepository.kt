/*
 * Extends the terms contract with a profile fetch, whose result is published to profileMeLiveEvent
 * for observers.
 */
package dk.velberel.bnet.repositories.user.interfaces

import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.SingleLiveEvent

interface IUserRepository : ITermsOfAgreementRepository {
    fun getUserProfile()


    val profileMeLiveEvent: SingleLiveEvent<RequestResponseResource<Profile?>>
}
