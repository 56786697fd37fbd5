/*
 * Wraps one process-wide H.264 MediaCodec decoder that turns single encoded units into raw decoded
 * bytes. A caller gets the shared instance and calls openCodec with the stream size and SPS/PPS to
 * configure and start the codec. It then passes each encoded unit to decodeData, which feeds one
 * input buffer and waits for at most one output buffer. stopCodec frees the codec and clears the
 * initialized flag, so the next openCodec builds a new one.
 */
package com.brivatia.sunlogin.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.brivatia.sunlogin.util.AvcUtil;
import com.brivatia.sunlogin.util.ThreadUtil;

import java.nio.ByteBuffer;

public class AvcDecoderUtil {
    private static String TAG = "SunloginClient";
    private static final long TIMEOUT_US = 10000;
    private static final long DECODER_TIMEOUT_US = 1000000;
    private MediaCodec mDecoder;
    private static volatile AvcDecoderUtil mInstance = null;
    /**
     * Set only after configure and start succeed; openCodec does nothing while it is true, and
     * release clears it.
     */
    private boolean bInitialized = false;

    /**
     * Double-checked locking: the volatile field lets a thread that sees a non-null instance
     * outside the lock also see it fully built.
     */
    public static AvcDecoderUtil getInstance() {
        if (mInstance == null) {
            ThreadUtil.sleep(100);
            synchronized (AvcDecoderUtil.class) {
                if (mInstance == null) {
                    mInstance = new AvcDecoderUtil();
                }
            }
        }
        return mInstance;
    }

    private AvcDecoderUtil() {}

    /**
     * A second call while the codec runs is ignored, even with a new size or new SPS/PPS;
     * stopCodec must come first to reconfigure.
     */
    public void openCodec(int width, int height, byte[] sps, byte[] pps) {
        if (!bInitialized) {
            initDecoder(width, height, ByteBuffer.wrap(sps), ByteBuffer.wrap(pps));
        }
    }

    public void stopCodec() {
        release();
    }

    private void initDecoder(int width, int height, ByteBuffer sps, ByteBuffer pps) {
        Log.d(TAG,"initDecoder entry width = " + width + ",height = " + height);
        if (sps == null && pps == null) {
            return;
        }
        // Any earlier codec is stopped and freed before a new one replaces it.
        if (mDecoder != null) {
            release();
        }
        AvcUtil.printByteData("Decoder SPS", sps.array());
        AvcUtil.printByteData("Decoder PPS", pps.array());
        try {
            MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", width, height);
            if (sps != null) {
                // csd-0 carries the SPS and csd-1 the PPS; the decoder reads them from the format
                // at configure, before any frame is queued.
                mediaFormat.setByteBuffer("csd-0", sps);
            }
            if (pps != null) {
                mediaFormat.setByteBuffer("csd-1", pps);
            }
            MediaCodecInfo codecInfo = AvcUtil.selectCodecInfo("video/avc");
            AvcUtil.supportColorFormat(codecInfo, "video/avc");
            mDecoder = MediaCodec.createDecoderByType("video/avc");
            if (mDecoder == null ) {
                Log.e(TAG, "Failed to create decoder");
                throw new RuntimeException("Failed to create decoder");
            }
            Log.d(TAG, "decoder init, format:" + mediaFormat.toString());
            // No output surface, so decoded frames stay in output ByteBuffers that decodeData
            // copies out.
            mDecoder.configure(mediaFormat, null, null, 0);
            mDecoder.start();
            bInitialized = true;
        } catch (Exception e) {
            Log.e(TAG, "avcdecoder init fail, error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * bInitialized is cleared even if stop or release throws, so the next openCodec rebuilds the
     * codec. A codec whose stop throws (in its error state, say) is still released.
     */
    private void release() {
        try {
            if (mDecoder != null) {
                mDecoder.stop();
                mDecoder.release();
                mDecoder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mDecoder.release();
            mDecoder = null;
        }
        bInitialized = false;
    }

    /**
     * Returns the decoded bytes, or an empty array when the input has fewer than two bytes, no
     * input buffer frees within 10 ms, no frame is ready within one second, or the codec throws.
     * Only one output buffer is taken per call, so a frame the codec emits late comes back on a
     * later call.
     */
    public byte[] decodeData(byte[] data) {
        Log.d(TAG, "decoder data, source size:" + data.length);
        try {
            if (data != null && data.length >= 2) {
                ByteBuffer[] inputBuffers = mDecoder.getInputBuffers();
                ByteBuffer[] outputBuffers = mDecoder.getOutputBuffers();
                int inputBufferIndex = mDecoder.dequeueInputBuffer(TIMEOUT_US);
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                    inputBuffer.clear();
                    inputBuffer.put(data, 0, data.length);
                    mDecoder.queueInputBuffer(inputBufferIndex, 0, data.length, System.nanoTime() / 1000, 0);
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    int outputBufferIndex = mDecoder.dequeueOutputBuffer(bufferInfo, DECODER_TIMEOUT_US);

                    if (outputBufferIndex >= 0) {
                        ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                        Log.d(TAG, "ByteBuffer info size:" + bufferInfo.size);
                        byte[] outData = new byte[bufferInfo.size];
                        outputBuffer.get(outData);
                        outputBuffer.clear();
                        // Returning the buffer without rendering lets the codec reuse it; outData
                        // already holds the copy.
                        mDecoder.releaseOutputBuffer(outputBufferIndex, false);
                        return outData;
                    } else {
                        // Negative results are MediaCodec info codes (format changed, buffers
                        // changed, timed out); they are only logged, and the call returns an empty
                        // array.
                        decoderError(outputBufferIndex);
                    }
                }
            } else {
                return new byte[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    private void decoderError(int index) {
        switch (index) {
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                Log.i(TAG, "--格式以及更改-----> ");
                break;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                Log.i(TAG, "--缓冲区已经更改");
                break;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                Log.i(TAG, "dequeueOutputBuffer  indicates that the call timed out.");
                break;
        }
    }
}
