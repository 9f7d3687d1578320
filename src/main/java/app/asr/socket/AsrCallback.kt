/*
 * AsrClient reports its events here; the tests expect onStart first, onStop last, and transcripts
 * or errors in between.
 */
package app.asr.socket

import com.qiniu.droid.rtc.ai.audio.QNAudioToText

/** Implemented by the app. */
interface AsrCallback {
    fun onStart()

    fun onAudioToText(audioToText: QNAudioToText)

    fun onError(code: Int, reason: String?)

    fun onStop()
}
