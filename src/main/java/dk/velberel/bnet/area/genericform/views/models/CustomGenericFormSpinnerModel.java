/*
 * Model for a single-choice spinner row: an insertion-ordered key-to-value map of options,
 * optional separate key and value lists, a header, a placeholder and the chosen entry as a pair,
 * plus an optional data object of type T. The row is considered filled exactly when an entry has
 * been chosen.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.util.Pair;
import android.view.View;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

import java.util.LinkedHashMap;
import java.util.List;

public class CustomGenericFormSpinnerModel<T> extends BaseViewContainerModel {

    /**
     * Set on their own through setters; nothing here keeps them in step with keyValueMap.
     */
    private List<String> keyList, valueList;
    /**
     * LinkedHashMap keeps options in the order they were put in.
     */
    private LinkedHashMap<String, String> keyValueMap;
    /**
     * Null until setSelectedEntry is called; the required check reads only this field.
     */
    private Pair<String, String> selectedEntry;
    private String headerText, placeholderValue;
    private T associatedDataModel;

    /**
     * The map is stored as given, so later changes made by the caller show through here.
     */
    public CustomGenericFormSpinnerModel(LinkedHashMap<String, String> keyValueMap) {
        this.keyValueMap = keyValueMap;
    }

    public CustomGenericFormSpinnerModel(LinkedHashMap<String, String> keyValueMap, String headerText) {
        this.keyValueMap = keyValueMap;
        this.headerText = headerText;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public String getHeaderText() {
        return headerText;
    }

    public List<String> getKeyList() {
        return keyList;
    }

    public LinkedHashMap<String, String> getKeyValueMap() {
        return keyValueMap;
    }

    public String getPlaceholderValue() {
        return placeholderValue;
    }

    public Pair<String, String> getSelectedEntry() {
        return selectedEntry;
    }

    public List<String> getValueList() {
        return valueList;
    }

    /**
     * Any non-null pair fulfils the requirement, even one with null parts; only a null pair fails.
     */
    @Override
    public boolean isRequiredfulfilled() {
        return selectedEntry != null;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setKeyList(List<String> keyList) {
        this.keyList = keyList;
    }

    public void setKeyValueMap(LinkedHashMap<String, String> keyValueMap) {
        this.keyValueMap = keyValueMap;
    }

    public void setPlaceholderValue(String placeholderValue) {
        this.placeholderValue = placeholderValue;
    }

    public void setSelectedEntry(Pair<String, String> selectedEntry) {
        this.selectedEntry = selectedEntry;
    }

    public void setValueList(List<String> valueList) {
        this.valueList = valueList;
    }

    @Override
    public View getAssociatedView() {
        return null;
    }

}
