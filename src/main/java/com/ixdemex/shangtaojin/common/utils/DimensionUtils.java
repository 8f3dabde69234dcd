/*
 * Converts dp to pixels with the app's display density, rounding half up: 10dp at density 2.75
 * gives 27.5 + 0.5, which truncates to 28.
 */
package com.ixdemex.shangtaojin.common.utils;


public final class DimensionUtils {


    public static int dpToPx(float dpValue) {
        final float scale = AppContext.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


}
