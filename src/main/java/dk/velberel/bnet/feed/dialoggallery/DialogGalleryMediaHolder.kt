/*
 * Shows one media item in the dialog gallery and opens a full-screen activity when it is tapped.
 * bindMediaItem stores the item and the shared array and renders the view. onClick reads the
 * view's media type and URL, uses findIndex to locate the tapped item in that array, and starts
 * either a single-item player or the mini gallery.
 */
package dk.velberel.bnet.feed.dialoggallery

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import dk.velberel.bnet.activities.MiniGalleryActivity
import dk.velberel.bnet.activities.VideoActivity
import dk.velberel.bnet.api.image.VideoPictureImageView
import dk.velberel.bnet.feed.model.MediaItem
import java.io.Serializable

class DialogGalleryMediaHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

    private val view: VideoPictureImageView = v as VideoPictureImageView
    private var mediaItem: MediaItem? = null
    /**
     * Set only by bindMediaItem, so a click before the first bind would throw when this is read.
     */
    private lateinit var allItems : Array<MediaItem>

    init {
        v.setOnClickListener(this)
    }

    private fun findIndex(url: String?): Int {
        // Images are matched by their thumbnail URL, other media by their image URL
        for (i in allItems.indices) {
            val item = allItems[i]
            val thumbnailUrl = if (item.type == MediaItem.MediaType.Image) {
                item.thumbnailUrl
            } else {
                item.imageUrl
            }
            // Both branches accept exactly when the two values are equal, with two nulls counting
            // as equal.
            if (url == null && url == thumbnailUrl) {
                return i
            } else if (url != null && url == thumbnailUrl) {
                return i
            }
        }
        // If nothing matches, the first item is used.
        return 0
    }

    fun bindMediaItem(specificItem: MediaItem, allItems: Array<MediaItem>) {
        mediaItem = specificItem
        this.allItems = allItems
        view.presentAttachmentMedia(specificItem)
    }

    override fun onClick(v: View?) {
        var intent = Intent(view.context, MiniGalleryActivity::class.java)

        if (v is VideoPictureImageView) {
            // Video, photo with sound and audio open VideoActivity with just the matched item.
            // Every other type goes to the mini gallery.
            if ((v.mediaType == MediaItem.MediaType.Video) || (v.mediaType == MediaItem.MediaType.PhotoSound) || (v.mediaType == MediaItem.MediaType.Audio)) {
                intent = Intent(view.context, VideoActivity::class.java)
                val i = findIndex(v.imageURL)
                intent.putExtra("item", allItems[i])
                view.context.startActivity(intent)
                return
            }
        }

        // The mini gallery gets the full list plus the start index. For example, tapping the third
        // image passes index 2.
        val list = allItems.asList() as Serializable
        intent.putExtra("items", list)

        if (v is VideoPictureImageView) {
            var i = findIndex(v.imageURL)
            intent.putExtra("index", i)
        }

        view.context.startActivity(intent)
    }

    companion object {

        private val MEDIA_ITEM_KEY = "MEDIAITEMKEY"
    }

}
