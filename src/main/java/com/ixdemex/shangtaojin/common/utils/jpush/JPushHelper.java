/*
 * Wraps static JPush SDK calls, so callers can initialise push with debug logging off, bind an
 * alias, and stop, resume or query push delivery.
 */
package com.ixdemex.shangtaojin.common.utils.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class JPushHelper {

    public static void init(Context context) {
        // Debug mode is set before init, so the SDK starts with debug logging already off.
        JPushInterface.setDebugMode(false);
        JPushInterface.init(context);
    }

    public static void setAlias(Context context, String alias){
        JPushInterface.setAlias(context, 0, alias);
    }

    public static void stopPush(Context context){
        JPushInterface.stopPush(context);
    }

    public static void resumePush(Context context){
        JPushInterface.resumePush(context);
    }

    public static boolean isPushStopped(Context context){
        return JPushInterface.isPushStopped(context);
    }
}
