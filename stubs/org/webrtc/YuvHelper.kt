// Stand-in for WebRTC's native YuvHelper: rotates I420 clockwise in plain Kotlin.
package org.webrtc

import java.nio.ByteBuffer

/**
 * Rotates Y, U and V in turn into dst by fetching each output pixel's source; rotations other than
 * 90, 180 and 270 copy unchanged.
 */
object YuvHelper {
    /** Writes the rotated Y, U and V planes into dst from its position. */
    @JvmStatic
    fun I420Rotate(srcY: ByteBuffer, srcStrideY: Int, srcU: ByteBuffer, srcStrideU: Int, srcV: ByteBuffer,
                   srcStrideV: Int, dst: ByteBuffer, srcWidth: Int, srcHeight: Int, rotationMode: Int) {
        rotatePlane(srcY, srcStrideY, dst, srcWidth, srcHeight, rotationMode)
        rotatePlane(srcU, srcStrideU, dst, (srcWidth + 1) / 2, (srcHeight + 1) / 2, rotationMode)
        rotatePlane(srcV, srcStrideV, dst, (srcWidth + 1) / 2, (srcHeight + 1) / 2, rotationMode)
    }

    private fun rotatePlane(src: ByteBuffer, stride: Int, dst: ByteBuffer, width: Int, height: Int, rotation: Int) {
        val swapped = rotation % 180 != 0
        for (y in 0 until if (swapped) width else height) {
            for (x in 0 until if (swapped) height else width) {
                val (srcX, srcY) = when (rotation) {
                    90 -> y to height - 1 - x
                    180 -> width - 1 - x to height - 1 - y
                    270 -> width - 1 - y to x
                    else -> x to y
                }
                dst.put(src.get(src.position() + srcY * stride + srcX))
            }
        }
    }
}
