/*
 * Same forwarding pattern as the portfolio ViewModel, but for termination contract list items:
 * getItemList starts the repository fetch and listItemEvent returns the repository's LiveData on
 * each read.
 */
package dk.velberel.bnet.area.termination

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.area.termination.repository.TerminationContractRepository
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

class TerminationContractViewModel : ViewModel() {

    /**
     * Set by the caller right after the ViewModel is obtained; calling getItemList or reading
     * listItemEvent before that throws.
     */
    lateinit var terminationContractRepository: TerminationContractRepository

    fun getItemList(selectedUserObject: UserObjectModel<*>) {
        terminationContractRepository.getTerminationContractItems(selectedUserObject.userObjectId)
    }

    val listItemEvent: MutableLiveData<RequestResponseResource<List<FormListItemModel>>>
        get() = terminationContractRepository.getTerminationContractItemsEvent()
}
