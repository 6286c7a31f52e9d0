/*
 * Saves a bitmap as a full-quality JPEG with a random UUID name in the app's external "signature"
 * directory. It returns the file path as a Uri, or null if any exception is thrown while writing.
 */
package dk.velberel.bnet.area.genericform.helpers

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import java.io.File
import java.util.UUID

class FileManager {
    companion object {
        private fun File.writeBitmap(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int) {
            // use closes the stream even when compress throws, and that exception then reaches the
            // catch in writeBitmapToDisc.
            outputStream().use { out ->
                bitmap.compress(format, quality, out)
                out.flush()
            }
        }

        fun writeBitmapToDisc(image: Bitmap, context: Context): Uri? {
            var result: Uri? = null

            val filename = UUID.randomUUID().toString() + ".jpg"
            val path = "${context.getExternalFilesDir("signature")}/$filename"
            val file = File(path)

            try {
                file.writeBitmap(image, Bitmap.CompressFormat.JPEG, 100)
                result = Uri.parse(file.path)
            } catch (ignored: Exception) {
            }

            return result
        }
    }
}
