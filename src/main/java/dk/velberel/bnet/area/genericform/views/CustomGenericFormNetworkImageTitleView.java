/*
 * Form row showing a title and a remotely loaded thumbnail for a CustomGenericIconValueModel. The
 * image is fetched by Volley's NetworkImageView through the shared image loader from
 * VolleySingleton. Binding happens through the model constructor or setupView, and clicking passes
 * the model to the listener the model supplies. getModel returns the last bound model, or null if
 * only the context constructor was used.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.toolbox.NetworkImageView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.views.base.FormRowBaseView;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public class CustomGenericFormNetworkImageTitleView extends FormRowBaseView {
    public static final int DEFAULT_STYLE = 0;

    private TextView mTvTitle;
    private NetworkImageView mIvImage;

    private CustomGenericIconValueModel containerModel;

    public CustomGenericFormNetworkImageTitleView(Context context) {
        super(context);
        initViews();
    }

    public CustomGenericFormNetworkImageTitleView(Context context, CustomGenericIconValueModel containerModel){
        super(context);
        this.containerModel = containerModel;

        // initViews has to come before setTitle and setImageSrc, which use the views it finds.
        initViews();
        setTitle(containerModel.getTitle());
        setImageSrc(containerModel);
        // The model's listener is fetched on each click, not captured when the click listener is
        // set.
        setOnClickListener(v -> containerModel.getOnGetContainerModelListener().onContainerModelGet(containerModel));
    }

    /**
     * Init of views is done here - This makes sure the view is initialized and can be opened from different classes
     */
    private void initViews(){
        inflate(getContext(), R.layout.custom_network_image_title_layout, this);

        mTvTitle = (TextView) this.findViewById(R.id.textview_custom_image_title_title);
        // The layout must declare this id as a NetworkImageView, or the cast fails at runtime.
        mIvImage = (NetworkImageView) this.findViewById(R.id.imageview_custom_image_title_image);
    }

    /**
     * Sets a click listener returning the container model when the view is not read only
     * @param isDisabled Whether the view is read only
     * @param listener The listener receiving the container model on click
     */
    private void setEnabledStatus(boolean isDisabled, OnGetContainerModelListener listener){
        if(!isDisabled){
            setOnClickListener(v -> listener.onContainerModelGet(containerModel));
        }
    }

    private void setImageSrc(CustomGenericIconValueModel containerModel){
        // The model's thumbnail URI must be non-null because toString is called on it.
        // NetworkImageView then requests the URL through the shared loader and shows the result
        // when it arrives.
        mIvImage.setImageUrl(containerModel.getThumbnailUri().toString(), VolleySingleton.getInstance().getImageLoader());
    }

    private void setTitle(String title){
        mTvTitle.setText(title);
    }

    @NonNull
    @Override
    public BaseViewContainerModel<?> getModel() {
        return containerModel;
    }

    @Override
    public void setupView(@NonNull BaseViewContainerModel<?> model) {
        // Models of other types are ignored, so the view keeps its previous model and content.
        if(model instanceof CustomGenericIconValueModel) {
            this.containerModel = (CustomGenericIconValueModel) model;

            // Re-runs the same binding steps as the model constructor for the newly supplied
            // model.
            initViews();
            setTitle(containerModel.getTitle());
            setImageSrc(containerModel);

            setOnClickListener(v -> containerModel.getOnGetContainerModelListener().onContainerModelGet(containerModel));
        }
    }
}
