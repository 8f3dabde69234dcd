/*
 * Wraps the member account endpoints: each method builds an ArrayMap of form fields and hands it
 * with a relative path to HttpClient, and the raw response string goes back to the caller's
 * ResultCallback. The methods share state through the UserInfo singleton: refreshUserDetails reads
 * the saved token from it, while fetchUserDetails and loadBalance write server data into it before
 * passing the response on. The three login methods all post to "member/login" and differ only in
 * the "action" field.
 */
package com.ixdemex.shangtaojin.mine.api;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.ixdemex.shangtaojin.common.entity.DataResult;
import com.ixdemex.shangtaojin.common.http.HttpClient;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.http.UrlBuilder;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.login.LoginCallback;

import org.json.JSONObject;

public class MemberApi {

    //重置密码
    public void retrievePassword(final String verifyCode, final String passwd
            , final ResultCallback<String> callback) {
        // Unlike resetPassword, no mobile is sent and "encrypt" is set to "true".
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("verifyCode", verifyCode);
        params.put("passwd", passwd);
        params.put("encrypt", "true");
        HttpClient.postWithParams(params, "member/retriepasswd", callback);
    }

    //绑定手机
    public void bindPhone(final String mobile, final String verifyCode
            , final ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("mobile", mobile);
        params.put("verifyCode", verifyCode);
        HttpClient.postWithParams(params, "member/bindphone", callback);
    }

    //任务各状态红点数量
    public void loadRedDotCounts(final ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // The map stays empty, so the request carries no fields of its own.
        HttpClient.postWithParams(params, "work/reddrop", callback);
    }

    //接受邀请
    public void acceptInvite(final String inviteCode, final ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("inviteCode", inviteCode);
        HttpClient.postWithParams(params, "member/acceptinvite", callback);
    }

    //用保存的 accesstoken 更新用户信息
    public void refreshUserDetails(final ResultCallback<String> callback) {
        // getToken reads the "token" key from LoginPrefs, not the in-memory field.
        String accessToken = UserInfo.getUserInfo().getToken();
        if (TextUtils.isEmpty(accessToken)) {
            if (callback != null) {
                // With no stored token no request is made; a non-null callback gets onError with a
                // NullPointerException and true as its flag.
                callback.onError(new NullPointerException("空指针"), true);
            }
            return;
        }
        fetchUserDetails(accessToken, callback);
    }

    //账号密码登录
    public void loginWithAccount(final String username, final String passwd
            , final ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("username", username);
        params.put("passwd", passwd);
        params.put("action", "account");
        params.put("encrypt", "true");
        // The caller's callback is wrapped in LoginCallback before HttpClient sees it, as in the
        // other two login methods.
        HttpClient.postWithParams(params, "member/login", new LoginCallback(callback));
    }

    //手机登录
    public void loginWithMobile(final String mobile, final String verifyCode
            , final ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("mobile", mobile);
        params.put("verifyCode", verifyCode);
        params.put("action", "mobile");
        params.put("encrypt", "true");
        HttpClient.postWithParams(params, "member/login", new LoginCallback(callback));
    }

    //手机重置密码
    public void resetPassword(final String mobile, final String passwd, final String verifyCode
            , final ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("mobile", mobile);
        params.put("verifyCode", verifyCode);
        params.put("passwd", passwd);
        HttpClient.postWithParams(params, "member/findpassword", callback);
    }

    //微信登录
    public void loginWithWeChat(final ArrayMap<String, String> params, final ResultCallback<String> callback) {
        // These puts change the caller's own map and overwrite any "action" or "encrypt" it
        // already held.
        params.put("action", "wechatOauth");
        params.put("encrypt", "true");
        HttpClient.postWithParams(params, "member/login", new LoginCallback(callback));
    }

    //用 accessToken 获取用户信息并保存
    public void fetchUserDetails(final String accessToken, final ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("accessToken", accessToken);
        // Sent as a GET, with the token passed in rather than read from UserInfo.
        HttpClient.getWithParams(params, "member/details",
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // Only a response that ResponseParser accepts is parsed and saved through
                        // setUserInfo, which replaces the singleton; the raw response is forwarded
                        // either way, so callers must check success themselves.
                        if (ResponseParser.isSuccess(response)) {
                            DataResult<UserInfo> dataResult = ResponseParser.parse(response, UserInfo.class);
                            UserInfo.getUserInfo().setUserInfo(dataResult.getData(), accessToken);
                        }
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onError(Throwable err, boolean isOnCallback) {
                        // Errors go to the caller unchanged, with their flag.
                        if (callback != null) {
                            callback.onError(err, isOnCallback);
                        }
                    }
                }
        );
    }

    //绑定微信
    public void bindWeChat(final ArrayMap<String, String> params, final ResultCallback<String> callback) {
        // The caller's map is posted as given, with no keys added.
        HttpClient.postWithParams(params, "member/bindwx", callback);
    }

    //修改个人信息，只提交非空的字段
    public void updateProfile(final String headimgurl, final String nickname, final String gender
            , final ResultCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(headimgurl)) {
            params.put("headimgurl", headimgurl);
        }
        if (!TextUtils.isEmpty(nickname)) {
            params.put("nickname", nickname);
        }
        if (!TextUtils.isEmpty(gender)) {
            params.put("gender", gender);
        }
        // When all three are empty, for example updateProfile("", null, "", cb), nothing is sent
        // and cb is never called.
        if (params.isEmpty()) {
            return;
        }
        HttpClient.postWithParams(params, "member/renewal", callback);
    }

    //获取金币和邀请码
    public void loadBalance(final ResultCallback<String> callback) {
        HttpClient.getWithParams(new ArrayMap<String, String>(), "member/certaindetails",
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        if (ResponseParser.isSuccess(response)) {
                            // optString gives "" for a missing key, so a response without
                            // "balance" stores "" in UserInfo and LoginPrefs.
                            JSONObject object = ResponseParser.parseObject(response);
                            UserInfo.getUserInfo().setBalance(object.optString("balance"));
                            UserInfo.getUserInfo().setOtherInvite(object.optString("otherInviteCode"));
                        }
                        if (callback != null) {
                            callback.onSuccess(response);
                        }

                    }

                    @Override
                    public void onError(Throwable err, boolean isOnCallback) {
                        if (callback != null) {
                            callback.onError(err, isOnCallback);
                        }
                    }
                }
        );
    }

    //获取随机验证图
    public void getRandomImage(final ResultCallback<String> callback) {
        // A full address is passed through UrlBuilder.server and fetched with a plain get and no
        // parameters, and the callback gets the response directly.
        HttpClient.get(UrlBuilder.server("http://u.api.app-host.example/apiget/randomimg.html"), callback);

    }

}
