/*
 * Keeps one zero-duration, fill-after Animation on a view and applies its stored rotation, scale,
 * translation and alpha each time the transformation is computed. obtain reuses the cached
 * instance only while it is still the view's current animation; otherwise it makes and attaches a
 * new one. The static legacyMode flag is true below Honeycomb, and ScrollHelper uses it to choose
 * this class's scrollTo. The view is held weakly in both the cache and the instance, so applying
 * and scrolling do nothing once it has been collected.
 */
package com.ixdemex.shangtaojin.common.view.pictureviewer.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Zero-duration animation kept on a View that applies rotation, scaling and translation,
 * and scrolls the view on platforms older than Honeycomb.
 */

public final class TransformAnimation extends Animation {

    public static final boolean legacyMode;

    static {
        // Parses the string SDK level; the flag is true only on API levels below 11.
        legacyMode = Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;
    }

    private final Camera camera = new Camera();
    private final RectF rectSrc = new RectF();
    private final RectF rectDst = new RectF();
    private final Matrix tempMatrix = new Matrix();

    private float pivotX;
    private float pivotY;
    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float translationX;
    private float translationY;
    private final WeakReference<View> target;
    private float alpha = 1.0f;
    private boolean hasPivot;
    /**
     * Weak keys keep cached animations from holding views alive.
     */
    private static final WeakHashMap<View, TransformAnimation> instances = new WeakHashMap<View, TransformAnimation>();

    public static TransformAnimation obtain(View view) {
        TransformAnimation anim = instances.get(view);
        // If the view's animation has been replaced or cleared, a fresh instance is attached, so
        // changes always reach the animation the view actually runs.
        if (anim == null || anim != view.getAnimation()) {
            anim = new TransformAnimation(view);
            instances.put(view, anim);
        }
        return anim;
    }

    private TransformAnimation(View view) {
        // Zero duration together with fill-after keeps the transformation applied after the
        // animation ends.
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        target = new WeakReference<>(view);
    }

    private void applyMatrix(Matrix m, View v) {
        float viewWidth = v.getWidth();
        float viewHeight = v.getHeight();
        // When hasPivot is false, the pivot is the view's centre.
        float pivotXValue = hasPivot ? pivotX : viewWidth / 2.0f;
        float pivotYValue = hasPivot ? pivotY : viewHeight / 2.0f;
        float rotX = rotationX;
        float rotY = rotationY;
        float rotZ = rotationZ;
        if ((rotX != 0) || (rotY != 0) || (rotZ != 0)) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotX);
            camera.rotateY(rotY);
            camera.rotateZ(-rotZ);
            camera.getMatrix(m);
            camera.restore();
            // Translating to the pivot before rotating and back afterwards makes the rotation turn
            // about the pivot, not the top-left corner.
            m.preTranslate(-pivotXValue, -pivotYValue);
            m.postTranslate(pivotXValue, pivotYValue);
        }
        float scaleX = this.scaleX;
        float scaleY = this.scaleY;
        if ((scaleX != 1.0) || (scaleY != 1.0)) {
            m.postScale(scaleX, scaleY);
            // Shifts the result back so the pivot stays fixed. Example: width 100, pivot 50, scale
            // 2 gives 0.5 × (200 − 100) = 50, and 50 × 2 − 50 keeps the pivot at 50.
            float scaledPivotX = pivotXValue / viewWidth * (scaleX * viewWidth - viewWidth);
            float scaledPivotY = pivotYValue / viewHeight * (scaleY * viewHeight - viewHeight);
            m.postTranslate(-scaledPivotX, -scaledPivotY);
        }
        // Translation is applied last, so it is not scaled or rotated.
        m.postTranslate(translationX, translationY);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        View v = target.get();
        if (v != null) {
            // Alpha is applied in the same pass as the matrix.
            t.setAlpha(alpha);
            Matrix m = t.getMatrix();
            applyMatrix(m, v);
        }
    }

    public void scrollTo(int y) {
        View view = target.get();
        if (view != null) {
            // Only the vertical position changes; the current horizontal scroll is kept.
            view.scrollTo(view.getScrollX(), y);
        }
    }

}
