/*
 * onCreate runs the subclass hook first and only then makes the window transparent and
 * screen-filling. Those two window settings therefore win over anything the hook sets on them.
 */
package com.ixdemex.shangtaojin.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.ixdemex.shangtaojin.R;

/**
 * Dialog基类：全屏透明窗口，内容由子类在init或initView中设置
 */
public abstract class FullScreenDialog extends Dialog {

    public FullScreenDialog(Context context) {
        super(context, R.style.STJDialogStyle);
    }

    /**
     * Subclasses override either this or initView; by default it runs initView.
     */
    protected void init() {
        initView();
    }

    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        Window window = getWindow();
        // A transparent window background lets only the content's own drawing show across the
        // full-screen window.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
