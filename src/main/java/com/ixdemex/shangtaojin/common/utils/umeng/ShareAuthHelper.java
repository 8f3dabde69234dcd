/*
 * A lazily created singleton that forwards WeChat sign-in to UMShareAPI and turns the returned
 * account map into a UMUserInfo that holds only the openid.
 */
package com.ixdemex.shangtaojin.common.utils.umeng;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * WeChat authorisation through Umeng.
 */
public class ShareAuthHelper {

    private static ShareAuthHelper instance;

    public static ShareAuthHelper getInstance() {
        if (instance == null) {
            instance = new ShareAuthHelper();
        }
        return instance;
    }

    /**
     * The result comes to listener; the map holds the account fields (openid, unionid, name...).
     */
    public void authorizeWeixin(Activity activity, UMAuthListener listener) {
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, listener);
    }

    /**
     * The hosting activity must pass its onActivityResult through here, because UMShareAPI
     * finishes the authorisation from that result.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    public UMUserInfo toUserInfo(Map<String, String> map) {
        // A map without openid gives a UMUserInfo whose openid is null.
        return new UMUserInfo(map.get("openid"));
    }
}
