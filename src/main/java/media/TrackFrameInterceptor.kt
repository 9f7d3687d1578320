package media

import com.qiniu.droid.rtc.QNTrack
import org.webrtc.VideoFrame
import org.webrtc.VideoSink

/** Hands each video frame of the track to onFrame between start() and stop(). */
class TrackFrameInterceptor(
    private val track: QNTrack,
    private val onFrame: (VideoFrame) -> Unit,
    private val onStop: () -> Unit
) : VideoSink {

    fun start() {
        track.addVideoSink(this)
    }

    fun stop() {
        track.removeVideoSink(this)
        onStop()
    }

    override fun onFrame(frame: VideoFrame) = onFrame.invoke(frame)
}
