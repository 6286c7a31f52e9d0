/*
 * Model for a text input row: a header, the entered text, an Android InputType bitmask, an
 * optional validation format and an optional data object of type T. The row is fulfilled only when
 * the entered text is non-empty.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import dk.velberel.bnet.area.genericform.models.inputvalidation.InputFieldValidationFormat;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public class CustomGenericTextInputModel<T> extends BaseViewContainerModel {

    private String headerText, inputText;
    private InputFieldValidationFormat validationFormat;
    /**
     * Holds InputType flags; the one-argument constructor defaults it to TYPE_CLASS_TEXT, plain
     * text.
     */
    private int inputType;
    private T associatedDataModel;

    public CustomGenericTextInputModel(String headerText) {
        this.headerText = headerText;
        this.inputType = InputType.TYPE_CLASS_TEXT;
    }

    /**
     * Takes the caller's input type as is, for example InputType.TYPE_CLASS_NUMBER, and leaves the
     * validation format null.
     */
    public CustomGenericTextInputModel(String headerText, int inputType) {
        this.headerText = headerText;
        this.inputType = inputType;
    }

    /**
     * Only this constructor sets a validation format; the other two leave it null until
     * setValidationFormat is called.
     */
    public CustomGenericTextInputModel(String headerText, int inputType, InputFieldValidationFormat validationFormat) {
        this.headerText = headerText;
        this.inputType = inputType;
        this.validationFormat = validationFormat;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public String getHeaderText() {
        return headerText;
    }

    public String getInputText() {
        return inputText;
    }

    public int getInputType() {
        return inputType;
    }

    public InputFieldValidationFormat getValidationFormat() {
        return validationFormat;
    }

    /**
     * Null or "" fails the check, while any other text passes, even a single space.
     */
    @Override
    public boolean isRequiredfulfilled() {
        return !TextUtils.isEmpty(inputText);
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setValidationFormat(InputFieldValidationFormat validationFormat) {
        this.validationFormat = validationFormat;
    }

    @Override
    public View getAssociatedView() {
        return null;
    }
}
