package dk.velberel.bnet.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A view holder for a row that is a single view.
 */
public class GenericViewHolder extends RecyclerView.ViewHolder {

    /**
     * The same view as itemView.
     */
    private final View mainView;

    public GenericViewHolder(View mainView) {
        super(mainView);
        this.mainView = mainView;
    }

    public View getMainView() {
        return mainView;
    }
}
