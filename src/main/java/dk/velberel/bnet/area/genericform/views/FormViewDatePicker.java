/*
 * Shows a form row with a title and a date text that opens a date picker dialog when tapped.
 * setupView stores the FormViewDatePickerModel, inflates the layout and registers the click
 * handler, then shows the selected date or a placeholder. A tap builds a FormPickerDateDialog
 * model from the picker type, the selected, maximum and minimum dates and the row model, and shows
 * the dialog through the model's fragment manager. Done writes the chosen date into the model and
 * closes the dialog; cancel only closes it.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.dialogs.datepicker.FormPickerDateDialog;
import dk.velberel.bnet.area.genericform.views.base.FormRowBaseView;
import dk.velberel.bnet.area.genericform.views.models.FormViewDatePickerModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class FormViewDatePicker extends FormRowBaseView
{
    private FormViewDatePickerModel containerModel;
    private TextView mTvPlaceholder;
    private TextView txtTitle;
    private Calendar date;

    /**
     * This is the only constructor, so setupView must run before the row is touched or shown,
     * since the touch and click handlers read containerModel.
     */
    public FormViewDatePicker(@NonNull Context context) {
        super(context);
    }


    @Override
    @NonNull
    public BaseViewContainerModel<?> getModel() {
        return containerModel;
    }

    @Override
    public void setupView(@NonNull BaseViewContainerModel<?> model) {
        if (model instanceof FormViewDatePickerModel) {
            this.containerModel = (FormViewDatePickerModel)model;
            saveInitStateOfChoices();
            initViews();
            setTitle(containerModel.getTitle());
            setPlaceholder(containerModel.getDateSelected());
        }
    }

    private void saveInitStateOfChoices()
    {

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Read-only rows intercept every touch, so it goes to this view instead of its children.
        return containerModel.isReadOnly();
    }

    private void initViews()
    {
        RelativeLayout.inflate(getContext(), R.layout.form_spinner_view, this);
        mTvPlaceholder = findViewById(R.id.textview_picker_placeholder);
        txtTitle = findViewById(R.id.textview_header_form_spinner_view);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setupPicker();
            }
        });
    }

    private void setupPicker()
    {

        final FormPickerDateDialog.Model formPickerDateDialogModel = new FormPickerDateDialog.Model(
                containerModel.getPickerType(),
                containerModel.getDateSelected(),
                containerModel.getDateMax(),
                containerModel.getDateMin(),
                containerModel

        );

        final FormPickerDateDialog formPickerDateDialog = new FormPickerDateDialog(getContext(), formPickerDateDialogModel,
            new FormPickerDateDialog.OnPickerDateEvent()
            {

                @Override
                public void OnCancel(@NonNull FormPickerDateDialog.Model model,
                                     @NonNull DialogFragment dialogFragment)
                {
                    dialogFragment.dismiss();
                }

                @Override
                public void OnDone(@NonNull FormPickerDateDialog.Model model,
                                   @NonNull DialogFragment dialogFragment)
                {
                    // The chosen date comes from the dialog's model and replaces the row model's
                    // date, which is where the next opening of the picker starts.
                    containerModel.setDateSelected(model.getSelectedDate());
                    dialogFragment.dismiss();
                }

                @Override
                public void onChange(@NonNull FormPickerDateDialog.Model model,
                                     @NonNull DialogFragment dialogFragment) {
                    // Intermediate changes are ignored; only Done updates the model.
                    ;
                }
            });

        formPickerDateDialog.show(containerModel.getFragmentManager(), "FormViewDatePicker");
    }

    private void setPlaceholder(Date date)
    {
        if (date != null) {
            // A set date is shown in the selected-text color using this pattern, with date and
            // time joined by a literal T. A null date shows the placeholder string in the
            // placeholder color instead, and both branches make the text visible.
            String formattedDate = DateUtil.datePickerDateString(date, "yyyy-MM-dd'T'HH:mm:ss");

            mTvPlaceholder.setVisibility(VISIBLE);
            mTvPlaceholder.setTextColor(getResources().getColor(R.color.generic_form_selected_text));
            mTvPlaceholder.setText(formattedDate);
        } else {

            mTvPlaceholder.setVisibility(VISIBLE);
            // Show placeholder
            mTvPlaceholder.setTextColor(getResources().getColor(R.color.generic_form_placeholder_text));
            mTvPlaceholder.setText(containerModel.getContext().getString(R.string.generic_form_date_picker_selcted_value_placeholder_text));
        }
    }

    private void setTitle(String title)
    {
        txtTitle.setText(title);
    }
}
