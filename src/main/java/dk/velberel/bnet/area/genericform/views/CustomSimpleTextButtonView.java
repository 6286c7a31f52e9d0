/*
 * Shows a tappable form row with a title from a CustomSimpleTextButtonModel. The model comes from
 * the constructor or from setupView. The layout is then inflated, a click handler is attached
 * unless the model is read-only, and the title is filled in. A click passes the stored model to
 * the listener the model supplies.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.views.base.FormRowBaseView;
import dk.velberel.bnet.area.genericform.views.models.CustomSimpleTextButtonModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public class CustomSimpleTextButtonView extends FormRowBaseView {

    private TextView mTvTitle;
    private CustomSimpleTextButtonModel containerModel;

    private void initViews() {
        RelativeLayout.inflate(getContext(), R.layout.custom_simple_text_button_layout, this);
        mTvTitle = findViewById(R.id.textview_custom_simple_text_button_text);
    }

    private void setTitle(String formText) {
        mTvTitle.setText(formText);
    }

    /**
     * Read-only rows get no click handler at all, so a tap on them does nothing. The lambda reads
     * containerModel when the click happens, so it passes whichever model is stored at that time.
     */
    private void setupOnClickListener(final boolean isReadOnly, final OnGetContainerModelListener listener)
    {
        if (!isReadOnly) {
            this.setOnClickListener(v -> {
                listener.onContainerModelGet(containerModel);
            });
        }
    }

    @Override
    @NonNull
    public BaseViewContainerModel<?> getModel() {
        return containerModel;
    }

    @Override
    public void setupView(@NonNull BaseViewContainerModel<?> model) {
        // Other model types are ignored.
        if (model instanceof CustomSimpleTextButtonModel) {
            this.containerModel = (CustomSimpleTextButtonModel)model;
            initViews();
            setupOnClickListener(containerModel.isReadOnly(), containerModel.getListener());
            setTitle(containerModel.getTitle());
        }
    }

    public CustomSimpleTextButtonView(Context context) {
        super(context);
        initViews();
    }


    public CustomSimpleTextButtonView(Context context, CustomSimpleTextButtonModel customSimpleTextButtonModel) {
        super(context);

        // Stored before the click handler is set up, because that step takes its read-only flag
        // and listener from this model.
        containerModel = customSimpleTextButtonModel;

        initViews();

        setupOnClickListener(containerModel.isReadOnly(), containerModel.getListener());

        setTitle(containerModel.getTitle());
    }
}
