/*
 * Exposes vaccination form items for one selected user object. Calling getVaccinationItemList asks
 * the repository to load them. Results arrive through the repository's own LiveData, which this
 * view model hands on as the same instance.
 */
package dk.velberel.bnet.viewmodels.vaccinationdocumentation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.repositories.vaccinationdocumentation.VaccinationRepository

class VaccinationViewModel(
    private val vaccinationRepository: VaccinationRepository,
    private val selectedUserObject : UserObjectModel<*>) : ViewModel() {

    /**
     * This is the repository's instance itself, so observers receive whatever the repository
     * posts.
     */
    val getVaccinationItemEvent : MutableLiveData<RequestResponseResource<List<FormListItemModel>?>?> =
        vaccinationRepository.vaccinationItemsEvent

    /**
     * Returns nothing; the wrapped outcome appears later on getVaccinationItemEvent.
     */
    fun getVaccinationItemList(){
        vaccinationRepository.getVaccinationItems(
            selectedUserObject.userObjectId,
            selectedUserObject.institutionObjectId)
    }
}
