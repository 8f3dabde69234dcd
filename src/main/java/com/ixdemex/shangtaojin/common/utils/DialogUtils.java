/*
 * Tracks the last dialog shown through showDialog in a static field and dismisses it before a new
 * one is shown. The show runs on the activity's UI thread, and errors are printed, not thrown.
 */
package com.ixdemex.shangtaojin.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class DialogUtils {
    private static Dialog dialog;
    public static void  dismissDialog(Dialog toDismiss){
        try {
            if(toDismiss!=null && toDismiss.isShowing()){
                toDismiss.dismiss();
                // Clears the tracked dialog whenever any showing dialog is dismissed here, even
                // one that is not the tracked one.
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showDialog(Context context, final Dialog newDialog){
        try {
            dismissDialog(dialog);
            if (context!=null && context instanceof Activity && !((Activity)context).isFinishing()&&newDialog != null && !newDialog.isShowing()) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses again on the UI thread, because the earlier dismissal ran on
                        // the caller's thread before this post.
                        DialogUtils.dismissDialog(dialog);
                        newDialog.show();
                        dialog = newDialog;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
