/*
 * Renders text as a QR code bitmap. The ZXing writer encodes the content into a module matrix of
 * QR_SIZE square, using UTF-8, medium error correction and a one-module quiet zone. Each cell of
 * that matrix then becomes one black or white ARGB pixel.
 */
package com.brivatia.sunlogin.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class ZXingUtils {
    /**
     * Width and height asked of the writer, which scales the modules to fill this square.
     */
    private static final int QR_SIZE = 500;

    /**
     * A black-on-white QR code of the text, QR_SIZE pixels square; null if it cannot be encoded.
     */
    public static Bitmap generationQrCodeImage(String content) {
        // Null or empty text returns null before the writer is ever called.
        if (content == null || content.isEmpty()) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major layout: pixel (x, y) sits at y * width + x, which matches the
                    // stride of width that setPixels is given below.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            LogUtil.e("ZXingUtils", "generationQrCodeImage: " + e.getMessage());
            return null;
        }
    }
}
