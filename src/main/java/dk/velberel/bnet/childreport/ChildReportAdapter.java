/*
 * Shows ChildReport rows in a RecyclerView, backed by the list passed to the constructor; addItems
 * and clear change that list in place and then redraw every row. Each bound row gets a click
 * handler that reads the row's current position when it is clicked and passes it, with the holder,
 * to the optional listener.
 */
package dk.velberel.bnet.childreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;

import java.util.Collections;
import java.util.List;

/**
 * The child reports the parent can download; a click on a row is passed to the listener.
 */
public class ChildReportAdapter extends RecyclerView.Adapter<ChildReportView> {

    public interface OnItemClick {
        void itemClicked(ChildReportView holder, int position);
    }

    private final List<ChildReport> mDataset;
    private final Context mContext;
    private OnItemClick mListener;

    public ChildReportAdapter(List<ChildReport> dataset, Context context) {
        mDataset = dataset;
        mContext = context;
    }

    public void setOnItemClickedListener(OnItemClick listener) {
        mListener = listener;
    }

    public ChildReport getItem(int position) {
        return mDataset.get(position);
    }

    public void addItems(ChildReport[] reports) {
        // Reports are appended to the caller's own list; an empty array only causes a redraw.
        Collections.addAll(mDataset, reports);
        notifyDataSetChanged();
    }

    public void clear() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public ChildReportView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.child_report_item, parent, false);
        return new ChildReportView(view);
    }

    @Override
    public void onBindViewHolder(final ChildReportView holder, int position) {
        holder.init(getItem(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read when the click happens rather than taken from the bind,
                    // which may be stale after the list changes; with no listener set, the click
                    // is ignored.
                    mListener.itemClicked(holder, holder.getAdapterPosition());
                }
            }
        });
    }
}
