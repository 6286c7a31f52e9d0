/*
 * Holds display data for an avatar row in the generic form: display, full and description names,
 * an image URL, a click-arrow flag and an optional data object of type T. It extends the raw
 * BaseViewContainerModel, supplies no view of its own since getAssociatedView returns null, and
 * always counts as fulfilled for required-field checks.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.view.View;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public class CustomAvatarModel<T> extends BaseViewContainerModel {

    private String avatarDisplayName, avatarFullName, avatarImageUrl, avatarDescriptionName;
    private boolean clickArrowVisible;
    private T associatedDataModel;

    /**
     * Only the display name and image URL are set here; the full and description names stay null
     * and the arrow stays hidden until their setters are called.
     */
    public CustomAvatarModel(String avatarDisplayName, String avatarImageUrl) {
        this.avatarDisplayName = avatarDisplayName;
        this.avatarImageUrl = avatarImageUrl;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public String getAvatarDescriptionName() {
        return avatarDescriptionName;
    }

    public String getAvatarDisplayName() {
        return avatarDisplayName;
    }

    public String getAvatarFullName() {
        return avatarFullName;
    }

    public String getAvatarImageUrl() {
        return avatarImageUrl;
    }

    public boolean isClickArrowVisible() {
        return clickArrowVisible;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    public void setAvatarDescriptionName(String avatarDescriptionName) {
        this.avatarDescriptionName = avatarDescriptionName;
    }

    public void setAvatarDisplayName(String avatarDisplayName) {
        this.avatarDisplayName = avatarDisplayName;
    }

    public void setAvatarFullName(String avatarFullName) {
        this.avatarFullName = avatarFullName;
    }

    public void setAvatarImageUrl(String avatarImageUrl) {
        this.avatarImageUrl = avatarImageUrl;
    }

    public void setClickArrowVisible(boolean clickArrowVisible) {
        this.clickArrowVisible = clickArrowVisible;
    }

    @Override
    public View getAssociatedView() {
        return null;
    }

    /**
     * An avatar row holds no input, so it never blocks form completion.
     */
    @Override
    public boolean isRequiredfulfilled() {
        return true;
    }
}
