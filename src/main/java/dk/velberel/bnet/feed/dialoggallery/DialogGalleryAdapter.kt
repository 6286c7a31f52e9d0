/*
 * Backs a RecyclerView gallery with a fixed array of media items, one VideoPictureImageView per
 * item. Each holder receives its own item and the whole array, so a tap can open the gallery at
 * the right position.
 */
package dk.velberel.bnet.feed.dialoggallery

import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import dk.velberel.bnet.api.image.VideoPictureImageView
import dk.velberel.bnet.feed.model.MediaItem

class DialogGalleryAdapter(private val mediaItems: Array<MediaItem>)
    : RecyclerView.Adapter<DialogGalleryMediaHolder>() {

    override fun getItemCount(): Int {
        return mediaItems.size
    }

    override fun onBindViewHolder(holder: DialogGalleryMediaHolder, position: Int) {
        holder.bindMediaItem(mediaItems[position], mediaItems)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DialogGalleryMediaHolder {
        val view: RelativeLayout = VideoPictureImageView(parent.context).apply {
            // MATCH_PARENT makes each item fill the scroller, so one item shows at a time.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return DialogGalleryMediaHolder(view)
    }
}
