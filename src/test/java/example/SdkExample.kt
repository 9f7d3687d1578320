/*
 * Walks through the SDK end to end. It initialises the host with a sign callback that returns a
 * fixed token and points both service URLs at local servers. It streams two chunks of speech and
 * stops from inside onStart, then runs a flash live check on one 640x480 frame, turned 90 degrees
 * and delivered three times. Finally it writes that frame as a JPEG under target. Each step waits
 * on done through idleUntil, which also runs the main looper.
 */
package example

import app.asr.socket.AsrCallback
import app.asr.socket.AsrClient
import app.asr.socket.idleUntil
import com.qiniu.droid.rtc.QNTrack
import com.qiniu.droid.rtc.ai.QNFaceFlashLiveDetector
import com.qiniu.droid.rtc.ai.audio.QNAudioToText
import com.qiniu.droid.rtc.ai.audio.QNAudioToTextParam
import java.io.File
import media.FaceAnalysisHost
import media.frame.FrameImageConverter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.webrtc.JavaI420Buffer
import org.webrtc.VideoFrame
import standin.AsrService
import standin.FlashLiveService

@RunWith(RobolectricTestRunner::class)
class SdkExample {
    @Test
    fun run() {
        FaceAnalysisHost.init(RuntimeEnvironment.getApplication()) { "token" }
        FaceAnalysisHost.asrUrl = AsrService().begin()
        FaceAnalysisHost.flashLiveUrl = FlashLiveService().url
        var done = false
        lateinit var client: AsrClient
        client = AsrClient(object : AsrCallback {
            override fun onStart() {
                listOf("good", "morning").forEach { client.send(it.toByteArray()) }
                client.stop()
            }
            override fun onAudioToText(audioToText: QNAudioToText) = println("transcript: ${audioToText.transcript}")
            override fun onError(code: Int, reason: String?) = println("error $code")
            override fun onStop() { done = true }
        })
        client.start(QNAudioToTextParam(), 16000)
        idleUntil { done }

        val track = QNTrack()
        val frame = VideoFrame(JavaI420Buffer.allocate(640, 480), 90)
        val detector = QNFaceFlashLiveDetector.start(track)
        repeat(3) { track.deliverFrame(frame) }
        // done is reset because the same flag signals both asynchronous steps.
        done = false
        detector.commit { println("flash live: faces ${it.faceNum}, passed ${it.passNum}, score ${it.score}"); done = true }
        idleUntil { done }

        val jpeg = File("target/example.jpg")
        // The rotation of 90 makes this file 480 wide and 640 tall, as FrameImageConverterTest
        // checks.
        jpeg.outputStream().use { FrameImageConverter.writeFrameAsJpeg(frame, it) }
        println("JPEG: ${jpeg.absolutePath}, ${jpeg.length()} bytes")
    }
}
