/*
 * Shows one image under a matrix that first fits it to the view and then follows pinch, double-tap
 * and drag gestures. Every gesture edits the single shared matrix and pushes it with
 * setImageMatrix. The scale is read back from the matrix and divided by baseScale, so 1 always
 * means the fitted size. fit rebuilds the matrix from scratch on a new image, a new view size or a
 * new minimum scale type, and that drops any zoom. onTouchEvent feeds both detectors and decides
 * whether the parent may intercept.
 */
package com.ixdemex.shangtaojin.common.view.pictureviewer.helper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A zooming image view: the image first fits the view (minimum scale type 1 fits inside, 2 fills
 * it), pinch and double tap zoom it between the min and max scale, a drag pans it when zoomed.
 * Scales are relative to the fitted size. A single tap clicks, a long press long-clicks.
 */
public class SubsamplingScaleImageViewDragClose extends ImageView {

    /**
     * 1 takes the smaller of the width and height ratios, so the whole image is visible. 2 takes
     * the larger, so the view is covered and the overflow is cropped. Any other value acts as 1.
     */
    private int minimumScaleType = 1;
    /** 2: a double tap also moves the tapped point to the centre. */
    private int doubleTapZoomStyle = 1;
    /**
     * Bounds that zoomBy applies to the scale relative to the fitted size; the default minimum of
     * 1 stops zooming out below the fit.
     */
    private float minScale = 1f;
    private float maxScale = 2f;
    private float doubleTapZoomScale = 2f;
    /**
     * Matrix scale produced by the last fit; currentScale divides by it.
     */
    private float baseScale = 1f;
    private final Matrix matrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public SubsamplingScaleImageViewDragClose(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageViewDragClose(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning happens only when zoomed, so an unzoomed drag does nothing here, and
                // onTouchEvent then lets the parent intercept it.
                if (isZoomedIn()) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(matrix);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles. From any zoom it goes back to the fit; from the fit it
                // asks for doubleTapZoomScale. At scale 1 with the default of 2 the factor is 2/1
                // = 2, which zoomBy still clamps to maxScale.
                if (isZoomedIn()) {
                    fit();
                } else {
                    zoomBy(doubleTapZoomScale / currentScale(), e.getX(), e.getY());
                    if (doubleTapZoomStyle == 2) {
                        // The scale kept the tapped point fixed, so shifting by the gap between
                        // that point and the view centre brings it to the centre.
                        matrix.postTranslate(getWidth() / 2f - e.getX(), getHeight() / 2f - e.getY());
                        setImageMatrix(matrix);
                    }
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once the detector has ruled out a second tap.
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setMinimumScaleType(int minimumScaleType) {
        this.minimumScaleType = minimumScaleType;
        // Refits straight away, which also discards the current zoom.
        fit();
    }

    public void setDoubleTapZoomStyle(int doubleTapZoomStyle) {
        this.doubleTapZoomStyle = doubleTapZoomStyle;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setDoubleTapZoomScale(float doubleTapZoomScale) {
        this.doubleTapZoomScale = doubleTapZoomScale;
    }

    public void setImage(DragCloseImageSource source) {
        if (source.bitmap != null) {
            setImageBitmap(source.bitmap);
        } else {
            setImageResource(source.resource);
        }
        // Before layout the width is 0 and fit returns early; onSizeChanged fits once the view is
        // measured.
        fit();
    }

    /**
     * True while the image is larger than its fitted size (drags then pan it).
     */
    public boolean isZoomedIn() {
        // The 1.01 margin absorbs float error, so a matrix back at its fit (about 1.0) counts as
        // not zoomed.
        return currentScale() > 1.01f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the pager and the drag-to-close parent leave the touches to this view.
        getParent().requestDisallowInterceptTouchEvent(isZoomedIn() || event.getPointerCount() > 1);
        return true;
    }

    private void fit() {
        Drawable d = getDrawable();
        // Nothing can be fitted without a drawable, before layout, or for a drawable with no
        // intrinsic size (reported as -1).
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        float sx = getWidth() / dw;
        float sy = getHeight() / dh;
        // Example: a 540x540 image in a 1080x1920 view gives sx 2 and sy about 3.56. Type 1 picks
        // 2, so the image is 1080x1080 and is shifted down by (1920-1080)/2 = 420. Type 2 picks
        // 3.56 and shifts the image left by 420 instead.
        baseScale = minimumScaleType == 2 ? Math.max(sx, sy) : Math.min(sx, sy);
        // Reset first so the fit never builds on an earlier zoom or pan.
        matrix.reset();
        matrix.postScale(baseScale, baseScale);
        matrix.postTranslate((getWidth() - dw * baseScale) / 2f, (getHeight() - dh * baseScale) / 2f);
        setImageMatrix(matrix);
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Reads only the x scale; every scale here is uniform, so y matches.
        return values[Matrix.MSCALE_X] / baseScale;
    }

    private void zoomBy(float factor, float px, float py) {
        // Clamps the resulting scale rather than the factor. At 1.5 with a max of 2, a factor of 2
        // aims for 3 and is cut to 2, so the factor applied about the focus point becomes 2/1.5,
        // about 1.33.
        float target = Math.max(minScale, Math.min(maxScale, currentScale() * factor));
        float f = target / currentScale();
        matrix.postScale(f, f, px, py);
        setImageMatrix(matrix);
    }
}
