/*
 * Gson model for an ID card OCR response: status and error text, optional warnings, the recognised
 * card fields in OcrResultDTO and the card's bounding box data in ImageResultDTO.
 */
package com.qiniu.droid.rtc.ai.orc;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QNIDCardDetect {

    @SerializedName("errorcode")
    public int errorCode;

    @SerializedName("errormsg")
    public String errorMsg;

    @SerializedName("warnmsg")
    public String[] warnMsg;

    @SerializedName("ocr_result")
    public OcrResultDTO ocrResult;

    @SerializedName("image_result")
    public ImageResultDTO imageResult;

    public static class OcrResultDTO {

        /**
         * Fields without SerializedName are matched by their Java names, so these keys must match
         * the response keys exactly.
         */
        public String address;
        public String nation;
        public String gender;
        public String name;
        public String side;
        public String idno;

        @SerializedName("issuedby")
        public String issuedBy;

        public String validthru;

        @SerializedName("birthdate")
        public String birthDate;
    }

    public static class ImageResultDTO {
        @SerializedName("idcard_bbox")
        public List<List<Integer>> idCardBox;
    }
}
