/*
 * A plain holder that ShareManager fills from the backend JSON through ResponseParser.fromJson.
 * Only the image URL has a setter, for image-only shares, and an empty shareUrl makes ShareManager
 * send the image instead of a link.
 */
package com.ixdemex.shangtaojin.common.utils.umeng;

/**
 * Share content: the backend's share info, or just an image.
 */
public class ShareInfo {
    private String title;
    private String content;
    private String shareUrl;
    private String shareImgUrl;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    public void setShareImgUrl(String shareImgUrl) {
        this.shareImgUrl = shareImgUrl;
    }
}
