package dk.velberel.bnet.repositories.login.interfaces

import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.SingleLiveEvent

interface IInstanceGuidRepository {
    fun postInstanceGuid(name: String, instanceGuid: String?)
    fun getInstanceGuid()


    val sendInstanceGuidLiveEvent: SingleLiveEvent<RequestResponseResource<String?>>
    val instanceGuidLiveEvent: SingleLiveEvent<RequestResponseResource<String?>>
}
