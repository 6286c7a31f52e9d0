/*
 * RecyclerView adapter that shows survey answer options as checkbox rows. The adapter type chosen
 * at construction goes to every row holder it creates, and the holder uses it to pick the single-
 * or multiple-choice checkbox look. Row clicks are forwarded, with the holder and its position, to
 * an optional listener set through setOnItemClickedListener.
 */
package dk.velberel.bnet.survey;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.SurveyCheckboxItem;

import java.util.List;

public class SurveyCheckboxAdapter extends RecyclerView.Adapter<SurveyMultipleOrSingleChoiceView> {

    public enum SurveyAdapterType{
        Single, Multiple
    }
    /**
     * Receives the clicked row's holder and the position the row was bound at.
     */
    public interface SurveyOnItemClick{
        void itemClicked(SurveyMultipleOrSingleChoiceView v, int p);
    }

    private List<SurveyCheckboxItem> mDataset;
    private SurveyAdapterType mAdapterType;
    private SurveyOnItemClick mListener;

    /**
     * The list is kept by reference, so clear() also empties the caller's list.
     */
    public SurveyCheckboxAdapter(List<SurveyCheckboxItem> myDataset, SurveyAdapterType adapterType) {
        mDataset = myDataset;
        mAdapterType = adapterType;
    }

    public void clear() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    public SurveyCheckboxItem getItem(int position){
        return mDataset.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void setOnItemClickedListener(SurveyOnItemClick listener){
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(final SurveyMultipleOrSingleChoiceView holder, final int position) {
        holder.init(getItem(position));

        // The listener reports the position from this bind, so it stays valid only until the row
        // is bound again.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks do nothing.
                if (mListener != null) {
                    mListener.itemClicked(holder, position);
                }
            }
        });
    }

    @Override
    public SurveyMultipleOrSingleChoiceView onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.checkbox_row_item, parent, false);

        return new SurveyMultipleOrSingleChoiceView(v, mAdapterType);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so view type 0 serves all positions.
        return 0;
    }
}
