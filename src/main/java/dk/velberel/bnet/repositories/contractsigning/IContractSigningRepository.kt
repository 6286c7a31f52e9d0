/*
 * Contract for loading contract-signing items: one call starts the request, and the other exposes
 * read-only LiveData that receives its loading, error and success states.
 */
package dk.velberel.bnet.repositories.contractsigning

import androidx.lifecycle.LiveData
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

interface IContractSigningRepository {
    fun getContractSigningItems(childObjectId: Int, institutionObjectId: Int)
    fun getContractSigningItemsEvent(): LiveData<RequestResponseResource<List<FormListItemModel>>>
}
