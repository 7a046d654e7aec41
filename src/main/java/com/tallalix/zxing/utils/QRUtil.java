/*
 * Encodes a non-empty string as a QR code into a width by height BitMatrix with a UTF-8
 * character-set hint. It paints each set module opaque black and each clear one opaque white in a
 * row-major pixel array, then copies that array into an RGB_565 Bitmap; empty or null input and a
 * WriterException both give null.
 */
package com.tallalix.zxing.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRUtil {
    /**
     * 生成二维码图片
     *
     * @param string 二维码上的文字信息
     * @param width  宽度
     * @param height 高度
     * @return bitmap
     */
    public static Bitmap createQrCode(String string, int width, int height) {
        // Stays null if encoding throws WriterException, so the caller receives null instead of an
        // exception.
        Bitmap mBitmap = null;
        try {
            // 内容为空时不生成
            if (TextUtils.isEmpty(string)) {
                return null;
            }
            Hashtable<EncodeHintType, String> hst = null;
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(string, BarcodeFormat.QR_CODE, width, height);
            // Row-major: the pixel at column j, row i lives at i * width + j, e.g. with width 200,
            // column 3 of row 2 is index 403.
            int[] pixels = new int[width * height];

            hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

            bitMatrix = new QRCodeWriter().encode(string, BarcodeFormat.QR_CODE, width, height, hst);
            // 生成二维码矩阵信息

            for (int i = 0; i < height; i++) {
                // 宽度不变，每次直接叠加
                for (int j = 0; j < width; j++) {
                    if (bitMatrix.get(j, i)) {
                        pixels[i * width + j] = 0xff000000;
                    } else {
                        pixels[i * width + j] = 0xffffffff;
                    }
                }
            }
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            mBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return mBitmap;
    }
}
