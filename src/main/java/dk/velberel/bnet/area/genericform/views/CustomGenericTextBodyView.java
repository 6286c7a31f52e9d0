/*
 * Shows one block of read-only text in a form row, taken from a CustomGenericTextBodyModel. The
 * layout is inflated into this view and its one TextView is filled either from the model passed to
 * the constructor or from the model given later to setupView. getModel returns whichever model was
 * stored last.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.views.base.FormRowBaseView;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextBodyModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public class CustomGenericTextBodyView extends FormRowBaseView {

    /**
     * Bound by initViews, so it stays null until a constructor or setupView has run that method.
     */
    public TextView mTvTextBody;
    public CustomGenericTextBodyModel containerModel;

    private void initViews() {
        RelativeLayout.inflate(getContext(), R.layout.custom_text_body_layout, this);
        mTvTextBody = findViewById(R.id.textview_custom_text_body_text);
    }

    private void setBodyText(String formText) {
        mTvTextBody.setText(formText);
    }

    @Override
    @NonNull
    public BaseViewContainerModel<?> getModel() {
        return containerModel;
    }

    @Override
    public void setupView(@NonNull BaseViewContainerModel<?> model) {
        // Any other model type is ignored, and the view and its stored model stay as they were.
        if (model instanceof CustomGenericTextBodyModel) {
            this.containerModel = (CustomGenericTextBodyModel)model;
            initViews();
            setBodyText(containerModel.getBodyText());
        }
    }

    public CustomGenericTextBodyView(Context context) {
        super(context);
        initViews();
    }

    public CustomGenericTextBodyView(Context context, CustomGenericTextBodyModel customTextBodyModel) {
        super(context);
        initViews();
        containerModel = customTextBodyModel;
        setBodyText(containerModel.getBodyText());
    }
}
