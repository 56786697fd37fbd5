/*
 * Three int encoding settings fixed at construction, with no range checks, so zero or negative
 * values pass through unchanged.
 */
package com.brivatia.sunlogin.bean;

public class CodecParamBean {
    private final int bitrate;
    private final int frameRate;
    private final int quality;

    public CodecParamBean(int bitrate, int frameRate, int quality) {
        this.bitrate = bitrate;
        this.frameRate = frameRate;
        this.quality = quality;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFrameRate() {
        return frameRate;
    }
}
