/*
 * Keeps the selected user object in LiveData and forwards voucher list requests to the voucher
 * repository, passing the user and institution IDs from that object. init must run before any
 * getter. It fetches the repository singleton and creates the LiveData, so calling
 * getSelectedUserObject, getVoucherItems or getVoucherTypes earlier dereferences null.
 */
package dk.velberel.bnet.viewmodels.voucher;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.repositories.voucher.IVoucherRepository;
import dk.velberel.bnet.repositories.voucher.VoucherRepository;

import java.util.List;

public class VoucherViewModel extends ViewModel {

    private MutableLiveData<UserObjectModel> userObjectLiveData;

    private IVoucherRepository voucherRepository;

    /**
     * The LiveData is created only on the first call, so a second init replaces the value but
     * keeps the same instance and its observers. MutableLiveData.setValue must be called on the
     * main thread.
     */
    private void setUserObjectLiveData(UserObjectModel selectedUserObjectModel) {
        if (userObjectLiveData == null)
            userObjectLiveData = new MutableLiveData<>();
        userObjectLiveData.setValue(selectedUserObjectModel);
    }

    public UserObjectModel getSelectedUserObject() {
        return userObjectLiveData.getValue();
    }

    /**
     * Each call asks the repository again. getSelectedUserObject is read twice, so the stored user
     * object must be non-null.
     */
    public LiveData<RequestResponseResource<List<FormListItemModel>>> getVoucherItems() {
        return voucherRepository.getVoucherItems(getSelectedUserObject().getUserObjectId(),
                getSelectedUserObject().getInstitutionObjectId());
    }

    public LiveData<RequestResponseResource<List<FormListItemModel>>> getVoucherTypes() {
        return voucherRepository.getVoucherTypes();
    }

    public void init(UserObjectModel selectedUserObjectModel) {
        voucherRepository = VoucherRepository.getInstance();
        setUserObjectLiveData(selectedUserObjectModel);
    }
}
