/*
 * Checks that JsonUtil maps service replies onto QNIDCardDetect and QNFaceFlashLive, with keys
 * such as ocr_result, issuedby and errorcode filling the camelCase fields. It also checks that a
 * truncated body gives null instead of throwing.
 */
package com.qiniu.droid.rtc.ai

import app.asr.sdk.core.internal.util.JsonUtil
import com.qiniu.droid.rtc.ai.flashlive.QNFaceFlashLive
import com.qiniu.droid.rtc.ai.orc.QNIDCardDetect
import org.junit.*
import org.junit.Assert.*

class ModelsTest {
    @Test
    fun serviceRepliesReadIntoModels() {
        val card = JsonUtil.fromJson("""{"warnmsg":["blur"],"ocr_result":{"idno":"1101","issuedby":"PSB"},
            "image_result":{"idcard_bbox":[[1,2],[3,4]]}}""", QNIDCardDetect::class.java)!!
        assertEquals(listOf("blur", "1101", "PSB", listOf(listOf(1, 2), listOf(3, 4))),
            listOf(card.warnMsg[0], card.ocrResult.idno, card.ocrResult.issuedBy, card.imageResult.idCardBox))
        val live = JsonUtil.fromJson("""{"errorcode":5,"errormsg":"no face","pass_num":2,"face_num":3,"score":66}""",
            QNFaceFlashLive::class.java)!!
        assertEquals(listOf(5, "no face", 2, 3, 66),
            listOf(live.errorCode, live.errorMsg, live.passNum, live.faceNum, live.score))
        // Cut off mid-value, this JSON fails to parse, and JsonUtil turns that failure into null.
        assertNull(JsonUtil.fromJson("{\"score\":", QNFaceFlashLive::class.java))
    }
}
