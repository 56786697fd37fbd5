/*
 * Asks AvcUtil about the device's "video/avc" (H.264) encoder once and caches which bitrate modes
 * and YUV 4:2:0 colour layouts it reports, for callers choosing encoder settings. All probing
 * happens in the singleton's constructor, and the boolean getters only read the cached results.
 * getColorFormatForYuv420 and getColorFormatForYuv420sp turn the cached format list into a
 * concrete MediaCodec colour constant.
 */
package com.brivatia.sunlogin.util;

import android.media.MediaCodecInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 硬编支持工具类
 */
public class CodecCapabilityUtils {

    private volatile static CodecCapabilityUtils instance;

    private boolean isSupportYuv420;
    private boolean isSupportYuv420sp;

    private boolean isSupportBitrateVbr;
    private boolean isSupportBitrateCbr;
    private boolean isSupportBitrateCq;
    private List<Integer> mColorFormats = new ArrayList<>();

    /**
     * A call that finds no instance first sleeps 50 ms through ThreadUtil and then builds the
     * instance under the class lock. The second null check stops two racing callers from both
     * constructing, and the volatile field lets callers that skip the lock see a fully built
     * object. The first call therefore blocks for the sleep plus all the codec probing.
     */
    public static CodecCapabilityUtils getInstance() {
        if (instance == null) {
            ThreadUtil.sleep(50);
            synchronized (CodecCapabilityUtils.class) {
                if (instance == null) {
                    instance = new CodecCapabilityUtils();
                }
            }
        }
        return instance;
    }

    /**
     * The bitrate flags are always set. If colour probing throws (no AVC encoder, say), both YUV
     * flags stay false and mColorFormats stays empty.
     */
    private CodecCapabilityUtils() {
        isSupportYuv420 = false;
        isSupportYuv420sp = false;
        isSupportBitrateVbr = AvcUtil.isSupportAvcBitrateMode(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        isSupportBitrateCbr = AvcUtil.isSupportAvcBitrateMode(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        isSupportBitrateCq = AvcUtil.isSupportAvcBitrateMode(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ);
        LogUtil.i("SunloginClient","*** support bitrate mode, vbr="+ isSupportBitrateVbr+", cbr="+ isSupportBitrateCbr+", cq="+ isSupportBitrateCq+" ***");
        try {
            MediaCodecInfo avcCodecInfo = AvcUtil.selectCodecInfo("video/avc");
            AvcUtil.supportColorFormat(avcCodecInfo, "video/avc");
            mColorFormats = AvcUtil.selectColorFormat(avcCodecInfo, "video/avc");
            LogUtil.i("SunloginClient","colorFormat "+mColorFormats);
            // Either semi-planar variant counts as semi-planar support, and the planar check below
            // treats the two planar variants the same way.
            if (mColorFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) ||
                    mColorFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar)){
                isSupportYuv420sp = true;
            }
            if (mColorFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)||
                    mColorFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)){
                isSupportYuv420 = true;
            }
            Log.i("SunloginClient","*** support avc mode, yuv420="+isSupportYuv420 +", yuv420sp="+ isSupportYuv420sp +" ***");
        }catch (Exception e){
            Log.i("SunloginClient","select color format failed."+" exception: "+e.getMessage());
            e.printStackTrace();
        }
    }

    public boolean isSupportBitrateCq() {
        return isSupportBitrateCq;
    }

    public boolean isSupportBitrateVbr() {
        return isSupportBitrateVbr;
    }

    public boolean isSupportBitrateCbr() {
        return isSupportBitrateCbr;
    }

    public boolean isSupportYuv420() {
        return isSupportYuv420;
    }

    public boolean isSupportYuv420sp() {
        return isSupportYuv420sp;
    }

    /**
     * 优先使用I420
     * @return
     */
    public int getColorFormatForYuv420() {
        // Prefers Planar over PackedPlanar and returns Planar even when neither is listed, as
        // after a failed probe. The value alone therefore does not prove support, so check
        // isSupportYuv420 first.
        if (mColorFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)) {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        }
        if (mColorFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)) {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar;
        }
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
    }

    /**
     * Uses the same order for the semi-planar pair, with SemiPlanar returned when neither is
     * listed.
     */
    public int getColorFormatForYuv420sp() {
        if (mColorFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)) {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        }
        if (mColorFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar)) {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar;
        }
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }
}
