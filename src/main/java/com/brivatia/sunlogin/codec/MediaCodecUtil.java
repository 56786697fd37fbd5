/*
 * Adjusts a running MediaCodec encoder through setParameters, either with a new target bitrate or
 * with a request for a sync frame soon.
 */
package com.brivatia.sunlogin.codec;

import android.media.MediaCodec;
import android.os.Bundle;

import com.brivatia.sunlogin.util.LogUtil;

public class MediaCodecUtil {
    /**
     * 动态设置bitrate
     * @param bitrate 码率，单位bit
     */
    public static void setBitrateOnFly(MediaCodec mediaCodec, int bitrate) {
        // A null codec is a no-op; errors from setParameters are logged and swallowed, so callers
        // never see them.
        if (mediaCodec == null) {
            return;
        }
        try {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
            mediaCodec.setParameters(params);
            LogUtil.i("SunloginClient", "set bitrate " + bitrate);
        } catch (Exception e) {
            LogUtil.e("SunloginClient", "set bitrate failed");
            e.printStackTrace();
        }
    }

    /**
     * 动态设置I帧
     */
    public static void requestKeyFrameSoon(MediaCodec mediaCodec) {
        if (mediaCodec == null) {
            return;
        }
        try {
            Bundle params = new Bundle();
            // Only the key's presence asks for a sync frame; the value 0 carries no meaning.
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            mediaCodec.setParameters(params);
            LogUtil.i("SunloginClient", "request sync keyframe");
        } catch (Exception e) {
            LogUtil.e("SunloginClient", "request sync keyframe failed");
            e.printStackTrace();
        }
    }
}
