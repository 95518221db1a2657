/*
 * Draws a string as a black-on-white QR code in a 512 by 512 RGB_565 bitmap.
 */
package io.jalrivik.basic.util.helper;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.qrcode.QrCodeWriter;

import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.BarcodeFormat;

public class PurchaseHelper {

    public static Bitmap getQRCode(String data) {
        QrCodeWriter writer = new QrCodeWriter();
        int h = 512, w = 512;
        Bitmap qrCodeBitmap = Bitmap.createBitmap(h, w, Bitmap.Config.RGB_565);
        try {
            // The bitmap is filled one pixel per matrix cell, over the width and height the matrix
            // reports.
            BitMatrix bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE, h, w);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    qrCodeBitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK
                            : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            // The bitmap is still returned, with no QR modules drawn on it.
            e.printStackTrace();
        }
        return qrCodeBitmap;
    }
}
