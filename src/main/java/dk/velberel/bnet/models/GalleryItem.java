/*
 * Groups media items under one date and tracks selection per item. It offers bulk selection, an
 * all-selected check, selection by list position, and a filtered list of the selected items.
 */
package dk.velberel.bnet.models;

import dk.velberel.bnet.feed.model.MediaItem;

import java.util.ArrayList;
import java.util.Date;

public class GalleryItem {
    private Date date;
    private ArrayList<MediaItem> items;

    /**
     * Starts with an empty list, so addMediaItem works right after construction.
     */
    public GalleryItem(Date date) {
        this.date = date;
        items = new ArrayList<>();
    }

    public void addMediaItem(MediaItem object) {
        items.add(object);
    }

    public Date getDate() {
        return date;
    }

    /**
     * Returns the live list rather than a copy, so changes a caller makes alter this group.
     */
    public ArrayList<MediaItem> getItems() {
        return items;
    }

    public ArrayList<MediaItem> getSelectedItems() {
        ArrayList<MediaItem> selected = new ArrayList<>();
        for (MediaItem item : items) {
            if(item.isSelected()){
                selected.add(item);
            }
        }
        return selected;
    }

    /**
     * An empty group counts as all selected, because the loop never finds an unselected item.
     */
    public boolean isAllSelected() {
        for (MediaItem gi : items) {
            if (!gi.isSelected()) {
                return false;
            }
        }
        return true;
    }
    public void setAllSelected(boolean selected) {
        for (MediaItem gi : items) {
            gi.setSelected(selected);
        }
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Replaces the list outright; passing null makes later adds and loops throw.
     */
    public void setItems(ArrayList<MediaItem> items) {
        this.items = items;
    }

    /**
     * position is an index into items; an index out of range throws IndexOutOfBoundsException.
     */
    public void setSelection(int position, boolean selected) {
        items.get(position).setSelected(selected);
    }

}
