// Stand-in for the RTC SDK's track: deliverFrame plays the camera.
package com.qiniu.droid.rtc

import java.util.concurrent.CopyOnWriteArrayList
import org.webrtc.VideoFrame
import org.webrtc.VideoSink

class QNTrack {
    private val sinks = CopyOnWriteArrayList<VideoSink>()

    fun addVideoSink(sink: VideoSink) = sinks.add(sink)

    fun removeVideoSink(sink: VideoSink) = sinks.remove(sink)

    fun deliverFrame(frame: VideoFrame) = sinks.forEach { it.onFrame(frame) }
}
