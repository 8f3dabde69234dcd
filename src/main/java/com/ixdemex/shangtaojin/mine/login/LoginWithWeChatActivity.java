/*
 * A WeChat sign-in screen that also links to phone login, customer service and the agreement
 * pages. The static isOpen flag is set in initView and cleared in finish and onDestroy, and start
 * launches nothing while it is true. Tapping the WeChat area, or opening with the isAutoLogin
 * extra, runs startWeChatAuth through ShareAuthHelper. onActivityResult forwards results to that
 * helper, and its onComplete map goes to MemberApi.loginWithWeChat. Separately, a LoginEvent with
 * code "0" runs SchemeRouter's pending intent or URL and closes the screen. Closing always clears
 * both pending values.
 */
package com.ixdemex.shangtaojin.mine.login;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;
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
import com.ixdemex.shangtaojin.common.utils.eventbus.LoginEvent;
import com.ixdemex.shangtaojin.common.utils.kefu.CustomerServiceHelper;
import com.ixdemex.shangtaojin.common.utils.umeng.ShareAuthHelper;
import com.ixdemex.shangtaojin.common.utils.umeng.UmengHelper;
import com.ixdemex.shangtaojin.mine.api.MemberApi;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginWithWeChatActivity extends BaseSwipeBackActivity {

    private View telLayout;
    private View kefuLayout;
    private TextView protocolTv;
    private TextView privateProtocolTv;
    private View wxLoginLayout;
    /**
     * Shared by all instances and read by start; true from initView until finish or onDestroy.
     */
    public static boolean isOpen;

    public static void start(Context context) {
        start(context, false);
    }

    /**
     * A null context returns without doing anything. FLAG_ACTIVITY_NEW_TASK lets callers pass a
     * non-Activity context such as the application.
     */
    public static void start(Context context, boolean isAutoLogin) {
        if (context == null) {
            return;
        }
        // While a screen is already open, calls to start are ignored, and so is the isAutoLogin
        // value they carry.
        if (!isOpen) {
            Intent intent = new Intent(context, LoginWithWeChatActivity.class)
                    .putExtra("isAutoLogin", isAutoLogin);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * On success this records a sign-in tagged "weixin" and closes the screen. Otherwise the server
     * message is shown and the screen stays open for another try.
     */
    private void loginWithWeChat(ArrayMap<String, String> weChatInfo) {
        LoadingDialogUtils.showLoading(getActivity());
        new MemberApi().loginWithWeChat(weChatInfo, new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(response)) {
                    // The sign-in is recorded with UmengHelper only on a success response, before
                    // the toast and finish.
                    UmengHelper.signIn("weixin");
                    showToast("登录成功");
                    finish();
                } else {
                    showMessageToast(response);
                }
            }

            @Override
            public void onError(Throwable cause, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                ToastUtils.showToast(ErrorMessages.describe(cause));
            }
        });
    }

    private void startWeChatAuth() {
        ShareAuthHelper.getInstance().authorizeWeixin(getActivity(), new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
                // The SDK's map is copied entry by entry into an ArrayMap because loginWithWeChat
                // takes that type.
                ArrayMap<String, String> mapCopy = new ArrayMap<>();
                mapCopy.putAll(map);
                loginWithWeChat(mapCopy);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
                // The throwable's own message is shown as is; nothing is retried.
                showToast(throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                showToast("登录取消");
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_activity;
    }

    @Override
    public void initView() {
        // Setting the flag here, rather than in start, means it becomes true only once the screen
        // is actually built.
        isOpen = true;
        telLayout = findViewById(R.id.tel_layout);
        kefuLayout = findViewById(R.id.kefu_layout);
        wxLoginLayout = findViewById(R.id.wx_login_layout);
        protocolTv = findViewById(R.id.protocol_tv);
        privateProtocolTv = findViewById(R.id.private_protocol_tv);
    }

    @Override
    public void initListeners() {
        // Paired with the unregister in onDestroy, so LoginEvents arrive only while this screen
        // exists.
        EventBus.getDefault().register(this);

        telLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginWithPhonePwdActivity.start(getActivity());
            }
        });
        kefuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceHelper.openCustomerService(getActivity());
            }
        });
        wxLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWeChatAuth();
            }
        });

        // HtmlUtils.toSpanned turns the font tag into a coloured span, so only the bracketed part
        // takes the darker colour.
        protocolTv.setText(HtmlUtils.toSpanned("登录即同意<font color='#2b2b2b'>《用户协议》</font>"));
        privateProtocolTv.setText(HtmlUtils.toSpanned("<font color='#2b2b2b'>《隐私协议》</font>"));
        protocolTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // With the extra set, WeChat auth starts as soon as listeners are attached, with no tap
        // needed.
        if (getIntent().getBooleanExtra("isAutoLogin", false)) {
            startWeChatAuth();
        }
    }

    @Override
    public void finish() {
        // The same cleanup runs again in onDestroy, so the flag and pending SchemeRouter values
        // are cleared even if the screen is destroyed without finish being called.
        isOpen = false;
        SchemeRouter.setPendingIntent(null);
        SchemeRouter.setPendingUrl(null);
        super.finish();
    }

    @Override
    public String getTitleText() {
        return "登录";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, ShareAuthHelper would not receive the WeChat result, and the
        // UMAuthListener above would not be told.
        ShareAuthHelper.getInstance().onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        isOpen = false;
        SchemeRouter.setPendingIntent(null);
        SchemeRouter.setPendingUrl(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // Only code "0" acts. SchemeRouter's pending intent is tried first, and the pending URL is
        // handled only when launchPendingIntent returns false.
        if ("0".equals(event.code)) {
            if (!SchemeRouter.launchPendingIntent(getActivity())) {
                SchemeRouter.handlePendingUrl(getActivity());
            }
            finish();
        }
    }
}
