/*
 * Wraps a caller's login callback so that a successful login also fetches the user details before
 * the caller hears back. On a successful login response it stores the token, requests the details
 * with that token, fills the shared UserInfo, sets the push alias and posts a LoginEvent, then
 * passes the details response on. A failed login response goes to the delegate unchanged, and
 * errors and cancellation of the login request are forwarded as they are.
 */
package com.ixdemex.shangtaojin.mine.login;

import com.ixdemex.shangtaojin.common.entity.DataResult;
import com.ixdemex.shangtaojin.common.utils.AppContext;
import com.ixdemex.shangtaojin.common.utils.eventbus.LoginEvent;
import com.ixdemex.shangtaojin.common.utils.jpush.JPushHelper;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.mine.api.MemberApi;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class LoginCallback extends ResultCallback<String> {

    /**
     * May be null; every call into it is guarded, so a null delegate only skips the forwarding.
     */
    private ResultCallback<String> delegate;

    public LoginCallback(ResultCallback<String> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onStart() {
        if (delegate != null) {
            delegate.onStart();
        }
    }

    @Override
    public void onSuccess(final String result) {
        if (ResponseParser.isSuccess(result)) {
            final JSONObject json = ResponseParser.parseJson(result);
            // optString yields an empty string when a key is absent, so a response without these
            // fields still goes ahead with empty values.
            final String token = json.optString("token");
            final String userKey = json.optString("userKey");
            // The token is saved at once, before the details arrive, while userKey is saved only
            // after the details call succeeds.
            UserInfo.getUserInfo().setToken(token);

            //登录成功后用 token 拉取用户信息
            new MemberApi().fetchUserDetails(token, new ResultCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (ResponseParser.isSuccess(result)) {
                        DataResult<UserInfo> userInfoResult = ResponseParser.parseResult(result, UserInfo.class);
                        UserInfo.getUserInfo().setUserInfo(userInfoResult.getData(), token);
                        UserInfo.getUserInfo().setUserKey(userKey);
                        JPushHelper.setAlias(AppContext.getContext(), userKey);
                    }

                    // The event is posted whether or not the details response succeeded, and its
                    // code comes from the details response, not the login one.
                    LoginEvent event = new LoginEvent();
                    event.code = ResponseParser.getCode(result);
                    event.result = result;
                    EventBus.getDefault().post(event);

                    if (delegate != null) {
                        // On this path the delegate receives the details response string rather
                        // than the original login response.
                        delegate.onSuccess(result);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (delegate != null) {
                        delegate.onError(ex, isOnCallback);
                    }
                }
            });
        } else {
            if (delegate != null) {
                delegate.onSuccess(result);
            }
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        if (delegate != null) {
            delegate.onError(ex, isOnCallback);
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        if (delegate != null) {
            delegate.onCancelled(cex);
        }
    }
}
