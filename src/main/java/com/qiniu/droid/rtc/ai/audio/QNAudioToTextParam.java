/*
 * Settings that AsrClient.start takes; when left untouched, every field is zero.
 */
package com.qiniu.droid.rtc.ai.audio;

public class QNAudioToTextParam {
    public int modelType;
    public int needVad;
    public int needPartial;
    public int maxSil;
    public int needWords;
    public int forceFinal;
    public float vadSilThres;
}
