/*
 * Reacts to focus changes on an edit box by toggling its clear icon and, when one was given,
 * recoloring an underline view. The icon shows only while the box is focused and holds text. The
 * underline turns the theme yellow on focus and the dark line color on blur.
 */
package com.ixdemex.shangtaojin.common.view;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixdemex.shangtaojin.R;

/**
 * 编辑框焦点
 */

public class ClearButtonFocusListener implements View.OnFocusChangeListener{

    private ImageView clearView;
    private View underlineView;

    public ClearButtonFocusListener(ImageView clearView) {
        this.clearView = clearView;
    }

    public ClearButtonFocusListener(ImageView clearView, View underlineView) {
        this.clearView = clearView;
        this.underlineView = underlineView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus events from views that are not EditText are ignored entirely, underline included.
        if(v instanceof EditText) {
            EditText editText = (EditText)v;
            // Leaving the box hides the icon even when text remains, and focusing an empty box
            // keeps it hidden.
            if(hasFocus && editText.getText().length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            }else {
                clearView.setVisibility(View.GONE);
            }
            if(underlineView != null) {
                underlineView.setBackgroundColor(hasFocus
                        ? v.getContext().getResources().getColor(R.color.themeYellowColor)
                        : v.getContext().getResources().getColor(R.color.lineDarkColor)
                );
            }
        }
    }
}
