/*
 * Shows a short toast on the application context, skipping null or empty text and printing any
 * failure instead of throwing.
 */
package com.ixdemex.shangtaojin.common.utils;

import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(String msg){
        try {
            if(TextUtils.isEmpty(msg)){
                return;
            }
            Toast.makeText(AppContext.getContext(),msg,Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
