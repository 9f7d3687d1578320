// Stand-in for WebRTC's JavaI420Buffer: I420 on the heap, nothing to free.
package org.webrtc

import java.nio.ByteBuffer

class JavaI420Buffer private constructor(override val width: Int, override val height: Int) :
    VideoFrame.I420Buffer {
    override val strideY = width
    override val strideU = (width + 1) / 2
    override val strideV = strideU
    override val dataY: ByteBuffer = ByteBuffer.allocate(width * height)
    override val dataU: ByteBuffer = ByteBuffer.allocate(strideU * ((height + 1) / 2))
    override val dataV: ByteBuffer = ByteBuffer.allocate(dataU.capacity())

    override fun toI420() = this

    /**
     * These are empty here, whereas WebRTC counts references and frees the buffer on the last
     * release.
     */
    override fun retain() {}

    override fun release() {}

    companion object {
        @JvmStatic
        fun allocate(width: Int, height: Int) = JavaI420Buffer(width, height)
    }
}
