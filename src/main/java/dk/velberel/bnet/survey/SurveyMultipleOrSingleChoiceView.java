/*
 * Row holder for one survey option: it shows the option's name in a text view and its checked flag
 * in a checkbox. The checkbox's button drawable is set once, when the holder is created, from the
 * adapter type.
 */
package dk.velberel.bnet.survey;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.SurveyCheckboxItem;

public class SurveyMultipleOrSingleChoiceView extends RecyclerView.ViewHolder {

    private final CheckBox checkBox;
    private final TextView title;

    public SurveyMultipleOrSingleChoiceView(View itemView, SurveyCheckboxAdapter.SurveyAdapterType adapterType) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.row_title);
        checkBox = (CheckBox) itemView.findViewById(R.id.row_checkbox);

        // Multiple gets the multiple-choice drawable and Single the single-choice one; a null type
        // keeps the layout's default button.
        if (adapterType == SurveyCheckboxAdapter.SurveyAdapterType.Multiple) {
            checkBox.setButtonDrawable(R.drawable.multiple_choice_checkbox);
        } else if (adapterType == SurveyCheckboxAdapter.SurveyAdapterType.Single) {
            checkBox.setButtonDrawable(R.drawable.single_choice_checkbox);
        }
    }

    /**
     * Runs on each bind and sets both text and checked state, so a recycled row keeps nothing from
     * its previous item.
     */
    public void init(SurveyCheckboxItem item) {
        title.setText(item.name);
        checkBox.setChecked(item.checked);
    }
}
