/*
 * Built only through the two factories, each of which sets one field: fromResource leaves bitmap
 * null and fromBitmap leaves resource 0. The fields are package-private so the viewer in this
 * package can read them.
 */
package com.ixdemex.shangtaojin.common.view.pictureviewer.helper;

import android.graphics.Bitmap;

/**
 * What SubsamplingScaleImageViewDragClose shows: a bitmap or a drawable resource.
 */
public class DragCloseImageSource {
    Bitmap bitmap;
    int resource;

    public static DragCloseImageSource fromBitmap(Bitmap bitmap) {
        DragCloseImageSource source = new DragCloseImageSource();
        source.bitmap = bitmap;
        return source;
    }

    public static DragCloseImageSource fromResource(int resource) {
        DragCloseImageSource source = new DragCloseImageSource();
        source.resource = resource;
        return source;
    }
}
