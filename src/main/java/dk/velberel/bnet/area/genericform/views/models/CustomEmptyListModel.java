/*
 * Model for an empty-list row carrying only a visibility flag and an optional data object of type
 * T; it supplies no view and never counts as an unfilled required field.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.view.View;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public class CustomEmptyListModel<T> extends BaseViewContainerModel {

    private boolean isVisible;
    private T associatedDataModel;

    /**
     * The flag is set at construction and can be changed later with setVisible.
     */
    public CustomEmptyListModel(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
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
