/*
 * Opens the customer-service screen by delegating to KeFuActivity.start with the caller's context.
 */
package com.ixdemex.shangtaojin.common.utils.kefu;

import android.content.Context;

import com.ixdemex.shangtaojin.mine.kefu.KeFuActivity;

public class CustomerServiceHelper {

    public static void init(Context context) {
    }


    public static void openCustomerService(Context context) {
        KeFuActivity.start(context);
    }

}
