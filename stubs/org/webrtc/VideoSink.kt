// Stand-in for WebRTC's VideoSink.
package org.webrtc

fun interface VideoSink {
    fun onFrame(frame: VideoFrame)
}
