/*
 * Builds request URLs. The stj.server system property can move either fixed base to another server
 * while keeping its path. joinPath joins by plain concatenation, so bases end with a slash and
 * paths should not start with one. appendUserParams adds the user's key and invite code to page
 * URLs that have no uid.
 */
package com.ixdemex.shangtaojin.common.http;

import android.net.Uri;
import android.text.TextUtils;

import com.ixdemex.shangtaojin.mine.entity.UserInfo;

/**
 * Helpers that assemble API URLs and embed authentication data.
 */


public class UrlBuilder {

    /**
     * Builds the full API url for the given relative path.
     *
     * @param path relative API path
     * @return full url
     */
    public static String buildApiUrl(String path) {
        return joinPath(server("https://api.mall-service.example/"), path);
    }

    /** With the system property stj.server set (e.g. http://127.0.0.1:8123), the url keeps its path on that server. */
    public static String server(String url) {
        String server = System.getProperty("stj.server");
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        int slash = url.indexOf('/', url.indexOf("://") + 3);
        return server + (slash < 0 ? "" : url.substring(slash));
    }

    public static String joinPath(String base, String path) {
        return base + path;
    }

    public static String appendUserParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        if (!url.contains("://")) {
            url = joinPath(server("https://h5.mall-service.example/"), url);
        }

        boolean containsUid = false;

        try {
            containsUid = !TextUtils.isEmpty(Uri.parse(url).
                    getQueryParameter("uid"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If uid is already present, the URL is returned unchanged and no mid is added. Otherwise
        // "page?a=1" becomes the h5 base plus "page?a=1&uid=" plus the user key, then "&mid=" plus
        // the invite code.
        if (!containsUid) {
            // 追加用户ID和邀请码
            if (!url.contains("?")) {
                url += "?";
            } else {
                url += "&";
            }

            url += "uid=" + UserInfo.getUserInfo().getUserKey();
            url += "&mid=" + UserInfo.getUserInfo().getMyInvite();
        }
        return url;
    }
}
