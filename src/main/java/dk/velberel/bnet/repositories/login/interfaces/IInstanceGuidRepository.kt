/*
 * Declares sending and fetching an instance GUID; each call reports its outcome through its own
 * live event rather than a return value.
 */
package dk.velberel.bnet.repositories.login.interfaces

import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.SingleLiveEvent

interface IInstanceGuidRepository {
    fun postInstanceGuid(name: String, instanceGuid: String?)
    fun getInstanceGuid()


    fun getSendInstanceGuidLiveEvent(): SingleLiveEvent<RequestResponseResource<String>>
    fun getInstanceGuidLiveEvent(): SingleLiveEvent<RequestResponseResource<String>>
}
