/*
 * Streams audio to a speech-recognition WebSocket and delivers the transcripts to an AsrCallback.
 * start() builds a query URL from the parameters, has it signed on an IO thread, then connects a
 * new SocketListener on the main thread. The client and listener share the connecting and opened
 * flags: send() only forwards bytes while opened is true. Parsed transcripts go to the thread that
 * built the client, while lifecycle callbacks run on the main dispatcher.
 */
package app.asr.socket

import app.asr.sdk.core.internal.util.JsonUtil
import android.os.Handler
import android.os.Looper
import com.qiniu.droid.rtc.ai.audio.QNAudioToText
import com.qiniu.droid.rtc.ai.audio.QNAudioToTextParam
import media.FaceAnalysisHost
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.java_websocket.client.WebSocketClient
import org.java_websocket.framing.CloseFrame
import org.java_websocket.handshake.ServerHandshake

class AsrClient(val call : AsrCallback) {

    private inner class SocketListener(serverUri: URI?) : WebSocketClient(serverUri) {

        /**
         * Holds the last transcript delivered on this connection, so each new socket starts from
         * an empty value.
         */
        private var lastTranscript = ""

        override fun onOpen(handshakedata: ServerHandshake?) {
            // Closes the listener if stop() or a newer start() has already replaced or cleared the
            // socket, so only the current connection sets opened.
            if (this@AsrClient.socket !== this) return close()
            opened = true
            GlobalScope.launch(Dispatchers.Main) {
                call.onStart()
            }
        }

        override fun onMessage(message: String) {
            val asrMessage = JsonUtil.fromJson(message, QNAudioToText::class.java) ?: return
            if (asrMessage.transcript.isEmpty()) return
            if (asrMessage.transcript == lastTranscript) return //过滤掉相同的内容
            lastTranscript = asrMessage.transcript
            handler.post {
                call.onAudioToText(asrMessage)
            }
        }

        override fun onClose(code: Int, reason: String?, remote: Boolean) {
            connecting = false
            opened = false
            GlobalScope.launch(Dispatchers.Main) {
                // Reports only abnormal closes (a code other than CloseFrame.NORMAL) through
                // onError, and calls onStop in every case.
                if (code != CloseFrame.NORMAL) call.onError(code, reason)
                call.onStop()
            }
        }

        override fun onError(ex: Exception?) {
            connecting = false
            opened = false
            ex?.printStackTrace()
        }

    }

    var connecting = false
    var opened = false

    private var socket: WebSocketClient? = null
    private var job: Job? = null
    /**
     * The client must be constructed on a thread with a Looper, or this throws; transcripts are
     * posted to that thread.
     */
    private val handler: Handler = Handler(Looper.myLooper()!!)

    fun send(data: ByteArray) {
        // Drops audio sent before onOpen or after stop() without reporting it.
        if (opened) socket?.send(data)
    }

    fun start(param: QNAudioToTextParam, voiceSample : Int) {
        // Calls stop() first so that any earlier connection or pending signing job ends before a
        // new one begins.
        stop()
        // Puts the current time, in whole seconds, into the e parameter of the URL to be signed.
        val timestamp = System.currentTimeMillis() / 1000
        val url = "${FaceAnalysisHost.asrUrl}?" +
                "voice_type=1" +
                "&model_type=${param.modelType}" +
                "&voice_encode=1" +
                "&voice_sample=${voiceSample}" +
                "&needvad=${param.needVad}" +
                "&need_partial=${param.needPartial}" +
                "&maxsil=${param.maxSil}" +
                "&need_words=${param.needWords}" +
                "&force_final=${param.forceFinal}" +
                "&vad_sil_thres=${param.vadSilThres}" +
                "&e=${timestamp}"
        job = GlobalScope.launch(Dispatchers.Main) {
            // Requests the token on an IO thread, then builds and connects the socket back on the
            // main thread.
            val signedUrl = async(Dispatchers.IO) {
                val token = FaceAnalysisHost.signCallback()?.signUrlToToken(url)
                "$url&token=$token"
            }.await()
            socket = SocketListener(URI.create(signedUrl))
            socket?.connect()
        }
    }

    fun stop() {
        job?.cancel()
        socket?.apply {
            // Sends the text "EOS" to an open socket, then drops the reference to it without
            // calling close here.
            if (this.isOpen) this.send("EOS")
        }
        socket = null
        opened = false
    }

}
