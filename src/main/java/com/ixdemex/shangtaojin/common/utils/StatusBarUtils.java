/*
 * Styles the status bar on Lollipop and later, where Window.setStatusBarColor exists; older
 * versions return with no change. The bar either gets a solid colour, optionally darkened, or
 * turns transparent with content drawn beneath it. In the transparent case, adjustContentView can
 * push a view back below the bar.
 */
package com.ixdemex.shangtaojin.common.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * Colours the status bar; alpha (0-255) darkens the colour with black, 0 keeps it as given.
     */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // a scales each colour channel toward black while the colour's own alpha is kept. Alpha
        // 102 gives a = 0.6, so red 200 becomes 120; alpha 255 gives black.
        float a = 1 - alpha / 255f;
        int blended = Color.argb(Color.alpha(color), (int) (Color.red(color) * a), (int) (Color.green(color) * a), (int) (Color.blue(color) * a));
        Window window = activity.getWindow();
        // A translucent status flag would override the colour, and the bar background is drawn
        // only while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(blended);
    }

    public static void setColor(Activity activity, int color, int alpha) {
        setStatusBarColor(activity, color, alpha);
    }

    /**
     * Keeps the content below the status bar.
     */
    public static void adjustContentView(View contentView) {
        contentView.setFitsSystemWindows(true);
    }

    /**
     * Lays the content under a transparent status bar.
     */
    public static void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
