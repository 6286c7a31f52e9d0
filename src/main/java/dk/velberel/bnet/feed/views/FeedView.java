/*
 * Base RecyclerView holder for feed rows; each subclass implements init to bind one FeedItem to
 * its row's views.
 */
package dk.velberel.bnet.feed.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.feed.model.FeedItem;

abstract public class FeedView extends RecyclerView.ViewHolder {
    public FeedView(View view) {
        super(view);
    }

    abstract public void init(FeedItem feedItem);
}
