/*
 * Sits between xUtils and a caller's ResultCallback, logging every outcome and forwarding it to
 * the delegate, which may be null. On success it checks the reply code first. Five listed codes
 * clear the stored login. If the reply also carries a loginUrl, a two-button dialog offers either
 * to open that URL through SchemeRouter or to go back to the first main tab.
 */
package com.ixdemex.shangtaojin.common.http;

import android.text.TextUtils;
import android.view.View;

import com.ixdemex.shangtaojin.MainTabActivity;
import com.ixdemex.shangtaojin.common.utils.AppContext;
import com.ixdemex.shangtaojin.common.utils.LogUtils;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.view.dialog.TwoButtonDialog;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Callback wrapper that layers login expiration handling over the underlying
 * {@link ResultCallback}. It intercepts response codes, informs the user when
 * authentication fails, and routes to the login flow when needed.
 */
public class LoginAwareCallback extends ResultCallback<String> {

    public ResultCallback delegate;

    public LoginAwareCallback(ResultCallback delegate) {
        this.delegate = delegate;
    }
    @Override
    public void onFinished() {
        if (delegate != null) {
            delegate.onFinished();
        }
    }
    @Override
    public void onSuccess(String result) {
        LogUtils.log("json", "请求地址返回 = " + result);

        // ResponseParser reads the same string twice: once for the object that holds loginUrl and
        // once for the code.
        JSONObject jsonObject = ResponseParser.parseObject(result);
        String code = ResponseParser.getCode(result);
        final String loginPath = jsonObject.optString("loginUrl");
        if ("10020".equals(code) || "10021".equals(code) || "10002".equals(code) || "10019".equals(code) || "10017".equals(code)) {
            UserInfo.getUserInfo().loginOut();

            // Without a loginUrl the user is logged out and no dialog is shown.
            if (!TextUtils.isEmpty(loginPath)) {
                TwoButtonDialog.show(AppContext.getTopActivity(), ResponseParser.getMessage(result), "重新登录", "返回首页", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SchemeRouter.handleUrl(AppContext.getContext(), loginPath);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainTabActivity.start(AppContext.getContext(), 0);
                    }
                });
            }
        }
        // The delegate always gets the raw result afterwards, even when a login code caused the
        // logout, so callers see those replies as ordinary successes.
        if (delegate != null) {
            delegate.onSuccess(result);
        }
    }
    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LogUtils.log("json", "请求地址返回 = " + ErrorMessages.describe(ex));
        if (delegate != null) {
            // Forwarding to delegate.onError runs its default onFailure unless the delegate
            // overrides onError.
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
