/*
 * Model for a header row holding a header text and an optional data object of type T; it supplies
 * no view and always reports itself fulfilled, so it never blocks form validation.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.view.View;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public class CustomGenericHeaderModel<T> extends BaseViewContainerModel {

    private String headerText;
    private T associatedDataModel;

    public CustomGenericHeaderModel(String headerText) {
        this.headerText = headerText;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    @Override
    public View getAssociatedView() {
        return null;
    }

    /**
     * A header holds no input, so this check is always true.
     */
    @Override
    public boolean isRequiredfulfilled() {
        return true;
    }
}
