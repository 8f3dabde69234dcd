/*
 * Keeps the logged-in user's profile in one shared instance and copies each field into LoginPrefs
 * under a string key. Setters write both the field and the pref, and most getters read LoginPrefs,
 * so values survive the instance being dropped. setUserInfo is the login path: it clears
 * everything, installs the instance parsed from the server, copies its fields to prefs, then
 * writes the token. Login state is derived from the stored "uid" and "token".
 */
package com.ixdemex.shangtaojin.mine.entity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;

import com.ixdemex.shangtaojin.common.utils.LogUtils;
import com.ixdemex.shangtaojin.common.utils.LoginPrefs;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.view.dialog.TwoButtonDialog;
import com.ixdemex.shangtaojin.mine.login.LoginWithWeChatActivity;

/**
 * Keeps the class and its members from being removed or renamed by shrinking, since MemberApi gets
 * instances from ResponseParser.parse with UserInfo.class rather than the private constructor.
 */
@Keep
public class UserInfo {

    private String  userKey     ;//用户id
    private String  username    ; //用户名称
    private String  mobile      ; //手机号
    private String  headimgurl  ; //头像
    private String  nickname    ; //昵称
    private String  wechetname  ; //微信名
    private String  myInvite    ; //我的邀请码
    private String  otherInvite ; //邀请码
    private String  balance     ; //金币数量
    private String  openId      ; //微信openId
    private int     gender      ; //用户性别，0：女 1：男
    private String  token       ; //accessToken

    /**
     * Created lazily by getUserInfo and set to null by loginOut; after a reset the next call makes
     * an empty instance whose getters still read LoginPrefs.
     */
    private static UserInfo userInfo;

    private UserInfo() {}

    public static UserInfo getUserInfo(){
        if(userInfo==null){
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    public String getBalance() {
        return LoginPrefs.getString("balance", balance);
    }

    //获取性别
    public int getGender() {
        // Reads only the pref; the gender field is not consulted.
        return LoginPrefs.getInt("gender");
    }

    //获取性别字符串
    public String getGenderStr() {
        // A stored 0 gives "女"; any other value, such as 1 or 2, gives "男".
        return getGender() == 0 ? "女" : "男";
    }

    //获取头像
    public String getHeadimgurl() {
        return LoginPrefs.getString("headimgurl", headimgurl);
    }

    //获取手机号码
    public String getMobile() {
        return LoginPrefs.getString("mobile", mobile);
    }

    //获取自己的邀请码
    public String getMyInvite() {
        return LoginPrefs.getString("myInvite", myInvite);
    }

    public String getNickname() {
        return LoginPrefs.getString("nickname", nickname);
    }

    public String getOpenId() {
        return LoginPrefs.getString("openId", openId);
    }

    //获取他的邀请码
    public String getOtherInvite() {
        return LoginPrefs.getString("otherInvite", otherInvite);
    }

    //获取 token
    public String getToken() {
        // Passes "" as the second argument instead of the token field.
        return LoginPrefs.getString("token", "");
    }

    //获取 用户id
    public String getUserKey() {
        // The user key is stored under "uid", not "userKey".
        return LoginPrefs.getString("uid", userKey);
    }

    public String getUsername() {
        // Reads only the field, so a fresh instance after loginOut returns null even though
        // setUserInfoInSp saved "username" to prefs.
        return username;
    }

    public String getWechetname() {
        return LoginPrefs.getString("wechetname", wechetname);
    }

    public boolean isLogin() {
        // Both values must be non-empty; a stored token without a uid counts as logged out.
        return !TextUtils.isEmpty(getUserKey()) && (!TextUtils.isEmpty(getToken()));
    }

    public boolean isLoginWithDialog(final Context context) {
        boolean isLogin = isLogin();
        if (!isLogin) {
            // Only the "是" button has a listener, which opens LoginWithWeChatActivity; "否" gets
            // null.
            TwoButtonDialog.show(context, "您当前还没有登录，是否去登录？", "是", "否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginWithWeChatActivity.start(context);
                }
            }, null);
        }
        return isLogin;
    }

    public boolean isLoginWithDialog(final Intent intent, final Context context) {
        boolean isLogin = isLogin();
        if (!isLogin) {
            // No dialog here: the target intent is kept in SchemeRouter and the login screen opens
            // at once, while false is returned.
            SchemeRouter.setPendingIntent(intent);
            LoginWithWeChatActivity.start(context);
        }
        return isLogin;
    }


    /**
     * 退出账号，清除资料
     */
    public void loginOut() {
        // Drops the shared instance and clears all prefs; references already held to the old
        // instance keep their fields.
        userInfo = null;
        LoginPrefs.clear();
    }


    public void setBalance(String balance) {
        this.balance = balance;
        LoginPrefs.putString("balance", balance);
    }

    public void setGender(int gender) {
        this.gender = gender;
        LoginPrefs.putInt("gender", gender);
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
        LoginPrefs.putString("headimgurl", headimgurl);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
        LoginPrefs.putString("mobile", mobile);
    }

    public void setMyInvite(String myInvite) {
        this.myInvite = myInvite;
        LoginPrefs.putString("myInvite", myInvite);
    }


    public void setNickname(String nickname) {
        this.nickname = nickname;
        LoginPrefs.putString("nickname", nickname);
    }

    public void setOpenId(String openId) {
        this.openId = openId;
        LoginPrefs.putString("openId", openId);
    }

    public void setOtherInvite(String otherInvite) {
        this.otherInvite = otherInvite;
        LoginPrefs.putString("otherInvite", otherInvite);
    }

    public void setToken(String token) {
        this.token = token;
        LoginPrefs.putString("token", token);
    }


    //登录成功设置
    public void setUserInfo(UserInfo userInfo, String token) {
        // loginOut runs first so keys the new user lacks cannot survive from the previous one; it
        // nulls the static, which the next line refills.
        this.loginOut();
        UserInfo.userInfo = userInfo;
        setUserInfoInSp(userInfo);
        this.setToken(token);
    }

    //存储 userInfo
    public void setUserInfoInSp(UserInfo userInfo) {
        // this.token belongs to the instance setUserInfo was called on; setToken right after
        // overwrites this key with the passed token.
        LoginPrefs.putString("token", this.token);
        LoginPrefs.putString("uid", userInfo.userKey);
        LoginPrefs.putString("username", userInfo.username);
        LoginPrefs.putInt("gender", userInfo.gender);
        LoginPrefs.putString("mobile", userInfo.mobile);
        LoginPrefs.putString("headimgurl", userInfo.headimgurl);
        LoginPrefs.putString("nickname", userInfo.nickname);
        LoginPrefs.putString("myInvite", userInfo.myInvite);
        LoginPrefs.putString("otherInvite", userInfo.otherInvite);
        LoginPrefs.putString("balance", userInfo.balance);
        LoginPrefs.putString("openId", userInfo.openId);
        LoginPrefs.putString("wechetname", userInfo.wechetname);
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
        LoginPrefs.putString("uid", userKey);
    }

    public void setUsername(String username) {
        this.username = username;
        LoginPrefs.putString("username", username);
        LogUtils.log("json", "username = " + username);
    }

    public void setWechetname(String wechetname) {
        this.wechetname = wechetname;
        LoginPrefs.putString("wechetname", wechetname);
    }
}
