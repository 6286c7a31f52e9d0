/*
 * RecyclerView adapter that lists survey summary entries, one row each, through SurveySummeryView.
 * It has a single row layout and no click handling.
 */
package dk.velberel.bnet.survey;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.SurveySummery;

import java.util.List;

public class SurveySummeryAdapter extends RecyclerView.Adapter<SurveySummeryView> {

    private List<SurveySummery> mDataset;

    /**
     * Keeps the given list itself; clear() empties it and asks the view to redraw.
     */
    public SurveySummeryAdapter(List<SurveySummery> myDataset) {
        mDataset = myDataset;
    }

    public void clear() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    public SurveySummery getItem(int position){
        return mDataset.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public void onBindViewHolder(final SurveySummeryView holder, final int position) {
        // Binding is left to the holder, which decides which of its text fields show.
        holder.init(getItem(position));
    }

    @Override
    public SurveySummeryView onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.survey_summery_row_item, parent, false);
        return new SurveySummeryView(v);
    }
}
