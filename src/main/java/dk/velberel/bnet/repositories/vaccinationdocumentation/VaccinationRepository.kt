/*
 * Loads vaccination documentation items for a child at an institution and exposes them as
 * LiveData. The event first goes to loading, then to an error with status code or to a success
 * holding the items as a list. It is mutable here but read-only through the interface, and the
 * companion holds one shared instance.
 */
package dk.velberel.bnet.repositories.vaccinationdocumentation

import androidx.lifecycle.MutableLiveData

import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

class VaccinationRepository : IVaccinationRepository {
    private val volleyFeedHandles = VolleyFeedHandles()
    override val vaccinationItemsEvent: MutableLiveData<RequestResponseResource<List<FormListItemModel>?>?> =
        MutableLiveData<RequestResponseResource<List<FormListItemModel>?>?>()


    override fun getVaccinationItems(childObjectId: Int, institutionObjectId: Int) {
        vaccinationItemsEvent.value = RequestResponseResource.loading(null)
        volleyFeedHandles.getVaccinationDocumenationItems(
            childObjectId,
            institutionObjectId,
            object : NetworkListener<Array<FormListItemModel>> {
                override fun onError(error: String?, statusCode: Int) {
                    vaccinationItemsEvent.value = RequestResponseResource.error(error, null, statusCode)
                }


                override fun acceptResponse(formListItemModel: Array<FormListItemModel>?) {
                    // Converts the response array into the List type that the event carries; for
                    // example, three items give a three-element list in the same order.
                    val model = formListItemModel!!.toList();
                    vaccinationItemsEvent.value = RequestResponseResource.success(model);
                }
            })
    }

    companion object {
        val instance : VaccinationRepository = VaccinationRepository()
    }
}
