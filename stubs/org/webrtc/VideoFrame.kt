// Stand-in for WebRTC's VideoFrame (an AAR with native code): a buffer, rotated clockwise.
package org.webrtc

import java.nio.ByteBuffer

/**
 * WebRTC's VideoFrame also takes a timestamp and rejects rotations that are not multiples of 90.
 */
class VideoFrame(val buffer: Buffer, val rotation: Int) {
    val rotatedWidth get() = if (rotation % 180 == 0) buffer.width else buffer.height
    val rotatedHeight get() = if (rotation % 180 == 0) buffer.height else buffer.width

    fun retain() = buffer.retain()

    fun release() = buffer.release()

    interface Buffer {
        val width: Int
        val height: Int

        fun toI420(): I420Buffer

        fun retain()

        fun release()
    }

    interface I420Buffer : Buffer {
        val dataY: ByteBuffer
        val dataU: ByteBuffer
        val dataV: ByteBuffer
        val strideY: Int
        val strideU: Int
        val strideV: Int
    }
}
