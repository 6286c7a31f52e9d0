/*
 * Contract for loading termination contract items for a child object; results arrive through the
 * returned LiveData, not as a return value.
 */
package dk.velberel.bnet.area.termination.repository

import androidx.lifecycle.LiveData
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

interface ITerminationContractRepository {

    fun getTerminationContractItems(childObjectId: Int)

    fun getTerminationContractItemsEvent(): LiveData<RequestResponseResource<List<FormListItemModel>>>

}
