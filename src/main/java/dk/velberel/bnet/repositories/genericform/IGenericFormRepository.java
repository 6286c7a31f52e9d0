/*
 * Form operations that return LiveData of RequestResponseResource, so callers observe the loading,
 * error and success states. GenericFormRepository implements them with a shared instance.
 */
package dk.velberel.bnet.repositories.genericform;

import androidx.lifecycle.LiveData;

import dk.velberel.bnet.area.genericform.models.GenericForm;
import dk.velberel.bnet.area.genericform.models.MultipartSection;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.List;

public interface IGenericFormRepository {
    public LiveData<RequestResponseResource<GenericForm>> getGenericForm(String genericFormId);
    public LiveData<RequestResponseResource<String>> getTestError(String genericFormId);
    /**
     * Success data is a String that carries no content, unlike the update call, which returns the
     * form.
     */
    public LiveData<RequestResponseResource<String>> postGenericForm(String formId, List<MultipartSection> sections);
    public LiveData<RequestResponseResource<GenericForm>> postGenericFormUpdate(String formId, List<MultipartSection> sections);
}
