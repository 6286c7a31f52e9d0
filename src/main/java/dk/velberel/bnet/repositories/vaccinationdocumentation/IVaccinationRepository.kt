/*
 * Declares loading vaccination form items for one child and institution; the items arrive through
 * a read-only LiveData that observers watch.
 */
package dk.velberel.bnet.repositories.vaccinationdocumentation

import androidx.lifecycle.LiveData

import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

interface IVaccinationRepository {
    fun getVaccinationItems(childObjectId: Int, institutionObjectId: Int)
    val vaccinationItemsEvent: LiveData<RequestResponseResource<List<FormListItemModel>?>?>
}
