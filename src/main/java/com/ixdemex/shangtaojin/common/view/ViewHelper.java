/*
 * Static helpers that size, hide or restyle views: heights from the status bar or from dp values,
 * collapsing views to zero size, toggling password masking, graying an image and wiring a clear
 * button to an edit box. The sizing methods change the view's existing layout params, so the view
 * must already have params, and write them back with setLayoutParams so a new layout is requested.
 */
package com.ixdemex.shangtaojin.common.view;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixdemex.shangtaojin.common.utils.AppContext;
import com.ixdemex.shangtaojin.common.utils.DimensionUtils;

/**
 * View 辅助类
 */

public class ViewHelper {
    /**
     * 按状态栏高度设置视图高度
     *
     * @param context
     * @param container
     * @param viewId    设置某张图片、视图的高度
     */
    public static void setHeightByScreen(Context context, View container, int viewId) {
        // The view found by viewId inside container, not the container itself, gets the status bar
        // height in pixels.
        int height = AppContext.getStatusBarHeight(context);

        View view = container.findViewById(viewId);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void setHeightDp(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A positive dp height shows the view at that size, e.g. 48 becomes 48dp in pixels; zero
        // or a negative value collapses it to 0 by 0 and marks it GONE.
        if(height > 0) {
            params.height = DimensionUtils.dpToPx(height);
            view.setVisibility(View.VISIBLE);
        }else {
            params.height = 0;
            params.width = 0;
            view.setVisibility(View.GONE);
        }
        view.setLayoutParams(params);
    }

    public static void setHeightOrHide(View view, int height, int minHeight) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only minHeight decides here: a positive value wraps content at full width with at least
        // that many dp, and zero or less collapses and hides the view as setHeightDp does.
        if(minHeight > 0) {
            //注意ViewGroup.LayoutParams.WRAP_CONTENT和ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setMinimumHeight(DimensionUtils.dpToPx(minHeight));
            view.setVisibility(View.VISIBLE);
        }else {
            params.height = 0;
            params.width = 0;
            view.setVisibility(View.GONE);
        }
        view.setLayoutParams(params);
    }

    public static void togglePasswordVisible(EditText editText, ImageView passwordVisible, int visibleResId, int invisibleResId) {
        //保存光标位置
        int index = editText.getSelectionStart();
        // Any input type other than exactly text plus password, a plain text box included, is
        // switched to masked; only the masked state flips to visible. The selection start read
        // above is restored afterwards so the cursor stays where it was.
        if(editText.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            //隐藏密码
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // invisibleResId is the icon for the masked state and visibleResId the one for the
            // shown state.
            passwordVisible.setImageResource(invisibleResId);
        }else {
            //显示密码
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordVisible.setImageResource(visibleResId);
        }
        //恢复光标位置
        editText.setSelection(index);

    }

    public static void setGrayFilter(ImageView avatar, int saturation) {
        ColorMatrixColorFilter colorMatrixColorFilter = null;
        // Only saturation 0 builds a grayscale filter; any other value passes null, which removes
        // a filter set earlier, so the same call also undoes the gray.
        if(saturation == 0) { //饱和度
            //颜色矩阵
            ColorMatrix colorMatrix = new ColorMatrix();

            colorMatrix.setSaturation(saturation);
            colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        }
        avatar.setColorFilter(colorMatrixColorFilter);
    }

    public static void bindClearButton(ImageView clearButton, final EditText editText) {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires any attached TextWatcher, so a ClearButtonTextWatcher
                // on the same box then hides the button.
                editText.setText("");
            }
        });
    }
}
