/*
 * Model for a plain text button row with a title, a listener and an optional data object of type
 * T; it supplies no view and always counts as fulfilled.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.view.View;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public class CustomSimpleTextButtonModel<T> extends BaseViewContainerModel {

    /**
     * The empty default is overwritten by the constructor, so passing null leaves the title null.
     */
    private String title = "";
    /**
     * Stored and returned as is; no method here calls it.
     */
    private OnGetContainerModelListener listener;
    private T associatedDataModel;

    public CustomSimpleTextButtonModel(String title) {
        this.title = title;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public OnGetContainerModelListener getListener() {
        return listener;
    }

    public String getTitle() {
        return title;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    public void setListener(OnGetContainerModelListener listener) {
        this.listener = listener;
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
