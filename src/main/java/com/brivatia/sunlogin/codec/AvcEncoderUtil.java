/*
 * Encodes raw YUV frames to H.264 with a MediaCodec encoder and queues the encoded units for a
 * consumer to poll. The constructor configures baseline profile, level 2.1, 2 Mbit/s and a sync
 * frame every 15 seconds, and throws if no recognized YUV 4:2:0 input format exists. encodeData
 * feeds one frame and drains every output unit ready at that moment into bufferList; getTopFrame
 * pops them oldest first. The SPS/PPS unit is remembered and prepended to each IDR unit, and an
 * IDR unit empties the queue, so polling resumes from a self-contained keyframe.
 */
package com.brivatia.sunlogin.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.brivatia.sunlogin.util.AvcUtil;
import com.brivatia.sunlogin.util.LogUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AvcEncoderUtil extends CodecUtil {
    private int mWidth;
    private int mHeight;
    private int mFrameRate;
    private int mBitRate;
    private MediaCodec mMediaCodec;
    /**
     * Encoded units, oldest first; the constructor wraps it in a synchronized list so single add,
     * remove and clear calls are atomic across threads.
     */
    public List<byte[]> bufferList = new ArrayList<byte[]>();
    /**
     * Last SPS/PPS output, kept with its start codes and prepended to each IDR unit.
     */
    byte[] mPpsSps;
    /**
     * True when the chosen input format is planar (I420 layout), false for semi-planar; set as a
     * side effect of selectColorFormat.
     */
    private boolean mSupportYuv420 = false;
    private long timeStamp;
    private boolean useMediacodec = true;
    private static int CAMERA_BIT_RATE = 2000 * 1000;
    private static int CAMERA_IFRAME_INTERVAL = 15;

    /**
     * Throws when init finds no encoder or no recognized color format; CodecFactory catches this
     * and falls back to x264.
     */
    public AvcEncoderUtil(int width, int height, int frameRate) throws Exception {
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mBitRate = CAMERA_BIT_RATE;
        if (mMediaCodec == null) {
            init(mWidth, mHeight, mFrameRate);
        }
        if (bufferList == null) {
            bufferList = new ArrayList<>();
        }
        bufferList = Collections.synchronizedList(bufferList);
        LogUtil.i("SunloginClient", "AvcEncoderUtil width: " + width + ", height: " + height + ", fps: " + frameRate);
    }

    @Override
    public void init(int width, int height, int frameRate) throws Exception {
        try {
            MediaCodecInfo codecInfo = AvcUtil.selectCodecInfo("video/avc");
            AvcUtil.supportColorFormat(codecInfo, "video/avc");
            int colorFormat = selectColorFormat(codecInfo, "video/avc");
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", mWidth, mHeight);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, CAMERA_IFRAME_INTERVAL);
            format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
            format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel21);
            // A repeated init stops and frees the running codec before creating a new one.
            if (mMediaCodec != null) {
                mMediaCodec.stop();
                mMediaCodec.release();
                mMediaCodec = null;
            }
            mMediaCodec = MediaCodec.createEncoderByType("video/avc");
            mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mMediaCodec.start();
        } catch (Exception e) {
            LogUtil.i("SunloginClient", "init encoder failed. exception: " + e.getMessage());
            e.printStackTrace();
            // A codec created here that configure or start refused is freed before the rethrow.
            if (mMediaCodec != null) {
                mMediaCodec.release();
                mMediaCodec = null;
            }
            throw e;
        }
    }

    @Override
    public void release() {
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
                mMediaCodec = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void encodeData(byte[] data) {
        if (mMediaCodec == null) {
            return;
        }
        try {
            ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
            // Waits up to 5 s (the value is in microseconds) for a free input buffer; if none
            // frees, the frame is dropped.
            int inputBufferIndex = mMediaCodec.dequeueInputBuffer(5000000);
            if (inputBufferIndex >= 0) {
                inputBuffers[inputBufferIndex].clear();
                // put input buffer
                inputBuffers[inputBufferIndex].put(data, 0, data.length);
                // input buffer into encoder
                mMediaCodec.queueInputBuffer(inputBufferIndex, 0, inputBuffers[inputBufferIndex].position(),System.nanoTime() / 1000, 0);
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                // Timeout 0 polls without waiting: the loop drains only units already finished,
                // and this frame's output may surface on a later call.
                int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                while (outputBufferIndex >= 0) {
                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    byte[] outData = new byte[bufferInfo.size];
                    outputBuffer.get(outData);

                    // The fifth byte is the H.264 NAL header after the 4-byte start code; 0x67 &
                    // 0x1F = 7 is an SPS, which opens the codec-config unit that also holds the
                    // PPS.
                    if (outData[0] == 0x00
                            && outData[1] == 0x00
                            && outData[2] == 0x00
                            && outData[3] == 0x01
                            && outData[4] == 0x67) {
                        mPpsSps = new byte[outData.length];
                        System.arraycopy(outData, 0, mPpsSps, 0, outData.length);
                        LogUtil.i("SunloginClient", "[mediacodec] sps pps frame length is :" + mPpsSps.length);
                    } else if ((outData[0] == 0x00
                            && outData[1] == 0x00
                            && outData[2] == 0x00
                            && outData[3] == 0x01
                            && outData[4] == 0x65)
                            ) {
                        // 0x65 & 0x1F = 5 is an IDR slice; e.g. a 24-byte SPS/PPS and a 3000-byte
                        // IDR give a 3024-byte unit that decodes alone, so older queued frames are
                        // dropped.
                        byte[] key = new byte[mPpsSps.length + outData.length];
                        System.arraycopy(mPpsSps, 0, key, 0, mPpsSps.length);
                        System.arraycopy(outData, 0, key, mPpsSps.length, outData.length);
                        LogUtil.i("SunloginClient", "[mediacodec] iframe length is :" + key.length + ", remove frame: " + bufferList.size());
                        bufferList.clear();
                        outData = key;
                    }
                    // Every unit, the SPS/PPS one included, goes into the queue.
                    bufferList.add(outData);
                    mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                    outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] getTopFrame() {
        try {
            if (bufferList != null && bufferList.size() > 0) {
                // Removes from the head, so frames come out in encoding order; a concurrent
                // removal between size and remove throws, is caught, and yields an empty array.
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
        return mSupportYuv420;
    }

    /**
     * Returns the first format, in the codec's listed order, that isRecognizedFormat accepts; e.g.
     * a list of Surface, SemiPlanar, Planar picks SemiPlanar and leaves mSupportYuv420 false.
     */
    private int selectColorFormat(MediaCodecInfo codecInfo, String mimeType) throws Exception {
        if (codecInfo == null) {
            throw new Exception("not support");
        }
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            LogUtil.i("SunloginClient", "[mediacodec] support color format " + capabilities.colorFormats[i]);
            int colorFormat = capabilities.colorFormats[i];
            if (isRecognizedFormat(colorFormat)) {
                return colorFormat;
            }
        }
        throw new Exception("not support");
    }
    private boolean isRecognizedFormat(int colorFormat) {
        if (!useMediacodec) {
            return false;
        }
        switch (colorFormat) {
            // these are the formats we know how to handle
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                mSupportYuv420 = true;
                return true;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                mSupportYuv420 = false;
                return true;
            default:
                return false;
        }
    }
}
