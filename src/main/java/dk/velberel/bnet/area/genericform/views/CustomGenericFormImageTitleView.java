/*
 * Form row showing a title and an optional bitmap taken from a CustomGenericIconValueModel. The
 * model can come in through the constructor or later through setupView. Either way, clicking the
 * row passes the model to the listener that the model itself supplies. getModel returns whichever
 * model was last bound. It is null if the view was built with the context-only constructor and
 * never set up.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.views.base.FormRowBaseView;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public class CustomGenericFormImageTitleView extends FormRowBaseView {
    public static final int DEFAULT_STYLE = 0;

    private TextView mTvTitle;
    private ImageView mIvImage;

    private CustomGenericIconValueModel containerModel;

    public CustomGenericFormImageTitleView(Context context) {
        super(context);
        initViews();
    }

    /**
     * The model is stored before initViews so that getModel and the click lambda see it from the
     * start.
     */
    public CustomGenericFormImageTitleView(Context context, CustomGenericIconValueModel containerModel) {
        super(context);
        this.containerModel = containerModel;

        // initViews must run first because setTitle and setImageSrc write to the views it looks
        // up.
        initViews();
        setTitle(containerModel.getTitle());
        setImageSrc(containerModel);

        // The listener is read from the model at click time, so a listener set on the model after
        // construction is still the one called.
        setOnClickListener(v -> containerModel.getOnGetContainerModelListener().onContainerModelGet(containerModel));
    }

    /**
     * Init of views is done here - This makes sure the view is initialized and can be opened from different classes
     */
    private void initViews(){
        inflate(getContext(), R.layout.custom_image_title_layout, this);

        mIvImage = (ImageView) findViewById(R.id.imageview_custom_image_title_image);
        mTvTitle = (TextView) findViewById(R.id.textview_custom_image_title_title);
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
        // Without a bitmap the image view keeps whatever the inflated layout gives it.
        if(containerModel.getBitmap() != null) {
            mIvImage.setImageBitmap(containerModel.getBitmap());
        }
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
        // Models of any other type are ignored, leaving the view and its current model unchanged.
        if(model instanceof CustomGenericIconValueModel) {
            this.containerModel = (CustomGenericIconValueModel) model;

            // Rebinds title, image and click handling from the new model, mirroring the model
            // constructor.
            initViews();
            setTitle(containerModel.getTitle());
            setImageSrc(containerModel);

            setOnClickListener(v -> containerModel.getOnGetContainerModelListener().onContainerModelGet(containerModel));
        }
    }
}
