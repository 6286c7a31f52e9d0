/*
 * Fetches the current user's profile and posts acceptance of the terms of service through
 * VolleyFeedHandles. Each request first sets its own live event to loading, then the
 * NetworkListener callback replaces that with success or with an error that carries the status
 * code. Callers that use the companion instance observe the same two event streams.
 */
package dk.velberel.bnet.repositories.user.implementation

import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.repositories.user.interfaces.IUserRepository
import dk.velberel.bnet.utils.SingleLiveEvent

class UserRepository : IUserRepository {
    private val volleyFeedHandles = VolleyFeedHandles()


    override val profileMeLiveEvent: SingleLiveEvent<RequestResponseResource<Profile?>> =
        SingleLiveEvent()
    override val termsResponseLiveEvent: SingleLiveEvent<RequestResponseResource<String?>> =
        SingleLiveEvent()


    override fun getUserProfile() {
        // Loading is set before the request starts, so observers see it ahead of the callback's
        // result. The value is assigned directly, so this has to run on the main thread.
        profileMeLiveEvent.value = RequestResponseResource.loading(null)
        volleyFeedHandles.getMe(object : NetworkListener<Profile?> {
            override fun onError(error: String?, statusCode: Int) {
                profileMeLiveEvent.value = RequestResponseResource.error(error, null, statusCode)
            }

            override fun acceptResponse(data: Profile?) {
                profileMeLiveEvent.value = RequestResponseResource.success(data)
            }
        })
    }

    override fun postTermsOfAgreementAnswer(
        userId: Int,
        termsOfServiceId: String?
    ) {
        termsResponseLiveEvent.value = RequestResponseResource.loading("")
        volleyFeedHandles.postTermsOfAgreementAccept(
            userId,
            termsOfServiceId,
            object : NetworkListener<String?> {
                override fun onError(error: String?, statusCode: Int) {
                    termsResponseLiveEvent.value = RequestResponseResource.error(error, "", statusCode)
                }

                override fun acceptResponse(data: String?) {
                    termsResponseLiveEvent.value = RequestResponseResource.success(data)
                }
            })
    }

    companion object {
        /**
         * The shared instance is typed as the interface, so callers reach only IUserRepository
         * members.
         */
        val instance : IUserRepository = UserRepository()
    }


}
