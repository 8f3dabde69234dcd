// Stand-in for the Xianwan ad SDK's XWUtils: no ad wall; calls are only logged.
package com.xianwan.sdklibrary.util;

import android.content.Context;
import android.util.Log;

public class XWUtils {
    private static XWUtils instance;
    private String userId;

    public static XWUtils getInstance(Context context) {
        if (instance == null) {
            instance = new XWUtils();
        }
        return instance;
    }

    public void setMode(int mode) {
    }

    public void init(String appId, String appSecret, String userId) {
        this.userId = userId;
    }

    public void jumpToAd() {
        Log.i("XWUtils", "no Xianwan ad wall for user " + userId);
    }
}
