/*
 * Horizontal, snapping media scroller with a page counter label. init inflates the layout and
 * wires up the scroller. addMediaItems then installs an adapter over the given array and sets the
 * label to 1/size. It keeps the label in step by reading the first visible position whenever
 * scrolling settles.
 */
package dk.velberel.bnet.feed.dialoggallery

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import dk.velberel.bnet.R
import dk.velberel.bnet.feed.model.MediaItem

class DialogGalleryView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private var mediaScroller: RecyclerView
    private var textPageCount: TextView
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var galleryAdapter: DialogGalleryAdapter

    init {
        // Inflation must come before the findViewById calls below, which look up views inside
        // dialog_gallery.
        inflate(context, R.layout.dialog_gallery, this)

        mediaScroller = findViewById(R.id.media_pager)
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mediaScroller.layoutManager = linearLayoutManager
        textPageCount = findViewById(R.id.page_count)

        val snapHelper = LinearSnapHelper()
        // Snapping settles on one item, so the first visible position after idle is the page being
        // shown.
        snapHelper.attachToRecyclerView(mediaScroller)
    }

    private fun updatePageLabel(currentPage: Int, totalPages: Int) {
        textPageCount.text = "$currentPage/$totalPages"
    }

    fun addMediaItems(mediaItems: Array<MediaItem>) {
        galleryAdapter = DialogGalleryAdapter(mediaItems)
        mediaScroller.adapter = galleryAdapter
        galleryAdapter.notifyDataSetChanged()

        mediaScroller.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val index = linearLayoutManager.findFirstVisibleItemPosition()
                    // Positions are 0-based but the label is 1-based: first visible position 2 of
                    // 5 items shows 3/5.
                    updatePageLabel(index + 1, mediaItems.size)
                }
            }
        })
        updatePageLabel(1, mediaItems.size)
    }
}
