package com.ixdemex.shangtaojin.common.view;

/**
 * FilterView's name for AnimationEndListener.
 */
abstract class SimpleAnimationListener extends AnimationEndListener {
}
