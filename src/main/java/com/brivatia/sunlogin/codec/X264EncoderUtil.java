/*
 * Encodes raw frames to H.264 through the native x264 wrapper and queues the encoded units for
 * polling. The JNI object comes from getInstance, so every instance drives the same native
 * encoder. Units are sorted by their NAL header: an SPS/PPS unit is remembered and clears the
 * queue, and an IDR unit gets it prepended and also clears the queue.
 */
package com.brivatia.sunlogin.codec;

import com.brivatia.sunlogin.jni.X264EncoderJNI;
import com.brivatia.sunlogin.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class X264EncoderUtil extends CodecUtil {

    private List<byte []> bufferList = null;
    private byte [] mPpsSps;
    private long timeStamp;
    /**
     * 2,000,000, passed as the bitrate to the native init.
     */
    private int BITRATE_SIZE = 2 * 1000 * 1000;

    /**
     * Catches Throwable, so construction never fails even if the native init throws;
     * CodecFactory's fallback therefore always yields an object.
     */
    public X264EncoderUtil(int width, int height, int frameRate) {
        if (bufferList == null) {
            bufferList = new ArrayList<byte[]>();
        }
        bufferList = Collections.synchronizedList(bufferList);
        try {
            init(width, height, frameRate);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(int width, int height, int frameRate) throws Exception {
        X264EncoderJNI.getInstance().initX264Encode(width, height, frameRate, BITRATE_SIZE);
    }

    @Override
    public void release() {
        X264EncoderJNI.getInstance().releaseX264Encode();
    }

    @Override
    public void encodeData(byte[] data) {
        byte[] encoderData = X264EncoderJNI.getInstance().encoderData(data, data.length, this.timeStamp);
        // Units of five bytes or fewer are dropped, since the checks read index 4; 103 is 0x67
        // (SPS) and 101 is 0x65 (IDR).
        if (encoderData.length > 5) {
            if (encoderData[0] == 0 && encoderData[1] == 0 && encoderData[2] == 0 && encoderData[3] == 1 && encoderData[4] == 103) {
                mPpsSps = new byte[encoderData.length];
                System.arraycopy(encoderData, 0, mPpsSps, 0, encoderData.length);
                LogUtil.i("SunloginClient", "[x264] sps pps frame length is :" + mPpsSps.length);
                bufferList.clear();
            } else if (encoderData[0] == 0 && encoderData[1] == 0 && encoderData[2] == 0 && encoderData[3] == 1 && encoderData[4] == 101) {
                byte[] key = new byte[mPpsSps.length + encoderData.length];
                System.arraycopy(mPpsSps, 0, key, 0, mPpsSps.length);
                System.arraycopy(encoderData, 0, key, mPpsSps.length, encoderData.length);
                LogUtil.i("SunloginClient", "[x264] iframe length is :" + key.length + ", remove frame: " + bufferList.size());
                bufferList.clear();
                encoderData = key;
            }
            bufferList.add(encoderData);
        }
    }

    @Override
    public byte[] getTopFrame() {
        try {
            if (bufferList != null && bufferList.size() > 0) {
                return bufferList.remove(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    @Override
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public boolean supportI420() {
        // Always true, unlike the MediaCodec encoder, whose answer depends on the chosen color
        // format.
        return true;
    }
}
