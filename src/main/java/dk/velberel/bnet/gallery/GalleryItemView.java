/*
 * Binds one day group to its row, which holds a date header, a group checkbox and a GalleryGrid of
 * thumbnails. init connects all click handlers to the shared GalleryListener. A call with a null
 * media item and a group stands for the whole day, and a call with an item and a null group stands
 * for one thumbnail. After each click the row updates its grid cells and checkbox itself instead
 * of waiting for the RecyclerView to rebind it.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.models.GalleryItem;

import java.text.SimpleDateFormat;

/**
 * 1 gallery header view
 * Everything is added to one row
 */
public class GalleryItemView extends RecyclerView.ViewHolder {

    private final GalleryGrid gv;
    private final CheckBox selected;
    private final TextView header;
    private final Context mContext;

    private final GalleryAdapter.GalleryListener mGalleryListener;
    private SimpleDateFormat headerFormat;


    public GalleryItemView(View itemView, GalleryAdapter.GalleryListener listener, Context context) {
        super(itemView);
        mGalleryListener = listener;
        mContext = context;

        // Long date form whose month name comes from the default locale, unlike the numeric key
        // that GalleryAdapter groups by.
        headerFormat = new SimpleDateFormat("dd. MMMM y");
        gv = (GalleryGrid) itemView.findViewById(R.id.gallery_item_grid);
        selected = (CheckBox) itemView.findViewById(R.id.gallery_item_selected);
        header = (TextView) itemView.findViewById(R.id.gallery_item_header);
    }

    /**
     * Runs on every bind of a recycled holder. Each listener set here replaces the one left by the
     * previous group, and a new ImageAdapter is built for the grid every time.
     */
    public void init(final GalleryItem galleryItem) {
        // In selection mode, show the checkboxes
        selected.setVisibility(mGalleryListener != null && mGalleryListener.isInSelectionMode() ? View.VISIBLE : View.INVISIBLE);
        // Sets the check mark from this group's selection state, so a recycled row never keeps the
        // previous day's check mark.
        selected.setChecked(galleryItem.isAllSelected());

        // Checkbox listener
        selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGalleryListener.onClick(null, galleryItem); // Add all
                // Redraws every thumbnail so that each overlay shows the selection the listener
                // just changed.
                gv.invalidateViews();
            }
        });

        // Header listeners
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGalleryListener.onClick(null, galleryItem);
                gv.invalidateViews();
                // A click on the header does not toggle the checkbox, so the check mark is synced
                // by hand after the listener changes the group.
                selected.setChecked(galleryItem.isAllSelected());
            }
        });

        header.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mGalleryListener != null) {
                    mGalleryListener.onLongClick(null, galleryItem);
                    return true;
                }
                return false;
            }
        });

        // Grid view listeners
        gv.setVerticalScrollBarEnabled(false);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mGalleryListener != null) {
                    MediaItem item = (MediaItem) gv.getItemAtPosition(position);
                    mGalleryListener.onClick(item, null);
                    // Only the tapped cell's overlay and the group checkbox are updated. For
                    // example, selecting the last unselected thumbnail of a day turns the group
                    // checkbox on.
                    if (mGalleryListener.isInSelectionMode()) {
                        ((GalleryImageView) view).setSelected(item.isSelected());
                        selected.setChecked(galleryItem.isAllSelected());
                    }
                }
            }
        });
        gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mGalleryListener != null) {
                    MediaItem item = (MediaItem) gv.getItemAtPosition(position);
                    mGalleryListener.onLongClick(item, null);
                    return true;
                }
                return false;
            }
        });


        header.setText(headerFormat.format(galleryItem.getDate()));

        ImageAdapter adapter = new ImageAdapter(mContext);
        adapter.setGalleryListener(mGalleryListener);
        gv.setAdapter(adapter);
        adapter.addAll(galleryItem.getItems());
    }
}
