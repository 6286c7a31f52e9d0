/*
 * Supplies AlbumItem rows to a list or grid, keeping its own ArrayList instead of ArrayAdapter's
 * storage. getCount and getItem read that list. Each add method appends to it and calls
 * notifyDataSetChanged. getView reuses or creates an AlbumItemView and fills it from the item at
 * that position.
 */
package dk.velberel.bnet.newgallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import dk.velberel.bnet.gallery.GalleryAdapter;

import java.util.ArrayList;
import java.util.Collection;

public class AlbumAdapter extends ArrayAdapter<AlbumItem> {
    /**
     * Holds the adapter's data; counts and lookups go through the overrides below, which read this
     * list.
     */
    private ArrayList<AlbumItem> mediaItems = new ArrayList<>();
    private final Context mContext;
    private GalleryAdapter.GalleryListener mGalleryListener;

    public AlbumAdapter(Context context) {
        super(context, 0);
        mContext = context;
    }

    public AlbumAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mediaItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumItemView view;
        if (convertView == null) {
            view = new AlbumItemView(mContext);
        } else {
            // A recycled view is assumed to be an AlbumItemView created below; any other view type
            // throws ClassCastException.
            view = (AlbumItemView) convertView;
        }

        view.init(getItem(position));

        return view;
    }

    public void setGalleryListener(GalleryAdapter.GalleryListener galleryListener) {
        this.mGalleryListener = galleryListener;
    }

    public void add(AlbumItem object) {
        mediaItems.add(object);
        // Notifying after each change makes the attached view redraw with the new count.
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends AlbumItem> collection) {
        mediaItems.addAll(collection);
        notifyDataSetChanged();
    }

    public void addAll(AlbumItem... items) {
        for (AlbumItem item : items) {
            mediaItems.add(item);
        }
        notifyDataSetChanged();
    }

    public AlbumItem getItem(int position) {
        return mediaItems.get(position);
    }
}
