/*
 * Helpers for H.264 (AVC) encoding. selectCodecInfo finds an encoder in MediaCodecList, and
 * selectColorFormat keeps only the color formats the code handles. isSupportAvcBitrateMode asks
 * the AVC encoder about a bitrate mode. The byte-level helpers scan an Annex-B stream for the
 * 4-byte start code 00 00 00 01. They read each unit's type from the low five bits of the byte
 * after the code to pull out the SPS (type 7) and PPS (type 8) units.
 */
package com.brivatia.sunlogin.util;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AvcUtil {

    private static final String TAG = "SunloginClient";


    /**
     * Standard H.264 nal_unit_type values: 7 is SPS, 8 is PPS, 5 is an IDR slice.
     */
    public static final int AVC_NAL_TYPE_H264SPS = 7;
    public static final int AVC_NAL_TYPE_H264PPS = 8;
    public static final int AVC_NAL_TYPE_H264IDR = 5;

    private static final byte[] H264_NAL_PREFIX = new byte[]{0, 0, 0, 1};

    /**
     * Hex bytes are written without zero padding, so 0x0A prints as "a".
     */
    public static void printByteData(String tag, byte[] data) {
        if (data == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (byte b : data) {
            builder.append(Integer.toHexString((b & 0xFF))).append(" ");
        }
        builder.append("]");
        Log.i(TAG, tag + builder.toString());
    }

    /**
     * Returns the index of the first 00 00 00 01 at or after start, or -1. Only the 4-byte form
     * matches. Since i stays below end - 4, a code must have at least one byte after it within
     * end, e.g. for end 8 the last index tried is 3.
     */
    public static int findH264NalPrefix(byte[] data, int start, int end) {
        int h264NalPrefixLen = H264_NAL_PREFIX.length;
        int max = end - h264NalPrefixLen;
        int foundStartIndex = -1;
        for (int i = start; i < max; ++i) {
            if (data[i] == H264_NAL_PREFIX[0]
                    && data[i + 1] == H264_NAL_PREFIX[1]
                    && data[i + 2] == H264_NAL_PREFIX[2]
                    && data[i + 3] == H264_NAL_PREFIX[3]) {
                foundStartIndex = i;
                break;
            }
        }
        return foundStartIndex;
    }

    /**
     * Throws when info is null; otherwise it returns the device's matching formats in the codec's
     * order, and the list may be empty.
     */
    public static List<Integer> selectColorFormat(MediaCodecInfo info, String mimeType) throws Exception {
        List<Integer> colorFormatList = new ArrayList<Integer>();
        if (info == null) {
            throw new Exception("not support");
        }
        MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(mimeType);
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int colorFormat = capabilities.colorFormats[i];
            if (isRecognizedFormat(colorFormat)) {
                colorFormatList.add(colorFormat);

            }
        }
        return colorFormatList;

    }

    /**
     * YUV420SemiPlanar is the only format accepted; every other value returns false.
     */
    private static boolean isRecognizedFormat(int colorFormat) {
        boolean result = false;
        switch (colorFormat) {
            // these are the formats we know how to handle
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }


    /**
     * Both lookups scan from offset 0 up to len. Either array slot is null when that unit type is
     * absent.
     */
    public static byte[][] findAvcNalSpsAndPps(byte[] body, int len) {
        Log.d(TAG, "findAvcNalSpsAndPps entry");
        byte[] sps = findAvcNALUnitType(body, 0, len, AVC_NAL_TYPE_H264SPS);
        byte[] pps = findAvcNALUnitType(body, 0, len, AVC_NAL_TYPE_H264PPS);
        Log.d(TAG, "findAvcNalSpsAndPps END");
        return new byte[][]{sps, pps};
    }

    /**
     * Looks at each start code in turn. If the unit type does not match, scanning resumes 5 bytes
     * later, past the code and its header byte. It returns null when body is null, no code is
     * left, or the loop passes len - 5.
     */
    private static byte[] findAvcNALUnitType(byte[] body, int start, int len, int h264NalType) {
        Log.d(TAG, "findAvcNalSpsAndPps start = " + start + ", end = " + len + ", type = " + h264NalType);
        if (body == null) {
            return null;
        }
        int max = len - H264_NAL_PREFIX.length - 1;
        int index = start;
        int foundStartIndex = -1;
        while (index < max
        ) {
            int prefixIndex = findH264NalPrefix(body, index, len);
            if (prefixIndex == -1) {
                Log.d(TAG, "not found H264 nal prefix return ");
                return null;
            } else {
                // The low five bits of the header give the type: 0x67 & 0x1F = 7 (SPS) and 0x68 &
                // 0x1F = 8 (PPS).
                if ((body[prefixIndex + 4] & 0x1F) == h264NalType) {
                    foundStartIndex = prefixIndex;
                    Log.d(TAG, "found nal prefix index = " + index);
                    break;
                } else {
                    index = prefixIndex + 5;
                    Log.d(TAG, "found remaining buffer index = " + index);
                }
            }
        }
        if (foundStartIndex == -1) {
            Log.d(TAG, "findAvcNalSpsAndPps foundSpsStartIndex return -1");
            return null;
        } else {
            Log.d(TAG, "foundSpsStartIndex = " + foundStartIndex);
            // The unit runs up to the next start code, or to len when none follows; bytes past
            // len are stale.
            int nextH264NalPrefix = findH264NalPrefix(body, foundStartIndex + 5, len);
            int endIndex = nextH264NalPrefix;
            if (nextH264NalPrefix == -1) {
                endIndex = len;
            }
            Log.d(TAG, "endIndex = " + endIndex);
            // The copy starts at the prefix, so the returned unit begins with 00 00 00 01. For 00
            // 00 00 01 67 AA BB 00 00 00 01 68 CC with len 13, SPS is bytes 0 to 6 and PPS is
            // bytes 7 to 12.
            byte[] unit = Arrays.copyOfRange(body, foundStartIndex, endIndex);
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            for (byte b : unit) {
                builder.append(Integer.toHexString((b & 0xFF))).append(", ");
            }
            builder.append("]");
            Log.d(TAG, "FOUND SPS/PPS HEX = " + builder.toString());
            return unit;
        }
    }

    /**
     * Returns the first encoder, in list order, that lists mime (compared case-insensitively), or
     * null when none does; decoders are skipped.
     */
    public static MediaCodecInfo selectCodecInfo(String mime) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase(mime)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    /**
     * Only logs every color format the codec reports for mimeType, with no filtering.
     */
    public static void supportColorFormat(MediaCodecInfo info, String mimeType) {
        MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(mimeType);
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            LogUtil.i(TAG, "[mediacodec] support color format " + capabilities.colorFormats[i]);
        }
    }

    /**
     * Returns false when there is no AVC encoder, when a capability object is missing, or when any
     * exception is thrown.
     */
    public static boolean isSupportAvcBitrateMode(int bitrateControlModel) {
        try {
            MediaCodecInfo info = selectCodecInfo(MediaFormat.MIMETYPE_VIDEO_AVC);
            if (info != null) {
                MediaCodecInfo.CodecCapabilities cap = info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                if (cap != null) {
                    MediaCodecInfo.EncoderCapabilities encoderCapabilities = cap.getEncoderCapabilities();
                    if (encoderCapabilities != null) {
                        return encoderCapabilities.isBitrateModeSupported(bitrateControlModel);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
