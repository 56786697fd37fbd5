package com.brivatia.sunlogin.plugin;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;

import com.brivatia.sunlogin.codec.CodecFactory;
import com.brivatia.sunlogin.codec.CodecUtil;
import com.brivatia.sunlogin.interfaces.IDisplayInfo;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.LogUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Camera plugin capture: one camera at a time through camera2, its YUV frames fed to the H.264
 * encoder from CodecFactory; getTopH264Frame hands out the encoded frames in order.
 */
public class CameraCapture {
    private static final String TAG = "SunloginClient";
    /** Reported to the error listener when the camera goes away while open. */
    private static final int ERROR_CAMERA_DISCONNECTED = -1;
    private volatile static CameraCapture mInstance;
    private static IDisplayInfo mDisplayInfo;

    public interface OnCameraCaptureErrorListener {
        void onCameraError(int errorCode);
    }

    private OnCameraCaptureErrorListener mErrorListener;
    private HandlerThread mThread;
    private Handler mHandler;
    private CameraDevice mDevice;
    private CameraCaptureSession mSession;
    private ImageReader mReader;
    private CodecUtil mCodec;
    private byte[] mYuv;
    private int mCameraId;
    private int mWidth;
    private int mHeight;
    private int mFps;

    public static CameraCapture getInstance() {
        if (mInstance == null) {
            synchronized (CameraCapture.class) {
                if (mInstance == null) {
                    mInstance = new CameraCapture();
                }
            }
        }
        return mInstance;
    }

    public static void initDisplayInfo(IDisplayInfo displayInfo) {
        mDisplayInfo = displayInfo;
    }

    private CameraCapture() {
    }

    public void setOnCameraCaptureErrorListener(OnCameraCaptureErrorListener listener) {
        mErrorListener = listener;
    }

    private CameraManager getManager() {
        return (CameraManager) ContextHolder.getContext().getSystemService(Context.CAMERA_SERVICE);
    }

    private CameraCharacteristics getCharacteristics(int index) throws CameraAccessException {
        CameraManager manager = getManager();
        return manager.getCameraCharacteristics(manager.getCameraIdList()[index]);
    }

    public int getCameraCount() {
        try {
            return getManager().getCameraIdList().length;
        } catch (Exception e) {
            LogUtil.e(TAG, "[camera] list failed: " + e.getMessage());
            return 0;
        }
    }

    public List<Size> getCameraResolution(int cameraIndex) {
        List<Size> sizes = new ArrayList<>();
        try {
            StreamConfigurationMap map = getCharacteristics(cameraIndex).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map != null && map.getOutputSizes(ImageFormat.YUV_420_888) != null) {
                sizes.addAll(Arrays.asList(map.getOutputSizes(ImageFormat.YUV_420_888)));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "[camera] sizes failed: " + e.getMessage());
        }
        return sizes;
    }

    /**
     * Opens camera id and starts encoding at w x h and fps. Returns 0 when the camera opened, -1
     * otherwise.
     */
    public synchronized int openCamera(int id, int w, int h, int fps) {
        closeCamera();
        final int[] result = {-1};
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            String cameraId = getManager().getCameraIdList()[id];
            mCameraId = id;
            mWidth = w & ~1;
            mHeight = h & ~1;
            mFps = fps;
            mThread = new HandlerThread("CameraCapture");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
            mCodec = CodecFactory.createCodec(mWidth, mHeight, fps);
            mYuv = new byte[mWidth * mHeight * 3 / 2];
            mReader = ImageReader.newInstance(mWidth, mHeight, ImageFormat.YUV_420_888, 2);
            mReader.setOnImageAvailableListener(this::onImageAvailable, mHandler);
            getManager().openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    mDevice = camera;
                    result[0] = startSession(camera) ? 0 : -1;
                    latch.countDown();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    onCameraLost(camera, ERROR_CAMERA_DISCONNECTED);
                    latch.countDown();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    onCameraLost(camera, error);
                    latch.countDown();
                }
            }, mHandler);
            latch.await(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            LogUtil.e(TAG, "[camera] open failed: " + e.getMessage());
        }
        if (result[0] != 0) {
            closeCamera();
        }
        LogUtil.i(TAG, "[camera] open " + id + " " + mWidth + "x" + mHeight + "@" + fps + " result " + result[0]);
        return result[0];
    }

    private boolean startSession(CameraDevice camera) {
        try {
            CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            builder.addTarget(mReader.getSurface());
            Range<Integer>[] ranges = getCharacteristics(mCameraId).get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            if (ranges != null) {
                for (Range<Integer> range : ranges) {
                    if (range.contains(mFps)) {
                        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range);
                        break;
                    }
                }
            }
            camera.createCaptureSession(Arrays.asList(mReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    mSession = session;
                    try {
                        session.setRepeatingRequest(builder.build(), null, mHandler);
                    } catch (Exception e) {
                        notifyError(CameraDevice.StateCallback.ERROR_CAMERA_DEVICE);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    notifyError(CameraDevice.StateCallback.ERROR_CAMERA_DEVICE);
                }
            }, mHandler);
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "[camera] session failed: " + e.getMessage());
            return false;
        }
    }

    private void onCameraLost(CameraDevice camera, int error) {
        // A camera lost after opening is reported; a failed open only gives -1 to the caller.
        if (mDevice == camera) {
            mDevice = null;
            notifyError(error);
        }
    }

    private void notifyError(int error) {
        LogUtil.i(TAG, "[camera] error " + error);
        if (mErrorListener != null) {
            mErrorListener.onCameraError(error);
        }
    }

    public synchronized int closeCamera() {
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mDevice != null) {
            CameraDevice device = mDevice;
            mDevice = null;
            device.close();
        }
        if (mReader != null) {
            mReader.setOnImageAvailableListener(null, null);
            mReader.close();
            mReader = null;
        }
        if (mCodec != null) {
            mCodec.release();
            mCodec = null;
        }
        if (mThread != null) {
            mThread.quitSafely();
            mThread = null;
            mHandler = null;
        }
        return 0;
    }

    /**
     * The oldest queued H.264 frame, empty when none is ready, null when no camera is open.
     */
    public synchronized byte[] getTopH264Frame() {
        return mCodec == null ? null : mCodec.getTopFrame();
    }

    public Map<String, Integer> getCurrentParam() {
        Map<String, Integer> param = new HashMap<>();
        param.put("cameraid", mCameraId);
        param.put("width", mWidth);
        param.put("height", mHeight);
        param.put("fps", mFps);
        param.put("orientation", getOrientation());
        param.put("brightness", 0);
        param.put("gray", 0);
        param.put("contrast", 0);
        return param;
    }

    /**
     * Degrees to turn the frames upright on the display as it is rotated now.
     */
    private int getOrientation() {
        try {
            CameraCharacteristics c = getCharacteristics(mCameraId);
            Integer sensor = c.get(CameraCharacteristics.SENSOR_ORIENTATION);
            Integer facing = c.get(CameraCharacteristics.LENS_FACING);
            int rotation = mDisplayInfo != null ? mDisplayInfo.getRotation() : 0;
            int s = sensor != null ? sensor : 0;
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                return (s + rotation) % 360;
            }
            return (s - rotation + 360) % 360;
        } catch (Exception e) {
            return 0;
        }
    }

    private synchronized void onImageAvailable(ImageReader reader) {
        if (reader != mReader) {
            return;
        }
        Image image = null;
        try {
            image = reader.acquireLatestImage();
            if (image == null || mCodec == null) {
                return;
            }
            toYuv(image, mCodec.supportI420());
            mCodec.encodeData(mYuv);
        } catch (Exception e) {
            LogUtil.e(TAG, "[camera] frame failed: " + e.getMessage());
        } finally {
            if (image != null) {
                image.close();
            }
        }
    }

    /**
     * YUV_420_888 to I420 (planar) or NV12 (semi-planar), into mYuv.
     */
    private void toYuv(Image image, boolean planar) {
        Image.Plane[] planes = image.getPlanes();
        int w = mWidth;
        int h = mHeight;
        ByteBuffer y = planes[0].getBuffer();
        int yRow = planes[0].getRowStride();
        int yPixel = planes[0].getPixelStride();
        int pos = 0;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                mYuv[pos++] = y.get(j * yRow + i * yPixel);
            }
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        int uvRow = planes[1].getRowStride();
        int uvPixel = planes[1].getPixelStride();
        int frameSize = w * h;
        int quarter = frameSize / 4;
        int k = 0;
        for (int j = 0; j < h / 2; j++) {
            for (int i = 0; i < w / 2; i++) {
                int p = j * uvRow + i * uvPixel;
                if (planar) {
                    mYuv[frameSize + k] = u.get(p);
                    mYuv[frameSize + quarter + k] = v.get(p);
                } else {
                    mYuv[frameSize + 2 * k] = u.get(p);
                    mYuv[frameSize + 2 * k + 1] = v.get(p);
                }
                k++;
            }
        }
    }
}
