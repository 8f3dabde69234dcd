/*
 * Static bitmap helpers that share no state: saving to the gallery, fixing EXIF rotation in place,
 * stamping a watermark and decoding a resource.
 */
package com.ixdemex.shangtaojin.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {

    /**
     * Adds the bitmap to the system gallery.
     */
    public static void saveImage(Context context, Bitmap bitmap) {
        // The title is stj_ plus the current millisecond, so repeated saves get distinct titles.
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "stj_" + System.currentTimeMillis(), null);
    }

    /**
     * Turns a photo upright by its EXIF orientation, rewriting the file, so cropping and
     * compression read it the right way up.
     */
    public static void processImage(Context context, File file) {
        try {
            int orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are handled; mirrored or transposed orientations map
            // to 0 and leave the file as it is.
            int degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degree == 0) {
                return;
            }
            Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath());
            Matrix matrix = new Matrix();
            // Example: ORIENTATION_ROTATE_90 on a 4000×3000 image gives a 3000×4000 bitmap.
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            FileOutputStream out = new FileOutputStream(file);
            // The rewrite is a fresh JPEG without the old orientation tag, so a second call finds
            // ORIENTATION_NORMAL and returns early.
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A copy of src with mark drawn in its bottom-right corner.
     */
    public static Bitmap addWatermark(Bitmap src, Bitmap mark) {
        // A null mark returns src itself, not a copy, so callers cannot rely on getting a new
        // bitmap.
        if (mark == null) {
            return src;
        }
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // The offsets are size differences: a 200×80 mark on a 1080×1920 image lands at (880,
        // 1840). A mark larger than src gets negative offsets and is clipped.
        canvas.drawBitmap(mark, result.getWidth() - mark.getWidth(), result.getHeight() - mark.getHeight(), null);
        return result;
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
