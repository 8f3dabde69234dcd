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
        String muchannel = DeviceUtils.getMetaData(context,"STJ_CHANNEL");
        if(!TextUtils.isEmpty(muchannel)){
            return muchannel;
        }else{
            LogUtils.log("json","stj_channel = "+channel);
            return channel;
        }

    }
    /**
     * Same lookup order for STJ_INVITE_CODE, with inviteCode as the fallback.
     */
    public static String getInviteCode(Context context) {
        String mchannel = DeviceUtils.getMetaData(context,"STJ_INVITE_CODE");
        if(!TextUtils.isEmpty(mchannel)){
            return mchannel;
        }else{
            LogUtils.log("json","stj_channel = "+inviteCode);
            return inviteCode;
        }

    }
}
