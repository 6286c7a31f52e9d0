/*
 * Supplies the thumbnails of one day group to the grid in GalleryItemView, creating or reusing one
 * GalleryImageView per cell. Items are kept in its own mediaItems list. getCount and getItem read
 * only that list, so only the overridden add methods change what the grid shows.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import dk.velberel.bnet.feed.model.MediaItem;

import java.util.ArrayList;
import java.util.Collection;

public class ImageAdapter extends ArrayAdapter<MediaItem> {

    private final Context mContext;
    private ArrayList<MediaItem> mediaItems = new ArrayList<>();
    private GalleryAdapter.GalleryListener mGalleryListener;

    public ImageAdapter(Context context) {
        // The resource id of 0 is never inflated, because getView here builds the cells itself.
        super(context, 0);
        mContext = context;
    }

    public ImageAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mediaItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryImageView view;
        // The grid hands back a cell it got earlier as convertView. The cast holds because this
        // adapter only ever returns GalleryImageView cells.
        if (convertView == null) {
            view = new GalleryImageView(mContext);
        } else {
            view = (GalleryImageView) convertView;
        }
        MediaItem item = getItem(position);

        // With no listener set, show is false and no selection overlay appears.
        view.init(item, mGalleryListener == null ? false : mGalleryListener.isInSelectionMode());

        return view;
    }

    @Override
    public MediaItem getItem(int position) {
        return mediaItems.get(position);
    }

    @Override
    public void add(MediaItem object) {
        mediaItems.add(object);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(MediaItem... items) {
        for (MediaItem item : items) {
            mediaItems.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends MediaItem> collection) {
        mediaItems.addAll(collection);
        notifyDataSetChanged();
    }

    public void setGalleryListener(GalleryAdapter.GalleryListener listener) {
        mGalleryListener = listener;
    }
}
