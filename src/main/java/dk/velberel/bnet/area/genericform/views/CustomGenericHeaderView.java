/*
 * Form row that shows a single header text, given either as a plain string or through a
 * CustomGenericHeaderModel. The model can be supplied through the constructor or through
 * setupView, and getModel returns it. Views built from a string or from the context alone have no
 * model, so getModel returns null for them.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.views.base.FormRowBaseView;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericHeaderModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public class CustomGenericHeaderView extends FormRowBaseView {
    private TextView tvHeaderText;

    private CustomGenericHeaderModel containerModel;

    public CustomGenericHeaderView(Context context) {
        super(context);
        initViews();
    }

    public CustomGenericHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * This constructor sets text only; no model is stored, so getModel stays null.
     */
    public CustomGenericHeaderView(Context context, String headerText) {
        super(context);
        initViews();

        setHeaderText(headerText);
    }

    public CustomGenericHeaderView(Context context, CustomGenericHeaderModel containerModel) {
        super(context);
        this.containerModel = containerModel;
        // initViews must run before setHeaderText, which writes to the TextView it looks up.
        initViews();

        setHeaderText(containerModel.getHeaderText());
    }

    private void initViews(){
        inflate(getContext(), R.layout.form_header_view, this);

        tvHeaderText = (TextView) this.findViewById(R.id.textview_generic_form_show_header);
    }

    private void setHeaderText(String headerText){
        tvHeaderText.setText(headerText);
    }

    @NonNull
    @Override
    public BaseViewContainerModel<?> getModel() {
        return containerModel;
    }

    @Override
    public void setupView(@NonNull BaseViewContainerModel<?> model) {
        // Models of any other type are ignored, leaving the text and stored model unchanged.
        if(model instanceof CustomGenericHeaderModel) {
            this.containerModel = (CustomGenericHeaderModel) model;

            initViews();
            setHeaderText(containerModel.getHeaderText());
        }
    }
}
