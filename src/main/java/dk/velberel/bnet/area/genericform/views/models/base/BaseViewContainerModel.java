/*
 * Abstract base for a form view container that pairs an Android view with a data model of type T
 * and reports whether its required input is filled in. It also holds an input-change listener and
 * a read-only flag, which default to null and false.
 */
package dk.velberel.bnet.area.genericform.views.models.base;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnFormViewInputChanged;

public abstract class BaseViewContainerModel<T> {

    public Context context;

    private OnFormViewInputChanged onInputChanged;
    private boolean isReadOnly = false;

    public abstract View getAssociatedView();

    public abstract T getAssociatedDataModel();

    public abstract boolean isRequiredfulfilled();

    public OnFormViewInputChanged getOnInputChanged() {
        return onInputChanged;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public void setOnInputChanged(OnFormViewInputChanged onInputChanged) {
        this.onInputChanged = onInputChanged;
    }

    public void setReadOnly(boolean readOnly) {
        this.isReadOnly = readOnly;
    }
}
