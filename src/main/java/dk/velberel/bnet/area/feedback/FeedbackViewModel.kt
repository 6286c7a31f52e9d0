/*
 * Resolves the selected user object to a Child and forwards list requests and the result event to
 * the repository. The repository must be assigned before either method runs.
 */
package dk.velberel.bnet.area.feedback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

class FeedbackViewModel: ViewModel() {

    lateinit var repository: FeedbackRepository

    fun getItemList(selectedUserObject: UserObjectModel<*>) {
        val child = selectedUserObject.getChild(selectedUserObject.userObjectId)
        // With no matching child no request starts, and the event keeps whatever value it last
        // held.
        if(child != null) repository.getItems(child)
    }

    fun getListItemEvent(): MutableLiveData<RequestResponseResource<List<FormListItemModel>>> {
        return this.repository.getItemsEvent()
    }
}
