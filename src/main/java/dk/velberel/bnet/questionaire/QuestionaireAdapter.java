/*
 * Supplies a list of questionnaire entries to a RecyclerView. Each view-type number is turned into
 * a QuestionaireType by its ordinal, and that type picks the layout and the holder. Both types
 * inflate history_illness_item into a plain QuestionnaireItemView. Every new row gets a 20dp
 * bottom margin, and binding leaves the inflated row unchanged. The adapter does not override
 * getItemViewType, so RecyclerView's default of 0 reaches these methods, and 0 selects HEADER.
 */
package dk.velberel.bnet.questionaire;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.Converter;

import java.util.List;

public class QuestionaireAdapter extends RecyclerView.Adapter<QuestionnaireItemView> {

    private final List<IQuestionaire> mDataset;
    private final Context mContext;

    public QuestionaireAdapter(List<IQuestionaire> data, Context context) {
        mDataset = data;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Maps a view type to its layout resource through QuestionaireType.values(). A view type
     * outside the enum's ordinals throws ArrayIndexOutOfBoundsException before the switch runs.
     */
    private int getLayout(int viewType) {
        switch(QuestionaireType.values()[viewType]) {
            case HEADER:
            case ITEM:
                return R.layout.history_illness_item;
        }
        return 0;
    }
    /**
     * Both types build the same holder class from the inflated view. The view type is indexed the
     * same way as in getLayout.
     */
    private QuestionnaireItemView getView(int viewType, View v) {
        switch(QuestionaireType.values()[viewType]) {
            case HEADER:
                return new QuestionnaireItemView(v);
            case ITEM:
                return new QuestionnaireItemView(v);
        }
        return null;
    }

    @Override
    public QuestionnaireItemView onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(getLayout(viewType), parent, false);
        // The cast holds because inflate with a RecyclerView parent and attachToRoot false gives
        // the view the parent's RecyclerView.LayoutParams.
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams)v.getLayoutParams();
        // Only the bottom margin is set, so rows are spaced 20dp apart. The value is converted to
        // pixels with the parent's context.
        layoutParams.setMargins(0, 0, 0, Converter.dpToPx(parent.getContext(),20));
        v.setLayoutParams(layoutParams);
        return getView(viewType, v);

    }
    @Override
    public void onBindViewHolder(QuestionnaireItemView holder, int position) {}
}
