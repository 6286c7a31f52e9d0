/*
 * Model for an icon-and-value row: a title, an image URI with a thumbnail URI, an optional bitmap,
 * a local flag, a listener and an optional data object of type T. Setting the image URI also fills
 * the thumbnail when none is set yet, and the row always counts as fulfilled.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public class CustomGenericIconValueModel<T> extends BaseViewContainerModel {
    
    private boolean isLocal;
    private String title;
    private Uri imageUri, thumbnailUri;
    private Bitmap bitmap;
    private T associatedDataModel;
    /**
     * Read through getOnGetContainerModelListener but written through setContainerModelListener.
     */
    private OnGetContainerModelListener containerModelListener;

    public CustomGenericIconValueModel(String title) {
        this.title = title;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public OnGetContainerModelListener getOnGetContainerModelListener() {
        return containerModelListener;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setContainerModelListener(OnGetContainerModelListener containerModelListener) {
        this.containerModelListener = containerModelListener;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;

        // The thumbnail falls back to the image URI only while no thumbnail is set: setImageUri(a)
        // then setImageUri(b) leaves the thumbnail at a, and a thumbnail set beforehand is kept.
        if (thumbnailUri == null) {
            setThumbnailUri(imageUri);
        }
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public void setThumbnailUri(Uri thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public View getAssociatedView() {
        return null;
    }

    /**
     * The row never blocks form completion, whether or not an image has been set.
     */
    @Override
    public boolean isRequiredfulfilled() {
        return true;
    }
}
