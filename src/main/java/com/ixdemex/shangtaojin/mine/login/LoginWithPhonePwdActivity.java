/*
 * Signs a user in either with phone number and password or through WeChat authorization, and links
 * to password recovery, the user and privacy agreements and customer service. The phone path
 * validates input in phoneLogin and calls MemberApi.loginWithAccount. The WeChat path runs
 * wechatLogin, which shows a loading dialog, asks ShareAuthHelper for WeChat authorization and
 * passes the returned fields to thirdPartyLogin, which calls MemberApi.loginWithWeChat. On
 * success, both paths call UmengHelper.signIn with their channel label and then close the screen.
 */
package com.ixdemex.shangtaojin.mine.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ErrorMessages;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.http.UrlBuilder;
import com.ixdemex.shangtaojin.common.utils.HtmlUtils;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.ToastUtils;
import com.ixdemex.shangtaojin.common.utils.kefu.CustomerServiceHelper;
import com.ixdemex.shangtaojin.common.utils.umeng.ShareAuthHelper;
import com.ixdemex.shangtaojin.common.utils.umeng.UmengHelper;
import com.ixdemex.shangtaojin.common.view.ClearButtonTextWatcher;
import com.ixdemex.shangtaojin.common.view.ViewHelper;
import com.ixdemex.shangtaojin.mine.api.MemberApi;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机密码登录
 */
public class LoginWithPhonePwdActivity extends BaseSwipeBackActivity {

    private ImageView eyeIv;
    private ImageView clearTelIv;
    private ImageView clearPwdIv;
    private EditText telEdt;
    private EditText pwdEdt;
    private TextView protocolTv;
    private TextView privateProtocolTv;
    private TextView loginTv;
    private TextView findPwdTv;
    /**
     * Tappable rows for WeChat login and customer service; their click listeners are set in
     * initListeners.
     */
    private View wechatLayout;
    private View kefuLayout;
    private View topLayout;
    /**
     * Rounded containers around the two inputs, whose backgrounds switch between yellow and grey
     * as focus changes.
     */
    private View inputTelLayout;
    private View inputPwdLayout;

    public static void start(Context context) {
        Intent i = new Intent(context, LoginWithPhonePwdActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_with_phone_pwd_activity;
    }

    @Override
    public void initView() {
        inputTelLayout = findViewById(R.id.input_tel_layout);
        inputPwdLayout = findViewById(R.id.input_pwd_layout);
        telEdt = findViewById(R.id.input_telephone_edt);
        pwdEdt = findViewById(R.id.input_pwd_edt);
        loginTv = findViewById(R.id.login_tv);
        clearTelIv = findViewById(R.id.clear_tel_iv);
        clearPwdIv = findViewById(R.id.clear_pwd_iv);
        eyeIv = findViewById(R.id.eye_iv);
        topLayout = findViewById(R.id.top_layout);
        findPwdTv = findViewById(R.id.find_pwd_tv);
        protocolTv = findViewById(R.id.protocol_tv);
        privateProtocolTv = findViewById(R.id.private_protocol_tv);
        kefuLayout = findViewById(R.id.kefu_layout);
        wechatLayout = findViewById(R.id.wechat_layout);
    }

    @Override
    public void initListeners() {
        telEdt.addTextChangedListener(new ClearButtonTextWatcher(clearTelIv));
        pwdEdt.addTextChangedListener(new ClearButtonTextWatcher(clearPwdIv));

        // Only the bracketed titles are tinted through the font tags; each whole label is the tap
        // target set further down.
        protocolTv.setText(HtmlUtils.toSpanned("登录即同意<font color='#2b2b2b'>《用户协议》</font>"));
        privateProtocolTv.setText(HtmlUtils.toSpanned("<font color='#2b2b2b'>《隐私协议》</font>"));

        telEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                // The clear icon shows only while the field both has focus and holds text. For
                // example, focusing an empty field keeps it hidden, and leaving a filled field
                // hides it.
                clearTelIv.setVisibility(hasFocus && editText.getText().length() > 0 ?
                        View.VISIBLE : View.GONE);
                // A focused input gets the yellow rounded background and an unfocused one the grey
                // background, which highlights the active field.
                inputTelLayout.setBackgroundResource(hasFocus ? R.drawable.login_yellow_c_25_bg :
                        R.drawable.login_grey_c_25_bg);
            }
        });

        pwdEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                clearPwdIv.setVisibility(hasFocus && editText.getText().length() > 0 ?
                        View.VISIBLE : View.GONE);
                inputPwdLayout.setBackgroundResource(hasFocus ? R.drawable.login_yellow_c_25_bg :
                        R.drawable.login_grey_c_25_bg);
            }
        });

        findPwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPasswordActivity.start(getActivity());
            }
        });

        clearTelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text is what clears the field; the password clear icon below works
                // the same way on its own field.
                telEdt.setText("");
            }
        });

        clearPwdIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdEdt.setText("");
            }
        });

        eyeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both eye icons, open then closed, are passed to ViewHelper.togglePasswordVisible
                // together with the password field.
                ViewHelper.togglePasswordVisible(pwdEdt, eyeIv, R.mipmap.login_eye_open,
                        R.mipmap.login_eye_close);
            }
        });

        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneLogin();
            }
        });

        protocolTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreement pages are opened by building a URL from a relative path with
                // UrlBuilder.appendUserParams and handing it to SchemeRouter.
                SchemeRouter.handleUrl(getActivity(),
                        UrlBuilder.appendUserParams("protocol/user_protocol.html"));
            }
        });

        privateProtocolTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemeRouter.handleUrl(getActivity(),
                        UrlBuilder.appendUserParams("protocol/private_protocol.html"));
            }
        });

        kefuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceHelper.openCustomerService(getActivity());
            }
        });

        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatLogin();
            }
        });
    }

    @Override
    public String getTitleText() {
        return "登录";
    }

    /**
     * 第三方登录
     */
    private void thirdPartyLogin(ArrayMap<String, String> map) {
        // No loading dialog is shown here; the one opened in wechatLogin is still up, and these
        // callbacks dismiss it.
        new MemberApi().loginWithWeChat(map, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(data)) {
                    UmengHelper.signIn("weixin");
                    showToast("登录成功");
                    finish();
                } else {
                    // A server-side rejection keeps the screen open and passes the raw response to
                    // showMessageToast.
                    showMessageToast(data);
                }
            }

            @Override
            public void onFailure(Throwable e, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                ToastUtils.showToast(ErrorMessages.describe(e));
            }
        });
    }

    /**
     * 微信登录
     */
    private void wechatLogin() {
        LoadingDialogUtils.showLoading(getActivity());
        // The loading dialog covers both the WeChat authorization and the server login that
        // follows. It is dismissed here on error or cancel, but on completion only after
        // thirdPartyLogin's request finishes.
        ShareAuthHelper.getInstance().authorizeWeixin(getActivity(), new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
                // The authorization result is copied into an ArrayMap because thirdPartyLogin
                // takes that type.
                ArrayMap<String, String> args = new ArrayMap<>();
                args.putAll(map);
                thirdPartyLogin(args);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
                LoadingDialogUtils.dismissLoading();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                LoadingDialogUtils.dismissLoading();
            }
        });
    }

    /**
     * 手机号登录
     */
    private void phoneLogin() {
        String tel = telEdt.getText().toString();
        String pwd = pwdEdt.getText().toString();

        Map<String,String> json = new HashMap<>();
        json.put("uuid","123");
        json.put("uuid","456");

        Log.i("jsonxxx",json.toString());


        // Unlike the reset screen, only emptiness and a leading 1 are checked here, with no length
        // rule, so 1234 passes on to the password checks.
        if (TextUtils.isEmpty(tel) || !tel.startsWith("1")) {
            ToastUtils.showToast("请输入正确的手机号码");
            return;
        }
        // The password must be non-empty and at least 6 characters long; for example, a
        // 5-character password stops here with a toast and no request.
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast("请输入登录密码");
            return;
        } else {
            if (pwd.length() < 6) {
                ToastUtils.showToast("登录密码长度不的少于6位");
                return;
            }

        }

        LoadingDialogUtils.showLoading(getActivity());
        // The loading dialog shown just before this call is dismissed first in both callbacks,
        // before any toast appears.
        new MemberApi().loginWithAccount(tel, pwd, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(data)) {
                    // The channel label phone sets this sign-in apart from the weixin one passed
                    // in thirdPartyLogin.
                    UmengHelper.signIn("phone");
                    showToast("登录成功");
                    finish();
                } else {
                    showMessageToast(data);
                }
            }

            @Override
            public void onFailure(Throwable e, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                // Failures are turned into text by ErrorMessages.describe and shown through
                // showMessageToast, whereas the WeChat path uses ToastUtils for the same case.
                showMessageToast(ErrorMessages.describe(e));
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
