/*
 * Sorts attachment titles by file extension into image, video or audio, and turns those
 * attachments into media items whose URLs are the download base plus the attachment id. Both
 * public methods use the same private extension lookup. A title without a listed extension gives
 * no item and counts as non-media.
 */
package dk.velberel.bnet.utils.MediaUtils

import dk.velberel.bnet.feed.model.FeedAttachment
import dk.velberel.bnet.feed.model.MediaItem
import java.util.Locale

class MediaUtil {
    private val BASE_DOWNLOAD_URL = "${dk.velberel.bnet.api.UrlHandler.getBaseUrl()}/attachment/"
    /**
     * Takes everything from the last dot on, lowercased with the default locale, and matches it,
     * dot included, against the three lists; "Photo.JPG" gives ".jpg" and so Image, "a.b/file"
     * gives ".b/file" and so Unknown.
     */
    private fun pathToMediaType(url: String): MediaItem.MediaType {
        var type = MediaItem.MediaType.Unknown

        val imgExtArr = arrayOf(".jpg", ".jpeg", ".png", ".gif", ".tiff")
        val vidExtArr = arrayOf(".mp4", ".mov", ".mpg", ".mpeg", ".avi")
        val audExtArr = arrayOf(".wav", ".wave", ".mp3", ".m4a")

        // no extension means the media type can't be determined
        val dotIndex = url.lastIndexOf(".")
        if (dotIndex < 0) return type
        val extension = url.substring(dotIndex).lowercase(Locale.getDefault())

        if (imgExtArr.contains(extension)) type = MediaItem.MediaType.Image
        else if (vidExtArr.contains(extension)) type = MediaItem.MediaType.Video
        else if (audExtArr.contains(extension)) type = MediaItem.MediaType.Audio

        return type
    }

    /**
     * The type comes from Title while the stored name comes from FileName; image and thumbnail
     * URLs are identical, and kept items stay in input order.
     */
    fun convertAttachmentsToMediaItems(attachments: Array<FeedAttachment>): Array<MediaItem> {
        val mediaItems: MutableList<MediaItem> = mutableListOf()

        for (att in attachments) {
            val path = att.Title
            val type = pathToMediaType(path)

            // attachments that aren't image, video or audio are skipped
            if (type != MediaItem.MediaType.Unknown) {
                val mi = MediaItem()
                mi.imageUrl = BASE_DOWNLOAD_URL + att.Id
                mi.thumbnailUrl = BASE_DOWNLOAD_URL + att.Id
                mi.type = type
                mi.setFileName(att.FileName)
                mediaItems.add(mi)
            }
        }

        return mediaItems.toTypedArray()
    }

    fun isFileMedia(url: String): Boolean {
        return pathToMediaType(url) != MediaItem.MediaType.Unknown
    }
}
