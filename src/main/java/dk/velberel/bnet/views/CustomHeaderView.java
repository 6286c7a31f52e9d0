/*
 * A header row whose title comes from a CustomHeaderModel. Both constructors inflate the layout
 * and find the title view. The model constructor and setContainerModel store the model and copy
 * its title into the text; the Context-only constructor leaves the text empty until a model is
 * set.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.views.models.CustomHeaderModel;

public class CustomHeaderView extends RelativeLayout {

    private TextView mTxtTitle;

    private CustomHeaderModel containerModel;

    public CustomHeaderView(Context context) {
        super(context);
        inflate(context, R.layout.custom_row_header_layout, this);
        initViews();
    }

    public CustomHeaderView(Context context, CustomHeaderModel containerModel) {
        super(context);
        this.containerModel = containerModel;
        inflate(context, R.layout.custom_row_header_layout, this);
        initViews();
        setValue(containerModel.getTitle());
    }

    private void initViews() {
        mTxtTitle = findViewById(R.id.custom_row_header_txt_title);
    }

    private void setValue(String headerText){
        mTxtTitle.setText(headerText);
    }

    public CustomHeaderModel getContainerModel() {
        return containerModel;
    }

    /**
     * The model must be non-null. The title is copied once, so later changes to the model are not
     * shown until this is called again.
     */
    public void setContainerModel(CustomHeaderModel containerModel) {
        this.containerModel = containerModel;
        setValue(containerModel.getTitle());
    }
}
