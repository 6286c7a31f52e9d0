/*
 * Wraps VolleyFeedHandles form requests as LiveData streams of RequestResponseResource. Each
 * method creates a new MutableLiveData in the loading state, starts one request with a
 * NetworkListener, and returns the LiveData at once. The listener later replaces the value with
 * either an error carrying the server message and code, or a success with code 200. Callers
 * observe the returned LiveData instead of waiting, and each call makes its own request.
 * LiveData.setValue must run on the main thread, so the listener callbacks are expected to arrive
 * there.
 */
package dk.velberel.bnet.repositories.genericform;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.NetworkResponse;

import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.genericform.models.GenericForm;
import dk.velberel.bnet.area.genericform.models.MultipartSection;
import dk.velberel.bnet.repositories.helpers.LoadingResourceHelperKt;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.List;

public class GenericFormRepository implements IGenericFormRepository {

    private VolleyFeedHandles volleyFeedHandles;
    /**
     * Built when the class loads and shared through getInstance. The public constructor still
     * allows separate instances, and each one creates its own VolleyFeedHandles.
     */
    private static final IGenericFormRepository ourInstance = new GenericFormRepository();

    public static IGenericFormRepository getInstance() {
        return ourInstance;
    }

    public GenericFormRepository() {
        volleyFeedHandles = new VolleyFeedHandles();
    }

    /**
     * Fetches the form by formId and emits loading, then the parsed GenericForm or an error.
     */
    public LiveData<RequestResponseResource<GenericForm>> getGenericForm(String formId) {

        final MutableLiveData<RequestResponseResource<GenericForm>> mutableLiveData = new MutableLiveData<>();
        // The loading value is set before the request starts, so an observer attached right after
        // the return sees loading first.
        RequestResponseResource<GenericForm> loadingResource = RequestResponseResource.Companion.loading(null);
        mutableLiveData.setValue(loadingResource);

        volleyFeedHandles.getGenericForm(formId, new NetworkListener<GenericForm>() {
            @Override
            public void onError(String message, int code) {
                // Error resources carry null data, with the message and code passed on from the
                // listener.
                RequestResponseResource<GenericForm> errResource =
                        RequestResponseResource.Companion.error(message, null,code);
                mutableLiveData.setValue(errResource);
            }

            @Override
            public void acceptResponse(GenericForm response) {
                // The success code is always 200. It is not read from the response.
                RequestResponseResource<GenericForm> successResource =
                        RequestResponseResource.Companion.success(response, 200);
                mutableLiveData.setValue(successResource);
            }
        });
        return mutableLiveData;
    }

    /**
     * Only success or failure is reported. The NetworkResponse body is discarded, and the success
     * data is an empty string.
     */
    public LiveData<RequestResponseResource<String>> getTestError(String testId) {
        final MutableLiveData<RequestResponseResource<String>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);
        volleyFeedHandles.getTestError(new NetworkListener<NetworkResponse>() {
            @Override
            public void onError(String message, int code) {
                RequestResponseResource<String> errResource =
                        RequestResponseResource.Companion.error(message, null,code);
                mutableLiveData.setValue(errResource);
            }

            @Override
            public void acceptResponse(NetworkResponse response) {
                RequestResponseResource<String> successResource =
                        RequestResponseResource.Companion.success("", 200);
                mutableLiveData.setValue(successResource);
            }
        });
        return mutableLiveData;
    }

    /**
     * Sends the sections to formId as a multipart post. Success carries an empty string, so the
     * caller learns only that the post went through.
     */
    public LiveData<RequestResponseResource<String>> postGenericForm(String formId, List<MultipartSection> sections) {
        final MutableLiveData<RequestResponseResource<String>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);
        volleyFeedHandles.postGenericFormMultiPart(formId, sections, new NetworkListener<NetworkResponse>() {
            @Override
            public void onError(String message, int code) {
                RequestResponseResource<String> errResource =
                        RequestResponseResource.Companion.error(message, null,code);
                mutableLiveData.setValue(errResource);
            }
            @Override
            public void acceptResponse(NetworkResponse response) {
                RequestResponseResource<String> successResource =
                        RequestResponseResource.Companion.success("", 200);
                mutableLiveData.setValue(successResource);
            }
        });
        return mutableLiveData;
    }
    /**
     * Multipart post through the update handle. Here the listener receives a parsed GenericForm,
     * which becomes the success data so the caller gets the form as the server returned it.
     */
    public LiveData<RequestResponseResource<GenericForm>> postGenericFormUpdate(String formId, List<MultipartSection> sections) {
        final MutableLiveData<RequestResponseResource<GenericForm>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);
        volleyFeedHandles.postGenericFormMultiPartUpdate(formId, sections, new NetworkListener<GenericForm>() {
            @Override
            public void onError(String message, int code) {
                // Same error shape as the other calls: the message and code are kept, and the data
                // is null.
                RequestResponseResource<GenericForm> errResource =
                        RequestResponseResource.Companion.error(message, null, code);
                mutableLiveData.setValue(errResource);
            }
            @Override
            public void acceptResponse(GenericForm response) {
                RequestResponseResource<GenericForm> successResource =
                        RequestResponseResource.Companion.success(response, 200);
                mutableLiveData.setValue(successResource);
            }
        });
        return mutableLiveData;
    }
}
