/*
 * Converts a bitmap to opaque greyscale, and resolves a named cache folder under the app's cache
 * storage, creating it when missing.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

public class BitmapOperationUtils {

    public static Bitmap convertGreyImg(Bitmap img) {
        // Returns null for a null or recycled input; otherwise the source is left untouched and a
        // new ARGB_8888 bitmap is returned.
        if (img == null || img.isRecycled()) return null;
        int width = img.getWidth(); //获取位图的宽
        int height = img.getHeight(); //获取位图的高
        int[] pixels = new int[width * height]; //通过位图的大小创建像素点数组
        img.getPixels(pixels, 0, width, 0, 0, width, height);
        // Every output pixel is fully opaque, so any source transparency is lost.
        int alpha = 0xFF << 24;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];
                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);
                // The weights sum to 1.0, keeping grey in 0..255. Pure red 255 gives 76.5,
                // truncated to 76 (0x4C), so the pixel becomes 0xFF4C4C4C.
                grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                pixels[width * i + j] = grey;
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);//新建图片
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     *  获取缓存路径
     *@param context 上下文
     * @param uniqueName 自定义存储文件夹
     * @return 缓存路径
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // Branch chosen by BuildConfig.hasQ(): it uses the app-specific external cache when
        // available, else internal cache.
        if (BuildConfig.hasQ()){
            File cacheFile;
            File  externalCacheFile = context.getExternalCacheDir();
            if (externalCacheFile == null){
                cacheFile = context.getCacheDir();
            }else {
                cacheFile = context.getExternalCacheDir();
            }
            cachePath = cacheFile.getAbsolutePath();
        }else {
            // External storage counts as usable when it is mounted or built in; if the app cache
            // dir is still null, the storage root is used.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                if (context.getExternalCacheDir() != null) {
                    cachePath = context.getExternalCacheDir().getPath();
                } else {
                    cachePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
            } else {
                cachePath = context.getCacheDir().getPath();
            }
        }

        File imageCacheFile = new File(cachePath + File.separator + uniqueName);
        // Created on first use; an existing folder is returned as is.
        if (!imageCacheFile.exists()) {
            imageCacheFile.mkdirs();
        }

        return imageCacheFile;
    }


}
