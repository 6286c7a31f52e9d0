/*
 * Bare RecyclerView holder for questionnaire rows. It keeps nothing beyond the row view the base
 * class stores.
 */
package dk.velberel.bnet.questionaire;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class QuestionnaireItemView extends RecyclerView.ViewHolder{
    public QuestionnaireItemView(View v) {
        super(v);
    }
}
