/*
 * Callback contract that delivers a finished Bitmap on success, or signals failure without
 * details.
 */
package dk.velberel.bnet.utils.ImageUtils

import android.graphics.Bitmap

interface OnImageRecived {
    fun onImageRecieved(finalBitmap: Bitmap)
    fun onImageFailed()
}
