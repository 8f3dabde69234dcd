/*
 * Keeps at most one loading dialog in a static field for the whole app. Showing a new dialog first
 * dismisses any previous one, and dismissLoading nulls the field so no stale dialog stays
 * referenced.
 */
package com.ixdemex.shangtaojin.common.utils;

import android.app.Activity;

import com.ixdemex.shangtaojin.common.view.dialog.LoadingDialog;


public class LoadingDialogUtils {
    private static LoadingDialog loadingDialog;

    public static void dismissLoading() {
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = null;
    }

    public static void showLoading(Activity activity) {
        showLoadingWithMessage(activity, "加载中...");
    }

    public static void showLoadingWithMessage(Activity activity, String message) {
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = new LoadingDialog(activity);
        // A non-cancelable dialog ignores the back key, so only dismissLoading or a following show
        // call removes it.
        loadingDialog.setCancelable(false);
        DialogUtils.showDialog(activity, loadingDialog);
    }
}
