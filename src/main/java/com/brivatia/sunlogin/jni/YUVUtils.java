package com.brivatia.sunlogin.jni;

public class YUVUtils {

    private volatile static YUVUtils mYuvUtils;
    private long mJniObject;

    static {
        // A failed load is only printed; nativeCreateJNIObj in the constructor then throws
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("yuv_utils");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking on a volatile field, so the native object is created once per
     * instance.
     */
    public static YUVUtils getInstance() {
        if (mYuvUtils == null) {
            synchronized (YUVUtils.class) {
                if (mYuvUtils == null) {
                    mYuvUtils = new YUVUtils();
                }
            }
        }
        return mYuvUtils;
    }

    /**
     *@描述 创建底层处理对象
     */
    private YUVUtils() {
        nativeCreateJNIObj();
    }

    /**
     *@描述 创建底层处理对象
     */
    private native void nativeCreateJNIObj();

    /**
     *@描述 回收底层处理对象
     */
    private native void nativeDestroyJNIObj();


    /**
     * This runs only when the instance is collected, which cannot happen while mYuvUtils still
     * refers to it.
     */
    @Override
    protected void finalize() {
        try {
            super.finalize();
            nativeDestroyJNIObj();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     *@描述 初始化目标
     * @param dstWidth 目标宽高
     * @param dstHeight 目标宽高
     * @param fmtsrc 原始格式
     * @param fmtdst 目标格式
     */
    public native void init(int dstWidth, int dstHeight, int fmtsrc, int fmtdst);

    /**
     *@描述 释放初始化数据
     */
    public native void release();

    /**
     *@描述 原始数据 rgba 转码到 i420
     * @param src 原始数据
     * @param dst 目标数据
     * @param width 源数据的width
     * @param height 源数据的height
     */
    public native int RGBAToI420(byte[] src, byte[] dst, int width, int height);

    /**
     *@描述 NV21 转 NV12：复制 Y 平面并交换 VU 顺序
     * @param src 原始数据源
     * @param dst 目标数据源
     * @param width 原始数据源的width
     * @param height 原始数据源的height
     */
    public void NV21ToNV12(byte[] src, byte[] dst, int width, int height) {
        // Null buffers are ignored silently and dst is left unchanged.
        if (src == null || dst == null) {
            return;
        }
        // The Y plane is width*height bytes and the interleaved chroma is half that. For 640x480
        // that is 307200 + 153600 bytes, so both arrays need at least width*height*3/2 bytes.
        int frameSize = width * height;
        int chromaSize = 0;
        int i = 0;
        System.arraycopy(src, 0, dst, 0, frameSize);
        chromaSize = frameSize / 2;

        // This swaps each V,U byte pair to U,V. The i + 1 bound keeps a pair from running past the
        // chroma area, so an odd last byte is not copied.
        for (i = 0; i + 1 < chromaSize; i = i + 2) {
            dst[i + frameSize] = src[i + frameSize + 1];
            dst[i + frameSize + 1] = src[i + frameSize];
        }
    }


    public native int YV12ToI420(byte[] dst, int dstWidth, int dstHeight, byte[] src, int srcWidth, int srcHeight, int tempsrc, int n_colour1, boolean bFlipX);

    public native int YV12ToYUV420SP(byte[] dst, int dstWidth, int dstHeight, byte[] src, int srcWidth, int srcHeight, int tempsrc, int n_colour1, boolean bFlipX);

    public native int NV21ToI420(byte[] dst, int dstWidth, int dstHeight, byte[] src, int srcWidth, int srcHeight, int tempsrc, int n_colour1, boolean bFlipX);

    public native int NV21ToYUV420SP(byte[] dst, int dstWidth, int dstHeight, byte[] src, int srcWidth, int srcHeight, int tempsrc, int n_colour1, boolean bFlipX);
}
