/*
 * Reads the active connection from ConnectivityManager and reports what kind it is. Both public
 * checks go through getActiveNetwork and treat a missing or unconnected network as no network.
 */
package com.ixdemex.shangtaojin.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * "wifi", "mobile", another type's name in lower case, or "none" without a connection.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any type other than wifi is reported by its system name in lower case, so MOBILE gives
        // "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : String.valueOf(info.getTypeName()).toLowerCase();
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is unavailable, which both callers read as offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
