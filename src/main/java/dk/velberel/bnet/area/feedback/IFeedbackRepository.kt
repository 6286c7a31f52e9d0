/*
 * Contract for starting a child's feedback list fetch and reading its results as LiveData.
 */
package dk.velberel.bnet.area.feedback

import androidx.lifecycle.LiveData

import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

interface IFeedbackRepository {

    fun getItems(child: Child)

    fun getItemsEvent(): LiveData<RequestResponseResource<List<FormListItemModel>>>
}
