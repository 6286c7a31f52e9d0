/*
 * Shows a tappable form row whose header and summary line come from a FormViewMultiplePickerModel,
 * and opens a FormPickerStringDialog on click so the model's choices can be edited. A copy of the
 * choices is kept as a baseline: Cancel puts that copy back into the model, while Done keeps the
 * edits and tells the model's input-changed listener. After either button a new copy is taken and
 * the summary line is rebuilt from the model's selected choices.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.dialogs.stringpicker.FormPickerStringDialog;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.FormViewInputChangeType;
import dk.velberel.bnet.area.genericform.views.base.FormRowBaseView;
import dk.velberel.bnet.area.genericform.views.models.FormViewMultiplePickerModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Form input view - tries to use the same design as "CustomSpinnermodel", but allows picking multiple items instead of only allowing one item.
 */
public class FormViewMultiplePicker extends FormRowBaseView {
    /**
     * Both are null until initViews inflates the layout, so setHeaderText and setPlaceholder must
     * not run before it.
     */
    private TextView mTvHeader, mTvPlaceholder;
    private FormViewMultiplePickerModel containerModel;
    /**
     * Baseline copy of the choices, taken at construction, in setupView and after each Done or
     * Cancel; Cancel restores it into the model.
     */
    private List<FormPickerStringDialog.Choice> choicesInitState;
    /**
     * Starts as AUTO and is switched to USER each time the picker is opened.
     */
    private FormViewInputChangeType inputType = FormViewInputChangeType.AUTO;

    /**
     * Order matters: the snapshot reads the model, and initViews must run before the header and
     * placeholder are written to the text views.
     */
    public FormViewMultiplePicker(@NonNull Context context, FormViewMultiplePickerModel containerModel) {
        super(context);
        this.containerModel = containerModel;
        saveInitStateOfChoices();
        initViews();

        setHeaderText(containerModel.getHeaderText());
        setPlaceholder(containerModel.getSelectedChoices());
    }

    private void initViews() {
        RelativeLayout.inflate(getContext(), R.layout.form_spinner_view, this);
        mTvHeader = (TextView) findViewById(R.id.textview_header_form_spinner_view);
        mTvPlaceholder = (TextView) findViewById(R.id.textview_picker_placeholder);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupPicker();
            }
        });
    }

    /**
     * If the model has no choices list, the previous snapshot is left as it is, which is null on
     * the first call.
     */
    private void saveInitStateOfChoices() {
        List<FormPickerStringDialog.Choice> choices = containerModel.getChoices();
        if (choices != null) {
            choicesInitState = new ArrayList<>();
            for (FormPickerStringDialog.Choice choice : choices) {
                // Each entry is rebuilt as a new Choice from its title, selected flag and
                // additional object, so the snapshot holds its own Choice instances rather than
                // the model's.
                FormPickerStringDialog.Choice tmpChoice = new FormPickerStringDialog.Choice(choice.getTitle(), choice.getSelected(), choice.getAdditionalObject());
                choicesInitState.add(tmpChoice);
            }
        }
    }

    private void setHeaderText(String headerText) {
        mTvHeader.setText(headerText);
    }

    /**
     * The list must not be null, since size() is called on it directly; an empty list shows the
     * placeholder string in placeholder colour instead.
     */
    private void setPlaceholder(List<FormPickerStringDialog.Choice> selectedObjectList) {
        if (selectedObjectList.size() > 0) {
            mTvPlaceholder.setTextColor(getResources().getColor(R.color.generic_form_selected_text));

            ArrayList<String> titleList = new ArrayList<>();
            for (FormPickerStringDialog.Choice choice : selectedObjectList) {
                titleList.add(choice.getTitle());
            }

            String text = "";
            for (String title : titleList) {
                // Only the first title goes in without a separator; each later one is joined after
                // ", ", so titles A, B and C give "A, B, C".
                if (text.length() > 0) {
                    text = CommonHelpers.concatThreeStrings(text, ", ", title);
                } else {
                    text = CommonHelpers.concatStrings(text, title);
                }
            }

            mTvPlaceholder.setVisibility(VISIBLE);
            mTvPlaceholder.setText(text);
        } else {
            mTvPlaceholder.setTextColor(getResources().getColor(R.color.generic_form_placeholder_text));
            mTvPlaceholder.setVisibility(VISIBLE);
            mTvPlaceholder.setText(R.string.generic_form_string_picker_selcted_value_placeholder_text);
        }
    }

    /**
     * The dialog gets the model's live choices list, not the snapshot, so the snapshot is what
     * Cancel can fall back to.
     */
    private void setupPicker() {
        inputType = FormViewInputChangeType.USER;
        FormPickerStringDialog.Model model = new FormPickerStringDialog.Model(containerModel.getSingleSelection(), containerModel.getChoices(), containerModel);
        new FormPickerStringDialog(getContext(), model, new FormPickerStringDialog.OnStringPickerEvent() {
            @Override
            public void onChange(@NonNull FormPickerStringDialog.Model model, @NonNull DialogFragment dialog) {
            }

            @Override
            public void OnCancel(@NonNull FormPickerStringDialog.Model model, @NonNull DialogFragment dialog) {
                // The snapshot list itself becomes the model's choices, so a fresh copy is taken
                // right after; otherwise model and snapshot would share the same Choice objects in
                // the next session.
                containerModel.setChoices(choicesInitState);
                saveInitStateOfChoices();
                setPlaceholder(containerModel.getSelectedChoices());
                dialog.dismiss();
            }

            @Override
            public void OnDone(@NonNull FormPickerStringDialog.Model model, @NonNull DialogFragment dialog) {
                // Done turns the current choices into the new baseline for any later Cancel.
                saveInitStateOfChoices();
                setPlaceholder(containerModel.getSelectedChoices());
                dialog.dismiss();
                // Only Done notifies the listener, passing an empty string as the value and USER
                // as the change type; Cancel sends nothing.
                if (containerModel.getOnInputChanged() != null) {
                    containerModel.getOnInputChanged().onUserInputChanged(containerModel, "", FormViewInputChangeType.USER);
                }
            }
        }).show(containerModel.getFragmentManager(), "form_view_multiple_picker");
    }

    @NonNull
    @Override
    public BaseViewContainerModel<?> getModel() {
        return containerModel;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the model is read-only this returns true, so touches are taken from the child
        // views; otherwise children receive them as usual.
        return containerModel.isReadOnly();
    }

    @Override
    public void setupView(@NonNull BaseViewContainerModel<?> model) {
        // Any other model type is ignored and the current model stays; a matching model runs the
        // same steps as the constructor, in the same order.
        if (model instanceof FormViewMultiplePickerModel) {
            containerModel = (FormViewMultiplePickerModel) model;
            saveInitStateOfChoices();

            //Init views
            initViews();

            //Set header
            setHeaderText(containerModel.getHeaderText());

            //Set placeholder
            setPlaceholder(containerModel.getSelectedChoices());
        }
    }
}
