/*
 * Wraps the shared CameraCapture singleton so callers get plain ints and serialized byte arrays.
 * It lists the resolutions of at most two cameras, opens the camera with a default or chosen
 * format, and reopens it when the format changes. It also returns the latest H.264 frame and the
 * current capture settings as CameraInfoHeader records. The constructor must run first, because it
 * fetches the singleton and hands it the display info.
 */
package com.brivatia.sunlogin.plugin;

import android.util.Size;

import com.brivatia.sunlogin.bean.CameraInfoHeader;
import com.brivatia.sunlogin.interfaces.IDisplayInfo;
import com.brivatia.sunlogin.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CameraCaptureHelper {
    private CameraCapture mCapturer;

    public CameraCaptureHelper(IDisplayInfo args) {
        mCapturer = CameraCapture.getInstance();
        CameraCapture.initDisplayInfo(args);
    }

    /**
     * Caps the camera count at 2 and appends camera 0's sizes, then camera 1's, into one flat
     * list; the header carries both counts so a reader can split the list again. For example, 3
     * cameras with 4 and 2 sizes give num 2, counts 4 and 2, and six items. With 0 cameras the
     * result has num 0, both counts 0 and no items.
     */
    public byte[] getCameraList() {
        int num = mCapturer.getCameraCount();

        List<Size> camera0Sizes = new ArrayList<>();
        List<Size> camera1Sizes = new ArrayList<>();


        if (num == 1) {
            camera0Sizes = mCapturer.getCameraResolution(0);
        } else if (num >= 2) {
            num = 2;
            camera0Sizes = mCapturer.getCameraResolution(0);
            camera1Sizes = mCapturer.getCameraResolution(1);
        }

        List<CameraInfoHeader.CameraListSize> items = new ArrayList<>();

        if (num == 1) {
            if (camera0Sizes.size() > 0) {
                for (Size item : camera0Sizes) {
                    items.add(new CameraInfoHeader.CameraListSize(item.getWidth(), item.getHeight()));
                }
            }
        } else if (num >= 2) {
            if (camera0Sizes.size() > 0) {
                for (Size item : camera0Sizes) {
                    items.add(new CameraInfoHeader.CameraListSize(item.getWidth(), item.getHeight()));
                }
            }

            if (camera1Sizes.size() > 0) {
                for (Size item : camera1Sizes) {
                    items.add(new CameraInfoHeader.CameraListSize(item.getWidth(), item.getHeight()));
                }
            }
        }
        CameraInfoHeader.CameraListInfo header = new CameraInfoHeader.CameraListInfo(num, camera0Sizes.size(), camera1Sizes.size(), items);

        return header.getData();
    }

    public int openCamera(int id) {
        LogUtil.i("SunloginClient", "[camera][helper] openCamera");
        // Default format is 640x480 at 15 fps.
        return mCapturer.openCamera(id, 640, 480, 15);
    }

    public int openCamera(int id, int w, int h, int fps) {
        LogUtil.i("SunloginClient", "[camera][helper] openCamera");
        return mCapturer.openCamera(id, w, h, fps);
    }

    public int closeCamera(int id) {
        LogUtil.i("SunloginClient", "[camera][helper] closeCamera");
        // The id is ignored; the singleton closes whatever camera it has open.
        return mCapturer.closeCamera();
    }

    public int setProperty(int id, int property, int value) {
        return 0;
    }

    public int setFormat(int id, int width, int height, int frame) {
        // Changes the format by closing and then reopening; the close result is discarded and the
        // open result is returned.
        this.closeCamera(id);
        return this.openCamera(id, width, height, frame);
    }

    public byte[] getFrame() {
        byte[] data = mCapturer.getTopH264Frame();
        // An empty frame becomes a one-byte array holding 0x30, so callers never get a zero-length
        // array; a null frame is returned as null.
        if (data != null && data.length == 0) {
            return new byte[]{0x30};
        } else {
            return data;
        }
    }

    public byte[] getParams() {
        Map<String, Integer> m = mCapturer.getCurrentParam();
        // Each value is unboxed, so every one of these eight keys must be present in the map or a
        // NullPointerException is thrown.
        int cameraid = m.get("cameraid");
        int width = m.get("width");
        int height = m.get("height");
        int fps = m.get("fps");
        int orientation = m.get("orientation");
        int brightness = m.get("brightness");
        int gray = m.get("gray");
        int contrast = m.get("contrast");

        CameraInfoHeader.CameraParam param = new CameraInfoHeader.CameraParam(cameraid, width, height, fps, orientation, brightness, gray, contrast);

        LogUtil.i("SunloginClient", "[camera][helper] " + param.toString());

        return param.getData();
    }
}
