/*
 * Declares the two voucher lookups, each returning LiveData that carries a request result holding
 * a list of form list items.
 */
package dk.velberel.bnet.repositories.voucher;

import androidx.lifecycle.LiveData;

import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.List;

public interface IVoucherRepository {
    LiveData<RequestResponseResource<List<FormListItemModel>>> getVoucherItems(int childId, int institutionId);
    LiveData<RequestResponseResource<List<FormListItemModel>>> getVoucherTypes();
}
