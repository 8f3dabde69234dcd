/*
 * Base for the app's dialogs: it applies the app dialog style by default and calls the subclass's
 * initView from onCreate, after the platform setup. Subclasses therefore build their content in
 * initView, and fields set on them before the first show are visible there.
 */
package com.ixdemex.shangtaojin.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.ixdemex.shangtaojin.R;

/**
 *
 * Dialog基类
 */

public abstract class BaseDialog extends Dialog {

    /**
     * Dialog基类
     *
     * @param context  环境
     */
    public BaseDialog(Context context) {
        super(context, R.style.STJDialogStyle);
    }

    /**
     * @param context  环境
     * @param themeResId 对话框主题
     */
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 初始化视图
     */
    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

}
