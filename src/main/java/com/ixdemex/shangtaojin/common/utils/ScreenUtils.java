/*
 * Screen size in pixels: the width comes from the app resources' display metrics, and the height
 * is delegated to AppContext.getScreenHeight.
 */
package com.ixdemex.shangtaojin.common.utils;

public class ScreenUtils {

    public static int getScreenWidth() {
        return AppContext.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return AppContext.getScreenHeight(AppContext.getContext());
    }
}
