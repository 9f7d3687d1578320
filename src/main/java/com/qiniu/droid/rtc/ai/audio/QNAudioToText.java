/*
 * Holds one transcript, which starts empty rather than null.
 */
package com.qiniu.droid.rtc.ai.audio;

public class QNAudioToText {
    public String transcript = "";
}
