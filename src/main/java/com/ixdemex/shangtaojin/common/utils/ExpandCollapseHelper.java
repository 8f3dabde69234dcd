/*
 * Animates a content view open to a fixed height or shut to zero, and turns an arrow view half a
 * turn to match. Callers get an instance from create() and call toggle(), which reads the content
 * view's current visibility to pick the direction. Expanding makes the view visible first and
 * grows its layout height from 0 to heightPx. Collapsing shrinks it from its current laid-out
 * height and hides it only when the animation ends. rotateArrow reads the same visibility, so it
 * must run before expand changes it.
 */
package com.ixdemex.shangtaojin.common.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;


public class ExpandCollapseHelper {
    private View contentView;
    private View arrowView;
    private RotateAnimation rotateAnimation;
    private int heightPx;

    private ExpandCollapseHelper(Context context, View contentView, View arrowView, int heightDp) {
        this.contentView = contentView;
        this.arrowView = arrowView;
        // Converts heightDp to pixels rounded to nearest, so 48dp at density 3 gives 144.
        heightPx = (int) (context.getResources().getDisplayMetrics().density * heightDp + 0.5);
    }

    private ValueAnimator createHeightAnimator(final View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                // Each frame writes the animated value into the layout params and requests a
                // relayout, so the parent re-measures the view at the new height.
                view.requestLayout();
            }
        });
        return animator;
    }

    public static ExpandCollapseHelper create(Context context, View contentView, View arrowView, int heightDp) {
        return new ExpandCollapseHelper(context, contentView, arrowView, heightDp);
    }

    private void expand(final View view) {
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = createHeightAnimator(view, 0, heightPx);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();

    }

    private void rotateArrow() {
        if (contentView.getVisibility() == View.VISIBLE) {
            // Visible content is about to collapse, so the arrow turns back from 180 to 0 degrees
            // around its own centre. Otherwise it turns from 0 to 180.
            rotateAnimation = new RotateAnimation(180f, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        } else {
            rotateAnimation = new RotateAnimation(0, 180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }
        rotateAnimation.setDuration(200);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        // fillAfter holds the arrow at its end angle after the 200 ms run instead of snapping back
        // to its start.
        rotateAnimation.setFillAfter(true);
        arrowView.startAnimation(rotateAnimation);
    }

    private void collapse(final View view) {
        // Starting from the laid-out height lets a view of any current size shrink smoothly to 0.
        int startHeight = view.getHeight();
        ValueAnimator valueAnimator = createHeightAnimator(view, startHeight, 0);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility changes only once the height reaches 0, so until then toggle() still
                // treats the content as open.
                view.setVisibility(View.GONE);
            }
        });
        valueAnimator.start();
    }

    public void toggle() {
        rotateArrow();
        if (contentView.getVisibility() == View.VISIBLE) {
            collapse(contentView);
        } else {
            expand(contentView);
        }
    }

}
