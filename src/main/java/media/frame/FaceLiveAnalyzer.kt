/*
 * Gathers retained video frames while running. On analyze(), it posts them as images to the flash
 * live service and hands the parsed reply to the main looper. addFrame and analyze share the queue
 * under the object's lock, and decoding and the HTTP request run on a new thread for each
 * analyze() call.
 */
package media.frame

import android.content.Context
import android.os.Handler
import app.asr.sdk.core.internal.util.JsonUtil
import com.qiniu.droid.rtc.ai.flashlive.QNFaceFlashLive
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import media.FaceAnalysisHost
import org.webrtc.VideoFrame

/** Keeps up to maxFrames frames between start() and stop() for analyze(). */
class FaceLiveAnalyzer(private val context: Context, private val maxFrames: Int, private val keepLatest: Boolean) {

    private val frames = ArrayDeque<VideoFrame>()
    @Volatile
    private var running = false

    fun start() {
        running = true
    }

    fun stop() {
        running = false
    }

    @Synchronized
    fun addFrame(frame: VideoFrame) {
        if (!running) return
        // When the queue is full, keepLatest releases and evicts the oldest frame; otherwise the
        // new frame is dropped. With maxFrames 10, frames 1 to 12 leave frames 3 to 12 in the
        // queue.
        if (frames.size >= maxFrames) {
            if (!keepLatest) return
            frames.removeFirst().release()
        }
        // Each kept frame holds one retain, which is given back either by the eviction above or
        // after decoding in analyze().
        frame.retain()
        frames.addLast(frame)
    }

    /** Decodes off the main thread; the callback gets the reply on main, or null without image or reply. */
    fun analyze(decoder: (VideoFrame?) -> String?, callback: (QNFaceFlashLive?) -> Unit) {
        // Clearing under the lock starts a new batch for frames that arrive during the request.
        val taken = synchronized(this) { frames.toList().also { frames.clear() } }
        thread {
            val images = taken.mapNotNull { frame -> decoder(frame).also { frame.release() } }
            val result = if (images.isEmpty()) null else request(JsonUtil.toJson(mapOf("images" to images)))
            Handler(context.mainLooper).post { callback(result) }
        }
    }

    private fun request(body: String): QNFaceFlashLive? = try {
        // Signed as AsrClient signs its URL.
        val url = "${FaceAnalysisHost.flashLiveUrl}?e=${System.currentTimeMillis() / 1000}"
        // If the host was never initialised, the token is null and the URL ends in token=null.
        val token = FaceAnalysisHost.signCallback()?.signUrlToToken(url)
        val connection = URL("$url&token=$token").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toByteArray()) }
        JsonUtil.fromJson(connection.inputStream.bufferedReader().use { it.readText() }, QNFaceFlashLive::class.java)
    } catch (e: IOException) {
        // HttpURLConnection also throws here when the reply status is 400 or above, so such
        // replies give null.
        null
    }
}
