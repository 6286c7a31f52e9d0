/*
 * Click listener for a generic icon-value field: on click it fetches the model's
 * OnGetContainerModelListener and passes the model itself to onContainerModelGet.
 */
package app.ui.genericform.views;

import android.view.View;

import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;

public final class GenericIconValueClickListener implements View.OnClickListener {
    public final CustomGenericIconValueModel model;

    @Override
    public final void onClick(View view) {
        CustomGenericIconValueModel model = this.model;
        // The listener is fetched at click time, so one set after construction is still used. If
        // none is set, this throws NullPointerException.
        model.getOnGetContainerModelListener().onContainerModelGet(model);
    }

    public GenericIconValueClickListener(CustomGenericIconValueModel model) {
        this.model = model;
    }
}
