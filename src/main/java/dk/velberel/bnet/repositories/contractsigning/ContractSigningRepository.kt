/*
 * Fetches contract-signing form items for a child and institution and reports progress on one
 * LiveData stream. Each request first posts loading, then the listener replaces it with an error
 * carrying the status code or with a success holding the items. All users of the shared instance
 * observe that one stream, so a new request overwrites the last result.
 */
package dk.velberel.bnet.repositories.contractsigning

import androidx.lifecycle.MutableLiveData
import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

class ContractSigningRepository : IContractSigningRepository {
    companion object {
        val instance: ContractSigningRepository = ContractSigningRepository()
    }

    private val volleyFeedHandles = VolleyFeedHandles()
    private val contractSigningEvent = MutableLiveData<RequestResponseResource<List<FormListItemModel>>>()

    override fun getContractSigningItems(childObjectId: Int, institutionObjectId: Int) {
        contractSigningEvent.value = RequestResponseResource.loading(null)
        volleyFeedHandles.getContractSigningItems(childObjectId, institutionObjectId, object : NetworkListener<Array<FormListItemModel>> {
            override fun onError(error: String?, statusCode: Int) {
                contractSigningEvent.value = RequestResponseResource.error(error, null, statusCode)
            }

            override fun acceptResponse(data: Array<FormListItemModel>?) {
               // The listener delivers an array, which is converted to a List to match the stream
               // type; success records the default code 200 because no code is passed here.
               contractSigningEvent.value =  RequestResponseResource.success(data!!.toList())
            }
        })
    }

    override fun getContractSigningItemsEvent(): MutableLiveData<RequestResponseResource<List<FormListItemModel>>> {
        return contractSigningEvent
    }

}
