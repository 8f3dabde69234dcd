/*
 * Holds the openid that ShareAuthHelper.toUserInfo takes from the authorisation map; it cannot be
 * changed after construction.
 */
package com.ixdemex.shangtaojin.common.utils.umeng;

/**
 * The WeChat account that an authorisation returned.
 */
public class UMUserInfo {
    private String openid;

    public UMUserInfo(String openid) {
        this.openid = openid;
    }

    public String getOpenid() {
        return openid;
    }
}
