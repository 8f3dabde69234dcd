/*
 * Static calls into MobclickAgent using the application context. On sign-in, the profile id is the
 * current user's key from UserInfo.
 */
package com.ixdemex.shangtaojin.common.utils.umeng;

import com.ixdemex.shangtaojin.common.utils.AppContext;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * Umeng analytics: click events and the signed-in account.
 */
public class UmengHelper {

    public static void logEvent(String eventId) {
        MobclickAgent.onEvent(AppContext.getContext(), eventId);
    }

    public static void signIn(String provider) {
        // provider names where the account came from; UserInfo must already hold the signed-in
        // user.
        MobclickAgent.onProfileSignIn(provider, UserInfo.getUserInfo().getUserKey());
    }

    public static void signOut() {
        MobclickAgent.onProfileSignOff();
    }
}
