package com.brivatia.sunlogin.codec;

import com.brivatia.sunlogin.util.CodecParamUtil;
import com.brivatia.sunlogin.util.LogUtil;

public class CodecFactory {
    /**
     * Tries the MediaCodec encoder first, unless soft encoding is chosen. Any exception falls back
     * to x264, so the result is never null.
     */
    public static CodecUtil createCodec(int width, int height, int frameRate) {
        if (CodecParamUtil.isSoftEncode()) return new X264EncoderUtil(width, height, frameRate);
        CodecUtil codecUtil = null;
        try {
            codecUtil = new AvcEncoderUtil(width, height, frameRate);
            codecUtil.setTimeStamp(System.currentTimeMillis());
        } catch (Exception e) {
            LogUtil.i("SunloginClient", "init media codec failed.");
        }
        if (null == codecUtil) {
            codecUtil = new X264EncoderUtil(width, height, frameRate);
        }
        return codecUtil;
    }
}
