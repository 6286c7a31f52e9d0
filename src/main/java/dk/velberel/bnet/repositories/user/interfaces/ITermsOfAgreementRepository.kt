/*
 * Declares answering the terms of agreement for a user; the result is delivered through
 * termsResponseLiveEvent, not returned.
 */
package dk.velberel.bnet.repositories.user.interfaces

import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.SingleLiveEvent

interface ITermsOfAgreementRepository {
    fun postTermsOfAgreementAnswer(userId: Int, termsOfServiceId: String?)


    val termsResponseLiveEvent: SingleLiveEvent<RequestResponseResource<String?>>
}
