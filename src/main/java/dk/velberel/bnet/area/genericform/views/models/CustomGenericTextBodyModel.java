/*
 * Model for a block of body text with an optional data object of type T; it supplies no view and
 * always reports fulfilled, so it never blocks form validation.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.view.View;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public class CustomGenericTextBodyModel<T> extends BaseViewContainerModel {

    private String bodyText;
    private T associatedDataModel;

    /**
     * The text is stored as given and can be replaced later through setBodyText.
     */
    public CustomGenericTextBodyModel(String bodyText) {
        this.bodyText = bodyText;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public String getBodyText() {
        return bodyText;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    @Override
    public View getAssociatedView() {
        return null;
    }

    @Override
    public boolean isRequiredfulfilled() {
        return true;
    }
}
