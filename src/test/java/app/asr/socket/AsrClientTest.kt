/*
 * Drives AsrClient against a local AsrService that echoes each chunk back as its transcript.
 * Callbacks are recorded in events, and every URL handed to the sign callback is recorded in
 * signed. That callback sleeps 100 ms, which holds each start in signing long enough to stop it
 * there. Every test begins with one client already started and connected.
 */
package app.asr.socket

import android.os.Looper
import com.qiniu.droid.rtc.ai.audio.QNAudioToText
import com.qiniu.droid.rtc.ai.audio.QNAudioToTextParam
import media.FaceAnalysisHost
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.AsrService

@RunWith(RobolectricTestRunner::class)
class AsrClientTest {
    private val service = AsrService()
    private val signed = mutableListOf<String>()
    private val events = mutableListOf<String>()
    private val client = AsrClient(object : AsrCallback {
        override fun onStart() { events += "start" }
        override fun onAudioToText(audioToText: QNAudioToText) { events += audioToText.transcript }
        override fun onError(code: Int, reason: String?) { events += "error $code" }
        override fun onStop() { events += "stop" }
    })

    @Before
    fun startService() {
        FaceAnalysisHost.init(RuntimeEnvironment.getApplication()) { url -> signed += url; Thread.sleep(100); "token" }
        FaceAnalysisHost.asrUrl = service.begin()
        client.start(QNAudioToTextParam(), 16000)
        waitFor("start")
    }

    @After
    fun stopService() = service.stop()

    @Test
    fun transcribesEachNewChunkUntilStop() {
        // The service echoes all four chunks, yet the expected events leave out the repeated and
        // the empty transcript.
        listOf("hello", "hello", "", "world").forEach { client.send(it.toByteArray()) }
        waitFor("world")
        client.stop()
        waitFor("stop")
        assertEquals(listOf("start", "hello", "world", "stop"), events)
        // Only one URL is signed for the one start, and its query begins with voice_type=1.
        assertTrue(signed.single().startsWith(FaceAnalysisHost.asrUrl + "?voice_type=1"))
    }

    @Test
    fun serviceGoneReportsErrorBeforeStop() {
        // Shutting the server down under an open socket should give one error, then a stop.
        service.stop()
        waitFor("stop")
        // 1001, or 1006 if the close frame is lost too.
        assertEquals(listOf("start", "error", "stop"), events.map { it.substringBefore(' ') })
    }

    @Test
    fun stopOrRestartClosesConnectingSockets() {
        client.start(QNAudioToTextParam(), 16000)
        // signed reaches 2 once the restart's URL has been handed to the sign callback. The sleep
        // outlasts that callback's 100 ms, so the socket is then connecting.
        idleUntil { signed.size == 2 }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        client.stop() // while the second socket connects
        client.start(QNAudioToTextParam(), 16000)
        client.stop() // while the third is signed
        idleUntil { events.count { it == "stop" } == 2 && service.connections.isEmpty() }
        // Appending signed.size checks that the third start never reached the sign callback, and
        // the single start shows that neither restart reported onStart.
        assertEquals(listOf("start", "stop", "stop", 2), events + signed.size)
    }

    private fun waitFor(event: String) = idleUntil { event in events }
}

/** Idles the main Looper until done(), for at most ten seconds. */
fun idleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        // Robolectric's main looper runs posted tasks only when idled, so callbacks posted there
        // from other threads wait for this call.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
