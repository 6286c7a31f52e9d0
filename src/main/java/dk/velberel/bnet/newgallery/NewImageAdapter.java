/*
 * Feeds MediaItem thumbnails to a grid through GalleryImageView, holding the items in its own
 * ArrayList rather than ArrayAdapter's storage. Each add method appends items and calls
 * notifyDataSetChanged. getView binds each view with the current selectionMode. getSelectedItems
 * filters the list by each item's selected flag.
 */
package dk.velberel.bnet.newgallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.gallery.GalleryAdapter;
import dk.velberel.bnet.gallery.GalleryImageView;

import java.util.ArrayList;
import java.util.Collection;

public class NewImageAdapter extends ArrayAdapter<MediaItem> {
    private ArrayList<MediaItem> mediaItems = new ArrayList<>();
    private final Context mContext;
    private GalleryAdapter.GalleryListener mGalleryListener;
    private boolean selectionMode = false;

    public NewImageAdapter(Context context) {
        super(context, 0);
        mContext = context;
    }

    public NewImageAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        mContext = context;
    }

    public ArrayList<MediaItem> getAllItems(){
        // Returns the live list, not a copy, so changes made by callers show up here without a
        // data-change notification.
        return  mediaItems;
    }

    @Override
    public int getCount() {
        return mediaItems.size();
    }

    public ArrayList<MediaItem> getSelectedItems(){
        // Builds a new list on each call, in display order; the list is empty when nothing is
        // selected.
        ArrayList<MediaItem> selectedItems = new ArrayList<>();
        for (MediaItem item: mediaItems) {
            if(item.isSelected()){
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryImageView giv;
        if (convertView == null) {
            giv = new GalleryImageView(mContext);
        } else {
            // A recycled view must be a GalleryImageView, or the cast throws ClassCastException.
            giv = (GalleryImageView) convertView;
        }

        giv.init(getItem(position), selectionMode);

        return giv;
    }

    public void setGalleryListener(GalleryAdapter.GalleryListener galleryListener) {
        this.mGalleryListener = galleryListener;
    }

    public void setSelectionMode(boolean selectionMode){
        // Only views bound after this call use the new mode; without notifyDataSetChanged, views
        // already on screen keep the old one.
        this.selectionMode = selectionMode;
    }

    public void add(MediaItem object) {
        mediaItems.add(object);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends MediaItem> collection) {
        mediaItems.addAll(collection);
        notifyDataSetChanged();
    }

    public void addAll(MediaItem... items) {
        for (MediaItem item : items) {
            mediaItems.add(item);
        }
        notifyDataSetChanged();
    }

    public MediaItem getItem(int position) {
        return mediaItems.get(position);
    }
}
