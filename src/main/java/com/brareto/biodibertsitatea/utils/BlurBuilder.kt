/*
 * Shrinks the picture to 40 % of its size, averages the pixel array along rows and then along
 * columns, and builds a new ARGB_8888 bitmap from the result. The output keeps the reduced size,
 * so it is smaller than the input.
 */
package com.brareto.biodibertsitatea.utils

import android.content.Context
import android.graphics.Bitmap

/**
 * Blurs a picture with a box blur over its pixels, run across and then down a scaled-down copy.
 */
object BlurBuilder {
    private const val BITMAP_SCALE = 0.4f
    private const val BLUR_RADIUS = 4

    fun blur(context: Context, image: Bitmap): Bitmap {
        // For example, a 1000×250 image becomes 400×100, while a 1×1 image rounds to 0 and is
        // clamped to 1.
        val width = Math.max(1, Math.round(image.width * BITMAP_SCALE))
        val height = Math.max(1, Math.round(image.height * BITMAP_SCALE))
        val pixels = IntArray(width * height)
        Bitmap.createScaledBitmap(image, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height)
        val across = boxBlur(pixels, width, height, 1, width)
        // Swapping the arguments makes each line a column: column c starts at index c, and its
        // pixels lie width apart.
        val down = boxBlur(across, height, width, width, 1)
        return Bitmap.createBitmap(down, width, height, Bitmap.Config.ARGB_8888)
    }

    /**
     * Averages each pixel with its neighbours up to BLUR_RADIUS away along one direction: lines
     * start lineStep apart and their pixels lie step apart.
     */
    private fun boxBlur(pixels: IntArray, length: Int, lines: Int, step: Int, lineStep: Int): IntArray {
        val out = IntArray(pixels.size)
        for (line in 0 until lines) {
            for (i in 0 until length) {
                val sums = IntArray(4)
                var count = 0
                // The window is cut off at the edges. With radius 4, the first pixel of a line
                // averages 5 pixels and a middle one averages 9, and count keeps each division
                // correct.
                for (j in Math.max(0, i - BLUR_RADIUS)..Math.min(length - 1, i + BLUR_RADIUS)) {
                    val pixel = pixels[line * lineStep + j * step]
                    for (channel in 0..3) {
                        // Channel 0 is the lowest byte (blue) and channel 3 is alpha. Each channel
                        // is summed separately, so there is no carry between them.
                        sums[channel] += (pixel ushr (channel * 8)) and 0xFF
                    }
                    count++
                }
                var blurred = 0
                for (channel in 0..3) {
                    // The integer division truncates: sums of 255, 255 and 254 over 3 give 254.
                    blurred = blurred or ((sums[channel] / count) shl (channel * 8))
                }
                out[line * lineStep + i * step] = blurred
            }
        }
        return out
    }
}
