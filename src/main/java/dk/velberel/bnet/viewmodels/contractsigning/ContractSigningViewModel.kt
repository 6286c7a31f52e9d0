/*
 * Exposes the contract signing items to the view through the repository's LiveData and starts the
 * fetch for the user object given at construction.
 */
package dk.velberel.bnet.viewmodels.contractsigning

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.repositories.contractsigning.ContractSigningRepository
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

class ContractSigningViewModel(
    private val contractSigningRepository: ContractSigningRepository,
    private val selectedUserObject: UserObjectModel<*>
)
    : ViewModel() {

        //LiveData
    val getContractSigningLiveEvent: MutableLiveData<RequestResponseResource<List<FormListItemModel>>> =
        contractSigningRepository.getContractSigningItemsEvent()

    fun getContractSigningItemList()
    {
        // Both ids come from the object passed in at construction, so every fetch from this
        // ViewModel concerns that one user object.
        contractSigningRepository.getContractSigningItems(selectedUserObject.userObjectId, selectedUserObject.institutionObjectId)
    }

}
