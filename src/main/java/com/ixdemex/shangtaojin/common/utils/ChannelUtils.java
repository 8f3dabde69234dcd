/*
 * Resolves the distribution channel and the invite code, each from its own manifest meta-data key
 * read through DeviceUtils. When that key is absent or empty, it falls back to a static field and
 * logs the fallback.
 */
package com.ixdemex.shangtaojin.common.utils;

import android.content.Context;
import android.text.TextUtils;

public class ChannelUtils {
    private static String channel = "";
    private static String inviteCode = "";

    /**
     * Manifest meta-data STJ_CHANNEL wins. When it is missing or empty, the static channel value
     * is returned.
     */
    public static String getChannel(Context context) {
        String metaChannel = DeviceUtils.getMetaData(context,"STJ_CHANNEL");
        if(!TextUtils.isEmpty(metaChannel)){
            return metaChannel;
        }else{
            LogUtils.log("json","stj_channel = "+channel);
            return channel;
        }

    }
    /**
     * Same lookup order for STJ_INVITE_CODE, with inviteCode as the fallback.
     */
    public static String getInviteCode(Context context) {
        String metaInviteCode = DeviceUtils.getMetaData(context,"STJ_INVITE_CODE");
        if(!TextUtils.isEmpty(metaInviteCode)){
            return metaInviteCode;
        }else{
            LogUtils.log("json","stj_channel = "+inviteCode);
            return inviteCode;
        }

    }
}
