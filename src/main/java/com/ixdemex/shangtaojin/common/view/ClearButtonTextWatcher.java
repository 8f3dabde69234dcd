/*
 * Shows a clear icon while an edit box holds text and hides it when the box is empty, deciding on
 * every text change; its constructor also enlarges the icon's touch area.
 */
package com.ixdemex.shangtaojin.common.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdemex.shangtaojin.common.utils.DimensionUtils;

/**
 * 编辑框文字
 */

public class ClearButtonTextWatcher implements TextWatcher {
    private ImageView clearView;

    public ClearButtonTextWatcher(ImageView clearView) {
        this.clearView = clearView;
        // The icon must already have layout params, for example from an inflated layout. The 40dp
        // box with 10dp padding on each side leaves a 20dp drawing area.
        ViewGroup.LayoutParams params = this.clearView.getLayoutParams();
        params.width = DimensionUtils.dpToPx(40);
        params.height = DimensionUtils.dpToPx(40);
        int padding = DimensionUtils.dpToPx(10);
        this.clearView.setPadding(padding, padding, padding, padding);
        this.clearView.setLayoutParams(params);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Null or empty text hides the icon, so clearing the box, as ViewHelper.bindClearButton
        // does, hides it too.
        clearView.setVisibility(s != null && s.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
