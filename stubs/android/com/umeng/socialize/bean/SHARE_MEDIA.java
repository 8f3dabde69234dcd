// Stand-in for Umeng share's SHARE_MEDIA: the platforms the callers name.
package com.umeng.socialize.bean;

/**
 * Only WEIXIN is here, while Umeng's SHARE_MEDIA lists many more platforms.
 */
public enum SHARE_MEDIA {
    WEIXIN
}
