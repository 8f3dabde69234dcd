/*
 * Decodes a QR code from an Android Bitmap using ZXing. The pixels are copied into an ARGB int
 * array, turned into luminance, binarised by HybridBinarizer and read by QRCodeReader. Every
 * failure prints a stack trace and yields null, so callers must handle a null result.
 */
package com.ixdemex.shangtaojin.common.utils.save;

import android.graphics.Bitmap;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;

public class QrCodeDecoder {

    private static int decodeSize = 50;

    public static Result decode(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // Needs width*height ints; a 1080x1920 bitmap allocates 2,073,600 ints, about 8 MB.
        int[] buffer = new int[width*height];
        // The stride equals the width, so rows are packed with no gaps, which is the layout
        // RGBLuminanceSource expects.
        bitmap.getPixels(buffer, 0, width, 0, 0, width, height);

        RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(width, height, buffer);
        HybridBinarizer hybridBinarizer = new HybridBinarizer(rgbLuminanceSource);
        com.google.zxing.BinaryBitmap binaryBitmap = new com.google.zxing.BinaryBitmap(hybridBinarizer);
        com.google.zxing.qrcode.QRCodeReader qrCodeReader = new com.google.zxing.qrcode.QRCodeReader();

        // Not-found, checksum, format and any other exception all end the same way: the trace is
        // printed and null is returned.
        try {
            return qrCodeReader.decode(binaryBitmap);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
