/*
 * Model for a selectable text row: a button title, an optional hint, a placeholder, a stored value
 * string, a listener and an optional data object of type T. The row counts as filled only once
 * valueData holds a non-empty string, so setValueData is what satisfies a required check.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.text.TextUtils;
import android.view.View;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public class CustomFormSelectableTextHintModel<T> extends BaseViewContainerModel {

    private String buttonText, buttonHint, valueData, placeholderText;
    private OnGetContainerModelListener listener;
    private T associatedDataModel;

    /**
     * Only the button text is set; hint, placeholder, value and listener stay null until their
     * setters are called.
     */
    public CustomFormSelectableTextHintModel(String buttonText) {
        this.buttonText = buttonText;
    }

    public CustomFormSelectableTextHintModel(String buttonText, String buttonHint) {
        this.buttonText = buttonText;
        this.buttonHint = buttonHint;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public String getButtonHint() {
        return buttonHint;
    }

    public String getButtonText() {
        return buttonText;
    }

    public OnGetContainerModelListener getListener() {
        return listener;
    }

    public String getPlaceholderText() {
        return placeholderText;
    }

    public String getValueData() {
        return valueData;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a fresh model or one given "" reports
     * unfulfilled, while a value such as "x" fulfils it.
     */
    @Override
    public boolean isRequiredfulfilled() {
        return !TextUtils.isEmpty(valueData);
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    public void setButtonHint(String buttonHint) {
        this.buttonHint = buttonHint;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setListener(OnGetContainerModelListener listener) {
        this.listener = listener;
    }

    public void setPlaceholderText(String placeholderText) {
        this.placeholderText = placeholderText;
    }

    public void setValueData(String valueData) {
        this.valueData = valueData;
    }

    @Override
    public View getAssociatedView() {
        return null;
    }

}
