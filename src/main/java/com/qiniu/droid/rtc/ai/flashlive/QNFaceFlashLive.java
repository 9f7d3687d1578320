/*
 * Gson model for a flash liveness result; QNFaceFlashLiveDetector also builds one directly, with
 * errorCode 1001, when analysis yields nothing.
 */
package com.qiniu.droid.rtc.ai.flashlive;

import com.google.gson.annotations.SerializedName;

public class QNFaceFlashLive {
    @SerializedName("errorcode")
    public int errorCode;

    @SerializedName("errormsg")
    public String errorMsg;

    public int score = 0;

    @SerializedName("pass_num")
    public int passNum = 0;

    @SerializedName("face_num")
    public int faceNum = 0;
}
