package io.jalrivik.basic.util.helper;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.qrcode.a_2;

import barcode.writer.h_2;

import z6.b_2;

public class PurchaseHelper {

    /**
     * Always returns a 512 by 512 bitmap. If encoding throws, the trace is printed and the bitmap
     * comes back unpainted.
     */
    public static Bitmap getQRCode(String data) {
        a_2 writer = new a_2();
        int h = 512, w = 512;
        Bitmap qrCodeBitmap = Bitmap.createBitmap(h, w, Bitmap.Config.RGB_565);
        try {
            b_2 bitMatrix = writer.b(data, w6.a_2.QR_CODE, h, w);
            int width = bitMatrix.j();
            int height = bitMatrix.h();

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    qrCodeBitmap.setPixel(x, y, bitMatrix.g(x, y) ? Color.BLACK
                            : Color.WHITE);
                }
            }
        } catch (h_2 e) {
            e.printStackTrace();
        }
        return qrCodeBitmap;
    }
}
