// Stand-in for Umeng share's UMShareAPI: no WeChat sign-in happens here, so an authorisation reports an error, unless a test has handed in an identity.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static Map<String, String> nextIdentity;
    // UMConfigure.init looks this field up to tell a share SDK it supports from an older one.
    private static boolean isZyb;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public static void authorizeNextForTest(Map<String, String> identity) {
        nextIdentity = identity;
    }

    /**
     * The library signs in through the platform's app; this stub does not.
     */
    public void getPlatformInfo(Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> identity = nextIdentity;
        nextIdentity = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (identity != null) {
                    listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(identity));
                } else {
                    listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("微信登录不可用"));
                }
            }
        });
    }

    /**
     * Empty here; the library passes the result on to the platform's sign-in flow.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
