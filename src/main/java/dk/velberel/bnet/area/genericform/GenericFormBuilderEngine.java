/*
 * Builds one Android row view for each form container model, choosing the view class from the
 * model's runtime type. getViewForModels is the entry point for a whole form: it drops null models
 * and converts the rest in order through getConvertedView. Most builders hand the shared
 * OnGetContainerModelListener to the model or view, so user actions on a row reach the form's
 * owner. Input and icon rows also get a thin gray divider pinned to their bottom edge.
 */
package dk.velberel.bnet.area.genericform;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.GenericFormField;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.views.CustomFormSelectableTextHintView;
import dk.velberel.bnet.area.genericform.views.CustomGenericFormImageTitleView;
import dk.velberel.bnet.area.genericform.views.CustomGenericFormNetworkImageTitleView;
import dk.velberel.bnet.area.genericform.views.CustomGenericFormSpinnerView;
import dk.velberel.bnet.area.genericform.views.CustomGenericHeaderView;
import dk.velberel.bnet.area.genericform.views.CustomGenericTextBodyView;
import dk.velberel.bnet.area.genericform.views.CustomGenericTextInputView;
import dk.velberel.bnet.area.genericform.views.CustomSimpleTextButtonView;
import dk.velberel.bnet.area.genericform.views.base.FormRowBaseView;
import dk.velberel.bnet.area.genericform.views.models.CustomAvatarModel;
import dk.velberel.bnet.area.genericform.views.models.CustomFormSelectableTextHintModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericFormSpinnerModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericHeaderModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextBodyModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextInputModel;
import dk.velberel.bnet.area.genericform.views.models.CustomSimpleTextButtonModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewDatePickerModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewMultiplePickerModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.views.CustomAvatarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GenericFormBuilderEngine {

    /**
     * Shared by every view this engine builds. It is passed either to the model's setter before
     * the view is constructed or straight to the view's constructor.
     */
    private OnGetContainerModelListener containerModelListener;
    private Context context;

    public GenericFormBuilderEngine(Context c, OnGetContainerModelListener containerModelListener) {
        this.containerModelListener = containerModelListener;
        this.context = c;
    }

    /**
     * Adds the divider as the last child of the row, so it draws over earlier children at the
     * bottom edge.
     */
    private void addDivider(RelativeLayout container) {
        ImageView imageView = new ImageView(context);
        // Scales one density-independent pixel to pixels and truncates the result. For example,
        // density 2.0 gives 2 px and density 0.75 gives 0, which leaves the divider invisible.
        int height =
                (int) (1 * context.getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // These margins are raw pixels and are not scaled by density, unlike the height.
        params.setMargins(60, 5, 60, 10);
        imageView.setLayoutParams(params);
        imageView.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
        container.addView(imageView);
    }

    /**
     * The first instanceof check that matches decides the view, so the order of checks matters if
     * one model type extends another. Unrecognized model types yield null.
     */
    public View getConvertedView(BaseViewContainerModel baseViewContainerModel) {

        if (baseViewContainerModel instanceof CustomGenericTextInputModel) {
            return getInputText((CustomGenericTextInputModel) baseViewContainerModel);
        } else if (baseViewContainerModel instanceof CustomGenericHeaderModel) {
            return getShowHeader((CustomGenericHeaderModel) baseViewContainerModel);
        } else if (baseViewContainerModel instanceof CustomGenericTextBodyModel) {
            return showTextBody((CustomGenericTextBodyModel) baseViewContainerModel);
        } else if (baseViewContainerModel instanceof CustomFormSelectableTextHintModel) {
            return getInputDate((CustomFormSelectableTextHintModel) baseViewContainerModel);
        } else if (baseViewContainerModel instanceof CustomGenericFormSpinnerModel) {
            return getInputDropDown((CustomGenericFormSpinnerModel) baseViewContainerModel);
        } else if (baseViewContainerModel instanceof CustomGenericIconValueModel) {
            return showIconValue((CustomGenericIconValueModel) baseViewContainerModel);
        } else if (baseViewContainerModel instanceof CustomAvatarModel) {
            return showAvatar((CustomAvatarModel) baseViewContainerModel);
        } else if (baseViewContainerModel instanceof CustomSimpleTextButtonModel) {
            return showSimpleTextButtonModel((CustomSimpleTextButtonModel) baseViewContainerModel);
        } else if (baseViewContainerModel instanceof FormViewMultiplePickerModel) {
            // Multiple-picker and date-picker models already carry their own view, so it is
            // returned as is, with no divider or listener added.
            return baseViewContainerModel.getAssociatedView();
        } else if (baseViewContainerModel instanceof FormViewDatePickerModel) {
            return baseViewContainerModel.getAssociatedView();
        }
        return null;
    }

    /**
     * Changes the caller's list: every null element is removed from it before conversion. The
     * result keeps the order of the remaining models and can hold null entries for unrecognized
     * model types.
     */
    public List<View> getViewForModels(List<BaseViewContainerModel> data) {
        List<View> ret = new ArrayList<>();
        data.removeAll(Collections.singleton(null));
        for (BaseViewContainerModel baseViewContainerModel : data) {
            ret.add(getConvertedView(baseViewContainerModel));
        }
        return ret;
    }

    private View getInputDate(CustomFormSelectableTextHintModel model) {
        // The listener is set before the view is built, so the view can find it on the model
        // during construction.
        model.setListener(containerModelListener);
        CustomFormSelectableTextHintView view = new CustomFormSelectableTextHintView(context, model);
        addDivider(view);
        return view;
    }

    private View getInputDropDown(CustomGenericFormSpinnerModel model) {
        CustomGenericFormSpinnerView view = new CustomGenericFormSpinnerView(context, model);
        addDivider(view);
        return view;
    }

    private View getInputImage(GenericFormField field) {
        return new CustomGenericFormNetworkImageTitleView(context);
    }

    private View getInputText(CustomGenericTextInputModel model) {
        CustomGenericTextInputView view = new CustomGenericTextInputView(context, model, containerModelListener);
        addDivider(view);
        return view;
    }

    /**
     * Headers are returned without a divider.
     */
    private View getShowHeader(CustomGenericHeaderModel baseViewContainerModel) {
        CustomGenericHeaderView headerView = new CustomGenericHeaderView(context, baseViewContainerModel);
        return headerView;
    }

    /**
     * Avatars get neither a divider nor the listener.
     */
    private View showAvatar(CustomAvatarModel customAvatarModel) {
        return new CustomAvatarView(context, customAvatarModel);
    }

    private View showIconValue(CustomGenericIconValueModel baseViewContainerModel) {

        FormRowBaseView view;

        // A model with no bitmap gets the network-image view, and one with a bitmap gets the
        // local-image view. Both branches attach the listener first and add a divider afterward.
        if (baseViewContainerModel.getBitmap() == null) {
            baseViewContainerModel.setContainerModelListener(containerModelListener);
            view = new CustomGenericFormNetworkImageTitleView(context, baseViewContainerModel);
        } else {
            baseViewContainerModel.setContainerModelListener(containerModelListener);
            view = new CustomGenericFormImageTitleView(context, baseViewContainerModel);
        }

        addDivider(view);
        return view;
    }

    /**
     * Buttons get the listener through their model but no divider.
     */
    private View showSimpleTextButtonModel(CustomSimpleTextButtonModel model) {
        model.setListener(containerModelListener);
        return new CustomSimpleTextButtonView(context, model);
    }

    private View showTextBody(CustomGenericTextBodyModel model) {
        CustomGenericTextBodyView view = new CustomGenericTextBodyView(context, model);
        return view;
    }
}
