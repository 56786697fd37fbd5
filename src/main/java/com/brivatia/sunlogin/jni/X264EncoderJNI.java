/*
 * Exposes a native x264 encoder as a lazily created, process-wide singleton. Each public method
 * passes its arguments unchanged to a matching native method and returns the native result. The
 * Java side holds no encoder state and checks no call order.
 */
package com.brivatia.sunlogin.jni;

public class X264EncoderJNI extends JavaCxxObject {
    private volatile static X264EncoderJNI mInstance;

    static {
        // A load failure is only printed, so the class still loads and the error shows up later,
        // at the first native call.
        try {
            System.loadLibrary("x264encoder");
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public static X264EncoderJNI getInstance() {
        if (mInstance == null) {
            synchronized (X264EncoderJNI.class) {
                if (mInstance == null) {
                    mInstance = new X264EncoderJNI();
                }
            }
        }
        return mInstance;
    }

    private X264EncoderJNI() {

    }


    @Override
    protected long onCreateCxxObject() {
        return nativeCreateCxxObject();
    }


    public int initX264Encode(int width, int height, int fps, int bitrate) {
        return nativeInitX264Encode(width, height, fps, bitrate);
    }

    public byte[] encoderData(byte[] data, int length, long timestamp) {
        return nativeEncoderData(data, length, timestamp);
    }

    public int releaseX264Encode() {
        return nativeReleaseX264Encode();
    }

    /***
     *@描述 创建底层object
     */
    private native int nativeCreateCxxObject();

    private native int nativeInitX264Encode(int width, int height, int fps, int bitrate);

    private native byte[] nativeEncoderData(byte[] data, int length, long timestamp);

    private native int nativeReleaseX264Encode();
}
