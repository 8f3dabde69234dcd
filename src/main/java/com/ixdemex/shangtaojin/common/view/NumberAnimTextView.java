/*
 * Each setNumberString builds and starts a new ValueAnimator over the parsed floats. Every frame's
 * value is written through MoneyUtils.format, so the text always shows two decimals.
 */
package com.ixdemex.shangtaojin.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixdemex.shangtaojin.common.utils.MoneyUtils;

/**
 * Counts a money value up (or down) from one number to another.
 */
public class NumberAnimTextView extends TextView {

    /**
     * In milliseconds; used by the next setNumberString.
     */
    private long duration = 1000;
    private ValueAnimator animator;

    public NumberAnimTextView(Context context) {
        super(context);
    }

    public NumberAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumberString(String from, String to) {
        // Text that will not parse counts as 0. Going from "10.00" to "12.50" shows values such as
        // 11.37 on the way and ends at 12.50.
        animator = ValueAnimator.ofFloat((float) MoneyUtils.parseMoney(from), (float) MoneyUtils.parseMoney(to));
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is a Float, widened to double for format.
                setText(MoneyUtils.format((Float) animation.getAnimatedValue()));
            }
        });
        animator.start();
    }

    /** Also applies to the animation just started: MineFragment sets it right after setNumberString. */
    public void setDuration(long duration) {
        this.duration = duration;
        if (animator != null) {
            animator.setDuration(duration);
        }
    }
}
