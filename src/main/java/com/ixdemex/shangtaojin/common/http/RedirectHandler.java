/*
 * Follows a redirect by reusing the original request's parameter object, headers and body
 * included. It points that object at the Location header when one is present and limits retries to
 * three.
 */
package com.ixdemex.shangtaojin.common.http;

import android.text.TextUtils;

import org.xutils.http.RequestParams;

public class RedirectHandler implements org.xutils.http.app.RedirectHandler {
    @Override
    public RequestParams getRedirectParams(org.xutils.http.request.UriRequest response) {
        RequestParams request = response.getParams();
        String location = response.getResponseHeader("Location");
        if (!TextUtils.isEmpty(location)) {
            request.setUri(location);
        }
        request.setMaxRetryCount(3);
        return request;
    }
}
