/*
 * Shows an empty-list icon. The icon and the whole view follow CustomEmptyListModel.isVisible.
 * Every constructor inflates the layout and finds the icon. Only the model constructor and
 * setModel apply visibility; the other constructors keep the default.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.views.models.CustomEmptyListModel;

public class CustomEmptyListView extends RelativeLayout {

    private ImageView mIvEmptyIcon;

    private CustomEmptyListModel containerModel;

    public CustomEmptyListView(Context context) {
        super(context);

        initViews();
    }

    public CustomEmptyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CustomEmptyListView(Context context, CustomEmptyListModel containerModel) {
        super(context);
        this.containerModel = containerModel;
        initViews();
        setViewVisibility(containerModel.isVisible());
    }

    private void initViews() {
        RelativeLayout.inflate(getContext(), R.layout.empty_list_layout, this);

        mIvEmptyIcon = (ImageView) findViewById(R.id.imageview_presentation_empty);
    }

    /**
     * Sets both the container and the icon, so showing the view again after GONE also brings the
     * icon back.
     */
    private void setViewVisibility(boolean isVisible){
        this.setVisibility(isVisible?VISIBLE:GONE);
        mIvEmptyIcon.setVisibility(isVisible?VISIBLE:GONE);
    }

    public void setModel(CustomEmptyListModel containerModel){
        this.containerModel = containerModel;
        setViewVisibility(containerModel.isVisible());
    }

    /**
     * Makes only the icon visible and leaves the container's visibility as it is. If the container
     * is GONE, nothing appears.
     */
    public void testSetVisibility(){
        mIvEmptyIcon.setVisibility(VISIBLE);
    }

}
