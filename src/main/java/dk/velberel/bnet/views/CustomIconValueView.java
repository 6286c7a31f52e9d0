/*
 * An icon-and-value row filled from a CustomGenericIconValueModel. Both constructors inflate the
 * layout and find the views. The model constructor and setContainerModel store the model, then
 * copy its title and image into the views. The Context-only constructor leaves both views at the
 * layout defaults until a model is set.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;

public class CustomIconValueView extends RelativeLayout {
    private TextView mTvValue;
    private ImageView mIvIcon;

    private CustomGenericIconValueModel containerModel;

    public CustomIconValueView(Context context) {
        super(context);
        inflate(context, R.layout.custom_logo_title_layout, this);
        initViews();
    }

    public CustomIconValueView(Context context, CustomGenericIconValueModel containerModel) {
        super(context);
        this.containerModel = containerModel;
        inflate(context, R.layout.custom_logo_title_layout, this);
        initViews();
        setValue(containerModel.getTitle());
        setIconSrc(containerModel);
    }

    private void initViews() {
        mTvValue = findViewById(R.id.textview_custom_logo_value_value);
        mIvIcon = findViewById(R.id.imageview_custom_logo_value_logo);
    }

    /**
     * A bitmap in the model takes priority. The URI is used only when getBitmap returns null.
     */
    private void setIconSrc(CustomGenericIconValueModel containerModel){
        if (containerModel.getBitmap() != null)
            mIvIcon.setImageBitmap(containerModel.getBitmap());
        else
            mIvIcon.setImageURI(containerModel.getImageUri());

    }

    private void setValue(String title){
        mTvValue.setText(title);
    }

    public CustomGenericIconValueModel getContainerModel() {
        return containerModel;
    }

    /**
     * Requires a non-null model. The text and image are copied once, so the row reflects later
     * model changes only when this is called again.
     */
    public void setContainerModel(CustomGenericIconValueModel containerModel) {
        this.containerModel = containerModel;
        setValue(containerModel.getTitle());
        setIconSrc(containerModel);
    }
}
