// Stand-in for WebRTC's VideoSink: receives a track's frames.
package org.webrtc

fun interface VideoSink {
    fun onFrame(frame: VideoFrame)
}
