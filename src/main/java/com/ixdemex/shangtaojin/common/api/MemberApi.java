/*
 * Sends two member requests through HttpClient. uploadBasicInfo takes a copy of the shared device
 * headers from RequestHeaders, posts that copy as the request parameters and ignores the reply.
 * checkUpdate sends fixed version values and turns either the parsed reply or a network error into
 * an UpdateInfo. It always hands that object to the caller's callback instead of reporting an
 * error.
 */
package com.ixdemex.shangtaojin.common.api;

import android.support.v4.util.ArrayMap;

import com.ixdemex.shangtaojin.common.http.ErrorMessages;
import com.ixdemex.shangtaojin.common.http.HttpClient;
import com.ixdemex.shangtaojin.common.http.RequestHeaders;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.update.UpdateInfo;
import com.ixdemex.shangtaojin.common.utils.update.UpdateManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * Member-related HTTP endpoints: basic info upload and update check.
 */
public class MemberApi {

    /**
     * Uploads basic device information for the current member.
     */
    public void uploadBasicInfo() {
        RequestHeaders.fetchHeaders(new RequestHeaders.HeaderCallback() {
            @Override
            public void onHeadersReady(Map<String, String> headers) {
                // The header copy is also used as the body parameters, so every collected device
                // field is posted. A null callback is allowed because LoginAwareCallback checks
                // its delegate before forwarding.
                HttpClient.postWithParams(headers, "member/basic", null);
            }
        });
    }

    /**
     * Checks for application update.
     *
     * @param callback callback invoked with update info
     */
    public void checkUpdate(final UpdateManager.UpdateCallback callback)
    {
        ArrayMap<String, String> params = new ArrayMap<>(); // 传参
        // These fixed values match the versionName and versionCode headers that RequestHeaders
        // sets.
        params.put("vercode", "1");
        params.put("vername", "1.01");
        HttpClient.getWithParams(params, "member/update", new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UpdateInfo info = new UpdateInfo();
                if (ResponseParser.isSuccess(result)) {
                    JSONObject vo = ResponseParser.parseObject(result);
                    info.setContent(vo.optString("content"));
                    info.setNewUrl(vo.optString("newurl"));
                    info.setSize(vo.optString("size"));
                    info.setPackName(vo.optString("packname"));
                    info.setRemind(vo.optInt("remind"));
                    info.setUpdateStatus(vo.optInt("upgrade_status"));
                    info.setVersionName(vo.optString("vername"));
                    info.setFilemd5(vo.optString("filemd5"));
                } else {
                    // Status -1 marks a failed check in both failure paths, so the receiver can
                    // tell a failure from a real server status without an error callback. A
                    // cancelled request reaches no callback at all, since onCancelled keeps the
                    // no-op default.
                    info.setUpdateStatus(-1);
                    info.setErrorMessage(ResponseParser.getErrorMessage(result));
                }
                if (callback != null) {
                    callback.onUpdateInfo(info);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                UpdateInfo info = new UpdateInfo();
                info.setUpdateStatus(-1);
                info.setErrorMessage(ErrorMessages.describe(ex));
                if (callback != null) {
                    callback.onUpdateInfo(info);
                }
            }
        });
    }

}
