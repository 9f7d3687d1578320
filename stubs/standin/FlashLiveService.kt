// Stand-in for the cloud flash live service: counts the images and those that decode as JPEG.
package standin

import app.asr.sdk.core.internal.util.JsonUtil
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64
import javax.imageio.ImageIO

class FlashLiveService {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/flashlive") { exchange ->
            val images = JsonParser.parseReader(exchange.requestBody.reader()).asJsonObject.getAsJsonArray("images")
            val passNum = images.count { image ->
                runCatching { ImageIO.read(Base64.getDecoder().decode(image.asString).inputStream()) }.getOrNull() != null
            }
            val body = JsonUtil.toJson(mapOf("errorcode" to 0, "errormsg" to "", "face_num" to images.size(),
                "pass_num" to passNum, "score" to 100 * passNum / images.size())).toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    /** The address for FaceAnalysisHost.flashLiveUrl. */
    val url get() = "http://127.0.0.1:${server.address.port}/flashlive"

    fun stop() = server.stop(0)
}
