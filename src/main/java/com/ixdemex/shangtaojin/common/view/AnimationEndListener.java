/*
 * Empty start and repeat callbacks leave subclasses to write only onAnimationEnd, which stays
 * abstract.
 */
package com.ixdemex.shangtaojin.common.view;

import android.view.animation.Animation;

/**
 * An AnimationListener where only onAnimationEnd needs writing.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
