/*
 * Captures the screen and turns it into encoded video frames. startCapture turns a granted
 * projection into a virtual display that draws into an ImageReader. Each image arrives on a
 * private handler thread, is throttled to the frame interval, converted from RGBA to YUV and fed
 * to the encoder, and getTopFrame pulls the encoder's output. resetCapture swaps the encoder and
 * reader under a live display, and stopCapture tears everything down. The public methods and the
 * image callback all synchronize on the one instance, so a frame is never converted while the
 * encoder is being replaced.
 */
package com.brivatia.sunlogin.mediacodec;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.bean.CodecParamBean;
import com.brivatia.sunlogin.bean.CodecParameter;
import com.brivatia.sunlogin.codec.CodecFactory;
import com.brivatia.sunlogin.codec.CodecUtil;
import com.brivatia.sunlogin.interfaces.IDisplayInfo;
import com.brivatia.sunlogin.interfaces.IRecorderStateChangeListener;
import com.brivatia.sunlogin.util.CodecParamUtil;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.LogUtil;

import java.nio.ByteBuffer;

/**
 * Screen capture: the granted MediaProjection mirrors the screen into a virtual display, whose
 * RGBA frames are turned into YUV and fed to the H.264 encoder from CodecFactory, at the size and
 * frame rate CodecParamUtil holds. While it runs, BackgroundMusicService knows of the capture.
 */
public class ScreenCapture {
    private static final String TAG = "SunloginClient";
    private volatile static ScreenCapture mInstance;

    /**
     * Kept across sessions. It hears onStartCapture on every successful start, but onStopCapture
     * only on stops with notify true.
     */
    private IRecorderStateChangeListener mStartCallback;
    private MediaProjection mProjection;
    private VirtualDisplay mVirtualDisplay;
    private ImageReader mImageReader;
    private CodecUtil mCodec;
    private HandlerThread mThread;
    private Handler mHandler;
    /**
     * Encoder size after rounding down to even; the virtual display, the reader and the YUV buffer
     * all use it.
     */
    private int mWidth;
    private int mHeight;
    private int mDpi;
    /**
     * Milliseconds between accepted frames, 1000 / frame rate; frames that arrive sooner are
     * dropped.
     */
    private long mFrameInterval;
    private long mLastFrameTime;
    private byte[] mYuv;

    public static ScreenCapture getInstance() {
        if (mInstance == null) {
            synchronized (ScreenCapture.class) {
                if (mInstance == null) {
                    mInstance = new ScreenCapture();
                }
            }
        }
        return mInstance;
    }

    private ScreenCapture() {
    }

    public void setStartCallback(IRecorderStateChangeListener callback) {
        mStartCallback = callback;
    }

    public synchronized boolean isCapturing() {
        return mVirtualDisplay != null;
    }

    /**
     * Starts capture with the result of the screen-capture request. Returns false when the result
     * gives no projection.
     */
    public synchronized boolean startCapture(int resultCode, Intent data, IDisplayInfo displayInfo) {
        // Any earlier session is ended first, without notifying, so a second start replaces the
        // first rather than leaking its projection and thread.
        stopCapture(false);
        Context context = ContextHolder.getContext();
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        MediaProjection projection = null;
        try {
            // A bad result code or intent can throw, and that is treated like a null projection.
            projection = manager.getMediaProjection(resultCode, data);
        } catch (Exception e) {
            LogUtil.e(TAG, "[capture] getMediaProjection failed: " + e.getMessage());
        }
        if (projection == null) {
            return false;
        }
        mProjection = projection;
        // The thread must exist before the callback and the reader listener are registered, since
        // both run on mHandler.
        mThread = new HandlerThread("ScreenCapture");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        // When the projection ends from outside, capture is torn down and the callback is told.
        mProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopCapture(true);
            }
        }, mHandler);
        mDpi = displayInfo.getDensityDpi();
        // The size comes from the stored codec settings relative to the real screen; a
        // non-positive result falls back to the full screen size.
        Point size = CodecParamUtil.getParamSize(context, new Point(displayInfo.getWidth(), displayInfo.getHeight()));
        if (size.x <= 0 || size.y <= 0) {
            size = new Point(displayInfo.getWidth(), displayInfo.getHeight());
        }
        CodecParamBean param = CodecParamUtil.getCodecParameter(context);
        openEncoder(size.x, size.y, param.getFrameRate());
        mVirtualDisplay = mProjection.createVirtualDisplay("ScreenCapture", mWidth, mHeight, mDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(), null, mHandler);
        // The logged rate comes from the interval: 30 fps gives 33 ms, and 1000 / 33 logs 30.
        LogUtil.i(TAG, "[capture] start " + mWidth + "x" + mHeight + " fps " + 1000 / mFrameInterval);
        SunloginApplication.getApp().setCapturedToMusicService(true);
        if (mStartCallback != null) {
            mStartCallback.onStartCapture();
        }
        return true;
    }

    /**
     * Restarts the encoder at the stored size with the given frame rate. The bitrate stays the
     * encoder's own, as CodecFactory takes none.
     */
    public synchronized void resetCapture(int bitrate, int frameRate) {
        if (mVirtualDisplay == null) {
            return;
        }
        Point size = CodecParamUtil.getParamSize(ContextHolder.getContext(), new Point(mWidth, mHeight));
        // The old reader's listener is cleared and the reader closed before the new one is made.
        // The check in onImageAvailable also ignores stale callbacks.
        closeEncoder();
        openEncoder(size.x, size.y, frameRate);
        mVirtualDisplay.resize(mWidth, mHeight, mDpi);
        // Without setSurface the display would keep drawing into the closed reader.
        mVirtualDisplay.setSurface(mImageReader.getSurface());
    }

    /**
     * Ends capture and gives the projection back; notify says whether the start callback hears
     * onStopCapture.
     */
    public synchronized void stopCapture(boolean notify) {
        // Taken before release, so the music service and the callback are told only when a session
        // really ended. A repeated stop does no work.
        boolean wasCapturing = mVirtualDisplay != null;
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        closeEncoder();
        if (mProjection != null) {
            MediaProjection projection = mProjection;
            // The field is cleared before stop(), so a later stopCapture, including the one from
            // onStop, finds nothing left to stop.
            mProjection = null;
            projection.stop();
        }
        if (mThread != null) {
            // quitSafely lets messages already queued finish before the thread ends.
            mThread.quitSafely();
            mThread = null;
            mHandler = null;
        }
        if (wasCapturing) {
            SunloginApplication.getApp().setCapturedToMusicService(false);
        }
        if (wasCapturing && notify && mStartCallback != null) {
            mStartCallback.onStopCapture();
        }
    }

    /**
     * The oldest queued H.264 frame, empty when none is ready, null when not capturing.
     */
    public synchronized byte[] getTopFrame() {
        return mCodec == null ? null : mCodec.getTopFrame();
    }

    private void openEncoder(int width, int height, int frameRate) {
        // Encoders want even sizes.
        mWidth = width & ~1;
        mHeight = height & ~1;
        // A non-positive rate would divide by zero below. A rate above 1000 gives an interval of
        // 0, so no frame is throttled.
        if (frameRate <= 0) {
            frameRate = CodecParameter.DEFAULT_FRAME_RATE;
        }
        mFrameInterval = 1000 / frameRate;
        mCodec = CodecFactory.createCodec(mWidth, mHeight, frameRate);
        // 4:2:0 layout, a full Y plane plus quarter-size U and V. For 1280x720 that is 921600 + 2
        // × 230400 = 1382400 bytes.
        mYuv = new byte[mWidth * mHeight * 3 / 2];
        // Two images let one be processed while the next is written.
        mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);
        mImageReader.setOnImageAvailableListener(this::onImageAvailable, mHandler);
    }

    private void closeEncoder() {
        if (mImageReader != null) {
            mImageReader.setOnImageAvailableListener(null, null);
            mImageReader.close();
            mImageReader = null;
        }
        if (mCodec != null) {
            mCodec.release();
            mCodec = null;
        }
    }

    private synchronized void onImageAvailable(ImageReader reader) {
        // A callback for a reader that has since been replaced is ignored.
        if (reader != mImageReader) {
            return;
        }
        Image image = null;
        try {
            // Takes only the latest image, so a slow encoder drops stale frames rather than
            // falling behind.
            image = reader.acquireLatestImage();
            if (image == null || mCodec == null) {
                return;
            }
            // Wall-clock throttle. With a 33 ms interval, an image arriving 20 ms after the last
            // accepted one is dropped, yet still closed in finally.
            long now = System.currentTimeMillis();
            if (now - mLastFrameTime < mFrameInterval) {
                return;
            }
            mLastFrameTime = now;
            // RGBA_8888 has one plane. Its row stride may exceed width × 4 because of padding, so
            // rows are addressed by stride.
            Image.Plane plane = image.getPlanes()[0];
            rgbaToYuv(plane.getBuffer(), plane.getRowStride(), plane.getPixelStride(), mCodec.supportI420());
            mCodec.encodeData(mYuv);
        } catch (Exception e) {
            LogUtil.e(TAG, "[capture] frame failed: " + e.getMessage());
        } finally {
            // With only two images allowed, an unclosed image would make later acquires fail.
            if (image != null) {
                image.close();
            }
        }
    }

    /**
     * BT.601 RGBA to I420 (planar) or NV12 (semi-planar), into mYuv.
     */
    private void rgbaToYuv(ByteBuffer rgba, int rowStride, int pixelStride, boolean planar) {
        int frameSize = mWidth * mHeight;
        int uIndex = frameSize;
        // Planar: V starts a quarter frame after U. Semi-planar: U and V interleave after Y, with
        // V one byte after U. For 4x2 (frame size 8), I420 puts U at 8 and V at 10; NV12 puts U at
        // 8 and V at 9.
        int vIndex = planar ? frameSize + frameSize / 4 : frameSize + 1;
        int yIndex = 0;
        for (int j = 0; j < mHeight; j++) {
            int row = j * rowStride;
            for (int i = 0; i < mWidth; i++) {
                int p = row + i * pixelStride;
                int r = rgba.get(p) & 0xff;
                int g = rgba.get(p + 1) & 0xff;
                int b = rgba.get(p + 2) & 0xff;
                // Integer limited-range luma: white gives ((220 × 255 + 128) >> 8) + 16 = 235, and
                // black gives 16.
                mYuv[yIndex++] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is taken from the top-left pixel of each 2x2 block, not averaged. Each
                // sample advances 1 byte in planar layout and 2 in interleaved.
                if ((j & 1) == 0 && (i & 1) == 0) {
                    // For gray input the chroma weights cancel (-38 - 74 + 112 = 0 and 112 - 94 -
                    // 18 = 0), giving 128.
                    mYuv[uIndex] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    mYuv[vIndex] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    uIndex += planar ? 1 : 2;
                    vIndex += planar ? 1 : 2;
                }
            }
        }
    }
}
