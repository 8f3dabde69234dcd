/*
 * A phone-number sign-in screen that hands off code entry to another screen and waits for the
 * result on EventBus. Tapping the code button checks the typed number and opens
 * SendVerifyCodeActivity with scene "login". That screen posts a VerifyCodeEvent, which
 * onMessageEvent receives on the main thread and passes to loginWithVerifyCode. The event can only
 * arrive between the EventBus register in onCreate and the unregister in onDestroy. A success
 * response closes this screen, and every response or error is shown as a toast.
 */
package com.ixdemex.shangtaojin.mine.login;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ErrorMessages;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.http.UrlBuilder;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.ToastUtils;
import com.ixdemex.shangtaojin.common.utils.eventbus.VerifyCodeEvent;
import com.ixdemex.shangtaojin.common.view.ClearButtonTextWatcher;
import com.ixdemex.shangtaojin.mine.api.MemberApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;

public class LoginWithVerifyCodeActivity extends BaseSwipeBackActivity {

    private TextView loginWithTelPwdTv;
    private EditText telephoneEdt;
    private TextView getVerifyCodeTv;
    private ImageView clearTelIv;
    private TextView protocolTv;

    private View middleLayout;
    /**
     * Set on the first focus of the phone field so the slide-up runs at most once per activity
     * instance; nothing clears it.
     */
    private boolean hasAnimated;

    /**
     * Moves the view from 0 to -DensityUtil.dip2px(50) on the Y axis over 300 ms. Nothing here moves it back
     * down.
     */
    private void slideUpView(View view) {
        // translationY is an offset from the laid-out position, so the layout ends 50 dp
        // (converted to pixels by DensityUtil) above where the layout placed it.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(view,
                "translationY",
                new float[]{0, -DensityUtil.dip2px(50)});
        translateAnimator.setDuration(300);
        translateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimator.start();
    }

    /**
     * The loading dialog shown here is dismissed in both callbacks, so neither a server reply nor
     * a network failure leaves it on screen.
     */
    private void loginWithVerifyCode(String phoneNum, String verifyCode, String scene) {
        LoadingDialogUtils.showLoading(getActivity());
        new MemberApi().loginWithMobile(phoneNum, verifyCode, new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialogUtils.dismissLoading();
                // The server message is shown whether or not the response counts as success; only
                // a success response closes the screen.
                ToastUtils.showToast(ResponseParser.getMessage(response));
                if (ResponseParser.isSuccess(response)) {
                    finish();
                }
            }

            @Override
            public void onError(Throwable cause, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                ToastUtils.showToast(ErrorMessages.describe(cause));
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_with_verify_code_activity;
    }

    @Override
    public void initView() {
        getVerifyCodeTv = findViewById(R.id.get_vefity_code_tv);
        telephoneEdt = findViewById(R.id.input_telephone_edt);
        loginWithTelPwdTv = findViewById(R.id.login_with_tel_pwd_tv);
        clearTelIv = findViewById(R.id.clear_tel_iv);
        middleLayout = findViewById(R.id.middle_layout);
        protocolTv = findViewById(R.id.protocol_tv);

        telephoneEdt.addTextChangedListener(new ClearButtonTextWatcher(clearTelIv));
        telephoneEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText et = (EditText) v;
                // The clear icon shows only while the field has focus and holds text; losing focus
                // always hides it, and ClearButtonTextWatcher updates it as text changes.
                clearTelIv.setVisibility(hasFocus && et.getText().length() > 0 ? View.VISIBLE : View.GONE);
                // Slide the form up only the first time the phone field gets focus
                if (hasFocus && !hasAnimated) {
                    hasAnimated = true;
                    slideUpView(middleLayout);
                }
            }
        });
        clearTelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                telephoneEdt.setText("");
            }
        });
        loginWithTelPwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginWithPhonePwdActivity.start(getActivity());
                // Finishing after opening the password screen keeps this screen off the back
                // stack, so the two screens replace each other rather than piling up.
                finish();
            }
        });
        getVerifyCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty text first, then the leading digit. For example
                // "2345" gets the second toast and "13800000000" goes on to
                // SendVerifyCodeActivity.
                if (TextUtils.isEmpty(telephoneEdt.getText().toString())) {
                    ToastUtils.showToast("请输入手机号码");
                } else if (!telephoneEdt.getText().toString().startsWith("1")) {
                    ToastUtils.showToast("手机号码输入不正确，请重新输入");
                } else {
                    String phoneNum = telephoneEdt.getText().toString();
                    // The entered code comes back as a VerifyCodeEvent on EventBus, not through an
                    // activity result.
                    SendVerifyCodeActivity.start(getActivity(), phoneNum, "login", 0);
                }
            }
        });

        protocolTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemeRouter.handleUrl(getActivity(),
                        UrlBuilder.appendUserParams("protocol/user_protocol.html"));
            }
        });
    }

    @Override
    public void initListeners() {
    }

    @Override
    public String getTitleText() {
        return "登录";
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly instead of going through the superclass handling.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode means the loading dialog and toasts in loginWithVerifyCode are touched on
     * the UI thread whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VerifyCodeEvent event) {
        loginWithVerifyCode(event.phoneNum, event.verifyCode, event.scene);
    }
}
