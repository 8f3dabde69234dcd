/*
 * Offers a logging entry point gated by a static debugEnabled flag that starts true.
 */
package com.ixdemex.shangtaojin.common.utils;


public class LogUtils {
    private static boolean debugEnabled = true;

    public static void log(String tag, String content) {
        if (debugEnabled) {
        }
    }

}
