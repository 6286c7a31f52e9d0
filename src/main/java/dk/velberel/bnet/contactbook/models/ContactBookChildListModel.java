/*
 * Wraps the child list response: the "Children" array of ContactBookChildItem entries plus a
 * "SelectedChild" value. Both fields are boxed or reference types, so either can be null.
 */
package dk.velberel.bnet.contactbook.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactBookChildListModel {
    @SerializedName("SelectedChild")
    @Expose
    private Integer selectedChild;

    @SerializedName("Children")
    @Expose
    private List<ContactBookChildItem> contactBookChildItems = null;

    public ContactBookChildListModel() {}

    public List<ContactBookChildItem> getContactBookChildItems() {
        return contactBookChildItems;
    }

    public Integer getSelectedChild() {
        return selectedChild;
    }

    public void setContactBookChildItems(List<ContactBookChildItem> contactBookChildItems) {
        this.contactBookChildItems = contactBookChildItems;
    }

    public void setSelectedChild(Integer selectedChild) {
        this.selectedChild = selectedChild;
    }

    public ContactBookChildListModel(Integer selectedChild, List<ContactBookChildItem> contactBookChildItems) {
        this.selectedChild = selectedChild;
        this.contactBookChildItems = contactBookChildItems;
    }
}
