/*
 * Runs QNFaceFlashLiveDetector on a QNTrack against a local FlashLiveService, which counts every
 * image as a face and those that decode as JPEG as passed. commit() pushes blank 64x48 frames
 * through the track, then idles the main looper until the reply arrives. It records the reply only
 * on the main thread, so a reply given on any other thread makes the wait time out.
 */
package com.qiniu.droid.rtc.ai

import android.os.Looper
import app.asr.socket.idleUntil
import com.qiniu.droid.rtc.QNTrack
import com.qiniu.droid.rtc.ai.flashlive.QNFaceFlashLive
import media.FaceAnalysisHost
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.webrtc.JavaI420Buffer
import org.webrtc.VideoFrame
import standin.FlashLiveService

@RunWith(RobolectricTestRunner::class)
class QNFaceFlashLiveDetectorTest {
    private val service = FlashLiveService()
    private val track = QNTrack()

    @Before
    fun init() {
        FaceAnalysisHost.init(RuntimeEnvironment.getApplication()) { "token" }
        FaceAnalysisHost.flashLiveUrl = service.url
    }

    @After
    fun stopService() = service.stop()

    @Test
    fun scoresTheTenLatestFrames() {
        val live = commit(3)
        assertEquals(listOf(0, 3, 3, 100), listOf(live.errorCode, live.faceNum, live.passNum, live.score))
        // Twelve frames give face_num 10, so at most ten frames reach the service.
        assertEquals(10, commit(12).faceNum)
    }

    @Test
    fun noFrameTakenIsATimeout() {
        val live = commit(0)
        assertEquals(1001 to "video frame timeout", live.errorCode to live.errorMsg)
        // A detector cancelled before any frame arrives reports the 1001 timeout, even though
        // three frames are delivered afterwards.
        assertEquals(1001, commit(3, QNFaceFlashLiveDetector.start(track).apply { cancel() }).errorCode)
    }

    private fun commit(frames: Int, detector: QNFaceFlashLiveDetector = QNFaceFlashLiveDetector.start(track)): QNFaceFlashLive {
        repeat(frames) { track.deliverFrame(VideoFrame(JavaI420Buffer.allocate(64, 48), 0)) }
        var result: QNFaceFlashLive? = null
        detector.commit { if (Looper.getMainLooper().isCurrentThread) result = it }
        idleUntil { result != null }
        return result!!
    }
}
