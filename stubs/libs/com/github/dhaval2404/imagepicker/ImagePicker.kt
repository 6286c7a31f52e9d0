/*
 * Stand-in for com.github.dhaval2404:imagepicker (not served by any registry): the builder
 * BNet's FeedFragment calls. start() opens ImagePickerActivity, which lets the system pick an
 * image, crops and scales it as asked, and hands a file Uri back to the fragment's
 * onActivityResult with REQUEST_CODE.
 */
package com.github.dhaval2404.imagepicker

import android.content.Intent
import androidx.fragment.app.Fragment

class ImagePicker {
    companion object {
        const val REQUEST_CODE = 2404
        internal const val EXTRA_CROP_SQUARE = "extra.crop_square"
        internal const val EXTRA_MAX_SIZE_KB = "extra.max_size_kb"
        internal const val EXTRA_MAX_WIDTH = "extra.max_width"
        internal const val EXTRA_MAX_HEIGHT = "extra.max_height"

        fun with(fragment: Fragment): Builder = Builder(fragment)
    }

    class Builder(private val fragment: Fragment) {
        private var cropSquare = false
        private var maxSizeKb = 0
        private var maxWidth = 0
        private var maxHeight = 0

        fun cropSquare(): Builder = apply { cropSquare = true }

        fun compress(maxSizeKb: Int): Builder = apply { this.maxSizeKb = maxSizeKb }

        fun maxResultSize(width: Int, height: Int): Builder = apply {
            maxWidth = width
            maxHeight = height
        }

        fun start() {
            val intent = Intent(fragment.requireContext(), ImagePickerActivity::class.java)
                .putExtra(EXTRA_CROP_SQUARE, cropSquare)
                .putExtra(EXTRA_MAX_SIZE_KB, maxSizeKb)
                .putExtra(EXTRA_MAX_WIDTH, maxWidth)
                .putExtra(EXTRA_MAX_HEIGHT, maxHeight)
            fragment.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
