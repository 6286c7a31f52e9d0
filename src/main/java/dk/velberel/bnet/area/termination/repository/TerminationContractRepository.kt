/*
 * Fetches termination contract items over the network and publishes loading, error and success
 * states to one LiveData. Each request first sets loading, and then the anonymous listener
 * replaces it with error or success when VolleyFeedHandles responds. Every user of instance shares
 * that one LiveData, so a later request overwrites the state of an earlier one.
 */
package dk.velberel.bnet.area.termination.repository

import androidx.lifecycle.MutableLiveData
import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

class TerminationContractRepository : ITerminationContractRepository {

    private val volleyFeedHandles = VolleyFeedHandles()

    private val terminationContractEvent: MutableLiveData<RequestResponseResource<List<FormListItemModel>>> =
        MutableLiveData()

    companion object {
        val instance = TerminationContractRepository()
    }

    override fun getTerminationContractItems(childObjectId: Int) {
        // Assigns value rather than calling postValue, so this must run on the main thread.
        terminationContractEvent.value = RequestResponseResource.loading(null)


        volleyFeedHandles.getTerminationContracts(
            childObjectId, object : NetworkListener<Array<FormListItemModel>> {
                override fun onError(error: String?, statusCode: Int) {
                    terminationContractEvent.value =
                        RequestResponseResource.error(error, null, statusCode)
                }

                override fun acceptResponse(data: Array<FormListItemModel>?) {
                    // A success callback with a null array throws here because of the non-null
                    // assertion.
                    terminationContractEvent.value =
                        RequestResponseResource.success(data!!.toList())
                }
            })

    }

    override fun getTerminationContractItemsEvent(): MutableLiveData<RequestResponseResource<List<FormListItemModel>>> {
        return terminationContractEvent
    }
}
