/*
 * Integer codes returned by each Entry subclass's getItemType and matched by HomeAdapter to pick a
 * row layout and holder.
 */
package com.ixdemex.shangtaojin.home.entity;

import android.support.annotation.Keep;

@Keep
public class MainItemType {
    public static int ADS = 4;
    public static int BANNER = 0;
    public static int CHANNEL = 1;
    public static int LINE = 5;
    public static int SEE_MORE = 6;
    public static int TASK = 3;
    public static int TITLE = 2;
}
