/*
 * Groups media items into one RecyclerView row per upload day. Each new item goes through
 * addMediaItemToGalleryItem, which uses getItem to find the GalleryItem whose date formats to the
 * same "d-M-y" string, or appends a new group if there is none. Groups keep the order in which
 * their first item arrived and are never sorted. Each row is bound by a GalleryItemView, which
 * receives the listener and context held here.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.models.GalleryItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class GalleryAdapter extends RecyclerView
        .Adapter<GalleryItemView> {

    private ArrayList<GalleryItem> items = new ArrayList<>();
    /**
     * Handed to each view holder when it is created, so setListener must run before the
     * RecyclerView creates holders; holders made earlier keep the listener they were given.
     */
    private GalleryListener mGalleryListener;
    private final Context mContext;
    /**
     * Key used for grouping: two items uploaded at different hours of the same day in the default
     * time zone format to the same string and share a row.
     */
    private SimpleDateFormat headerFormat;

    /**
     * Listener for gallery item clicks
     */
    public interface GalleryListener {
        void onClick(MediaItem item, GalleryItem allItems);

        void onLongClick(MediaItem item, GalleryItem galleryItem);

        boolean isInSelectionMode();
    }

    public GalleryAdapter(Context c) {
        mContext = c;
        headerFormat = new SimpleDateFormat("d-M-y");
    }

    private void addMediaItem(MediaItem mediaItem) {
        addMediaItemToGalleryItem(mediaItem);
        notifyDataSetChanged();
    }

    private void addMediaItemToGalleryItem(MediaItem object) {
        GalleryItem existing = getItem(object.uploadDate);


        if (existing != null) {
            existing.addMediaItem(object);
        } else {
            GalleryItem galleryItem = new GalleryItem(object.uploadDate);
            galleryItem.addMediaItem(object);
            items.add(galleryItem);
        }

    }

    /**
     * Scans the groups in order, comparing formatted day strings. Returns null when no group
     * matches, and the caller then creates one.
     */
    private GalleryItem getItem(Date date) {
        Iterator<GalleryItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            GalleryItem current = iterator.next();
            if (headerFormat.format(current.getDate()).equals(headerFormat.format(date))) {
                return current;
            }
        }
        return null;
    }

    public void addMediaItems(MediaItem... objects) {
        for (MediaItem item : objects) {
            addMediaItem(item);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Collects the selected media of every group into a new list, in row order.
     */
    public ArrayList<MediaItem> getSelectedItems() {
        ArrayList<MediaItem> retitems = new ArrayList<>();
        Iterator<GalleryItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            GalleryItem item = iterator.next();
            retitems.addAll(item.getSelectedItems());
        }
        return retitems;
    }


    public void setListener(GalleryListener listener) {
        mGalleryListener = listener;
    }

    @Override
    public void onBindViewHolder(GalleryItemView galleryItemView, int position) {
        galleryItemView.init(items.get(position));
    }

    @Override
    public GalleryItemView onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
        return new GalleryItemView(v, mGalleryListener, mContext);
    }

}
