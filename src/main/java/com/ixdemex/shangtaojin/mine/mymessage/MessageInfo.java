/*
 * Read-only message record holding a title, content, a jump url and a time. It has no setters, so
 * its fields are filled from outside, and @Keep stops code shrinking from renaming or removing
 * them.
 */
package com.ixdemex.shangtaojin.mine.mymessage;

import android.support.annotation.Keep;

/**
 * 消息，time 为毫秒时间戳
 */
@Keep
public class MessageInfo {
    private long time;
    private String title;
    private String content;
    private String jumpUrl;

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
