/*
 * Model for a header row holding a title and an optional data object of type T; it supplies no
 * view and always reports fulfilled.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.view.View;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public class CustomHeaderModel<T> extends BaseViewContainerModel {

    private String title;
    private T associatedDataModel;

    /**
     * The title is stored as given and can be changed with setTitle.
     */
    public CustomHeaderModel(String title) {
        this.title = title;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public String getTitle() {
        return title;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    public void setTitle(String title) {
        this.title = title;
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
