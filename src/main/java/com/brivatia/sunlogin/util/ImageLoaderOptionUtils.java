/*
 * Builds universal-image-loader display options from one shared builder. Online and offline icons
 * therefore share the placeholder and cache settings and differ only in the post-processor.
 */
package com.brivatia.sunlogin.util;

import android.graphics.Bitmap;

import com.brivatia.sunlogin.service.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * universal-image-loader options for the host service icon.
 */
public class ImageLoaderOptionUtils {

    public static int getDefaultServiceIcon() {
        return R.drawable.icon_logo;
    }

    /**
     * Cached in memory and on disk; defaultRes shows while loading and when the URL is empty or fails.
     */
    public static DisplayImageOptions getImageLoadOption(int defaultRes) {
        return builder(defaultRes).build();
    }

    /**
     * Same as getImageLoadOption, but the loaded icon is shown in grey for an offline host.
     */
    public static DisplayImageOptions getOfflineImageLoadOption(int defaultRes) {
        return builder(defaultRes).postProcessor(new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                Bitmap grey = BitmapOperationUtils.convertGreyImg(bitmap);
                // Falls back to the colour bitmap when the conversion returns null, so the
                // processor never hands the loader a null.
                return grey == null ? bitmap : grey;
            }
        }).build();
    }

    private static DisplayImageOptions.Builder builder(int defaultRes) {
        // ARGB_8888 keeps full colour and alpha at 4 bytes per pixel.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888);
    }
}
