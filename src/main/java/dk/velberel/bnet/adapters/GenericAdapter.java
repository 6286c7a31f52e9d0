/*
 * Adapts a list to a RecyclerView and hands holder creation and binding to two abstract hooks that
 * a subclass fills in.
 */
package dk.velberel.bnet.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a list of items; a subclass creates the view holders and
 * binds each item to one.
 */
public abstract class GenericAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context context;
    /**
     * Not final, so a subclass can swap the list. getItemCount and binding read it on every call,
     * so a change to it shows once the view is notified.
     */
    protected List<T> items;

    public GenericAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public abstract RecyclerView.ViewHolder setViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindData(RecyclerView.ViewHolder holder, T item, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return setViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position must be inside the list, or items.get throws IndexOutOfBoundsException.
        onBindData(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }
}
