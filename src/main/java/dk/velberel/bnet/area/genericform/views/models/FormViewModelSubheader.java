/*
 * Subheader model whose title is a public field defaulting to an empty string; it takes no
 * constructor arguments, supplies no view and always reports fulfilled.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.view.View;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public class FormViewModelSubheader<T> extends BaseViewContainerModel {

    public String title = "";
    private T associatedDataModel;

    @Override
    public Object getAssociatedDataModel() {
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
