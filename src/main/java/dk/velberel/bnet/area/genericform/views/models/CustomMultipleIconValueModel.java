/*
 * Groups a list of icon-value models with one optional text button model, all sharing the data
 * type T, plus an optional data object of its own. Unlike the models beside it, it extends the
 * typed BaseViewContainerModel<T>.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.view.View;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

import java.util.List;

public class CustomMultipleIconValueModel<T> extends BaseViewContainerModel<T> {

    /**
     * Null until setIconValueModels is called, since no constructor sets it; the list is stored as
     * given.
     */
    private List<CustomGenericIconValueModel<T>> iconValueModels;
    private CustomSimpleTextButtonModel<T> textButtonModel;
    private T associatedDataModel;

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public List<CustomGenericIconValueModel<T>> getIconValueModels() {
        return iconValueModels;
    }

    public CustomSimpleTextButtonModel<T> getTextButtonModel() {
        return textButtonModel;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    public void setIconValueModels(List<CustomGenericIconValueModel<T>> iconValueModels) {
        this.iconValueModels = iconValueModels;
    }

    public void setTextButtonModel(CustomSimpleTextButtonModel<T> textButtonModel) {
        this.textButtonModel = textButtonModel;
    }

    @Override
    public View getAssociatedView() {
        return null;
    }

    /**
     * Always fulfilled, whatever the contained models report.
     */
    @Override
    public boolean isRequiredfulfilled() {
        return true;
    }
}
