// Stand-in for the cloud speech to text service: a chunk's bytes are its transcript; EOS closes.
package standin

import app.asr.sdk.core.internal.util.JsonUtil
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import org.java_websocket.WebSocket
import org.java_websocket.framing.CloseFrame
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

class AsrService : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {
    private val started = CountDownLatch(1)

    /** Starts on a free port; returns its URL. */
    fun begin(): String {
        start()
        started.await()
        return "ws://127.0.0.1:$port/asr"
    }

    override fun onStart() = started.countDown()

    override fun onMessage(conn: WebSocket, message: ByteBuffer) =
        conn.send(JsonUtil.toJson(mapOf("transcript" to Charsets.UTF_8.decode(message).toString())))

    override fun onMessage(conn: WebSocket, message: String) {
        if (message == "EOS") conn.close(CloseFrame.NORMAL, "EOS")
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {}

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {}

    override fun onError(conn: WebSocket?, ex: Exception) {}
}
