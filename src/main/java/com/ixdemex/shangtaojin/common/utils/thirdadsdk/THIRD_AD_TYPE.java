/*
 * String keys that openAd compares against to choose which ad SDK to open.
 */
package com.ixdemex.shangtaojin.common.utils.thirdadsdk;

import android.support.annotation.Keep;

/**
 * 第三方广告类型
 */
@Keep
public class THIRD_AD_TYPE {

    public static final String XIAN_WAN = "xianwan";

    // 有米
    public static final String YOU_MI = "youmi";

}
