/*
 * Callback that receives a container model, its new input value, and whether the change came from
 * the user or was applied automatically.
 */
package dk.velberel.bnet.area.genericform.models.customviewcontainers;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public interface OnFormViewInputChanged {
    void onUserInputChanged(BaseViewContainerModel containerModel, String inputValue, FormViewInputChangeType changeType);
}
