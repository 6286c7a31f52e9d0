/*
 * Fetches voucher items for a child and institution, and the voucher types, through
 * VolleyFeedHandles, and exposes each request as LiveData. Each method creates a LiveData that is
 * already in the loading state and returns it at once. The network listener later replaces that
 * value with an error, or with a success that wraps the response array as a list. One shared
 * instance is kept in a static field.
 */
package dk.velberel.bnet.repositories.voucher;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.repositories.helpers.LoadingResourceHelperKt;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.Arrays;
import java.util.List;

public class VoucherRepository implements IVoucherRepository {
    private VolleyFeedHandles volleyFeedHandles;
    /**
     * Created eagerly when the class loads; getInstance hands out this one object, typed as the
     * interface.
     */
    private static final IVoucherRepository ourInstance = new VoucherRepository();

    public static IVoucherRepository getInstance() {
        return ourInstance;
    }

    public VoucherRepository() {
        volleyFeedHandles = new VolleyFeedHandles();
    }

    @Override
    public LiveData<RequestResponseResource<List<FormListItemModel>>> getVoucherItems(int childId, int institutionId) {
        // Starts in the loading state so observers have a value before the request finishes; the
        // raw MutableLiveData type lets any resource be set on it.
        MutableLiveData mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);

        this.volleyFeedHandles.getVoucherItems(childId, institutionId, new NetworkListener<FormListItemModel[]>() {
            @Override
            public void onError(String errorMessage, int statusCode) {
                RequestResponseResource requestResponse = RequestResponseResource.Companion.error(errorMessage, null, statusCode);
                // The error carries no data, only the message and status code the listener
                // received.
                mutableLiveData.setValue(requestResponse);
            }

            @Override
            public void acceptResponse(FormListItemModel[] response) {
                // A null response sets nothing, so observers keep seeing the loading value.
                if(response != null) {

                    // Convert response to list from array
                    List<FormListItemModel> voucherList = Arrays.asList(response);
                    // The success status is always 200 here rather than taken from the response.
                    // The list is a fixed-size view of the array, so adding or removing throws
                    // UnsupportedOperationException.
                    RequestResponseResource resource = RequestResponseResource.Companion.success(voucherList, 200);
                    mutableLiveData.setValue(resource);
                }
            }
        });

        return mutableLiveData;
    }

    @Override
    public LiveData<RequestResponseResource<List<FormListItemModel>>> getVoucherTypes() {
        MutableLiveData mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);

        // Same flow as getVoucherItems, but no parameters are sent.
        this.volleyFeedHandles.getVoucherTypes( new NetworkListener<FormListItemModel[]>() {
            @Override
            public void onError(String errorMessage, int statusCode) {
                RequestResponseResource requestResponse = RequestResponseResource.Companion.error(errorMessage, null, statusCode);
                mutableLiveData.setValue(requestResponse);
            }

            @Override
            public void acceptResponse(FormListItemModel[] response) {
                if(response != null) {

                    // Convert response to list from array
                    List<FormListItemModel> voucherList = Arrays.asList(response);
                    RequestResponseResource resource = RequestResponseResource.Companion.success(voucherList, 200);
                    mutableLiveData.setValue(resource);
                }
            }
        });
        return mutableLiveData;
    }
}
