/*
 * A password-reset screen for the mobile number stored in UserInfo. The code button sends an SMS
 * with scene "checkPasswd" to that number and starts a countdown on success. The confirm button
 * checks the three fields and calls MemberApi.retrievePassword with the code and new password,
 * closing on a success response. Each field has the same clear-button set: a text watcher, a focus
 * listener that also drives its underline, and ViewHelper.bindClearButton. countDownHelper is
 * built in initListeners and used only in the SMS success callback.
 */
package com.ixdemex.shangtaojin.mine.login;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.api.SmsApi;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ErrorMessages;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.ToastUtils;
import com.ixdemex.shangtaojin.common.utils.kefu.CustomerServiceHelper;
import com.ixdemex.shangtaojin.common.view.ClearButtonFocusListener;
import com.ixdemex.shangtaojin.common.view.ClearButtonTextWatcher;
import com.ixdemex.shangtaojin.common.view.CountDownButtonTimer;
import com.ixdemex.shangtaojin.common.view.ViewHelper;
import com.ixdemex.shangtaojin.mine.api.MemberApi;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;

public class SetPasswordActivity extends BaseSwipeBackActivity {

    private TextView tipsTv;
    private TextView getVerifyCodeTv;
    private EditText verifyCodeEt;
    private EditText pwdEdt;
    private EditText confirmPwdEt;
    private TextView confirmTv;
    private TextView kefuTv;

    private ImageView clearVerifyCodeIv;
    private ImageView clearPwdIv;
    private ImageView clearConfirmPwdIv;

    private View verifyCodeLine;
    private View pwdLine;
    private View confirmPwdLine;

    private CountDownButtonTimer countDownHelper;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a non-Activity context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Only the first failing check shows its toast, in this order: code, password length,
     * confirmation present, match. For example, code "1234" with password "abc12" stops at the
     * six-character rule. "abc123" against "abc124" stops at the mismatch.
     */
    private void submitNewPassword() {
        String verifyCode = verifyCodeEt.getText().toString();
        String password = pwdEdt.getText().toString();
        String confirmPassword = confirmPwdEt.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            showToast("请输入验证码");
        } else if (TextUtils.isEmpty(password) || password.length() < 6) {
            showToast("密码不能小于6位");
        } else if (TextUtils.isEmpty(confirmPassword)) {
            showToast("请输入确认密码");
        } else if (!password.equals(confirmPassword)) {
            showToast("两次密码输入不一致，请重新输入");
        } else {
            LoadingDialogUtils.showLoading(getActivity());
            // Only the code and the first password go to the server; the confirmation is used just
            // for the local match check.
            new MemberApi().retrievePassword(verifyCode, password, new ResultCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    LoadingDialogUtils.dismissLoading();
                    showToast(ResponseParser.getMessage(response));
                    if (ResponseParser.isSuccess(response)) {
                        finish();
                    }
                }

                @Override
                public void onError(Throwable cause, boolean isOnCallback) {
                    LoadingDialogUtils.dismissLoading();
                    showExceptionToast(cause);
                }
            });
        }
    }

    private void requestVerifyCode() {
        // The mobile is read on every tap, so an empty number stops here with a toast and no
        // request or countdown.
        String tel = UserInfo.getUserInfo().getMobile();
        if (TextUtils.isEmpty(tel)) {
            showToast("请先绑定手机号码");
        } else {
            LoadingDialogUtils.showLoading(getActivity());
            new SmsApi().sendSmsCode(tel, "checkPasswd", new ResultCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    LoadingDialogUtils.dismissLoading();
                    if (ResponseParser.isSuccess(response)) {
                        // The countdown starts only on a success response, so a rejected send
                        // leaves the button free for another try.
                        countDownHelper.start();
                        showToast("验证码已发送");
                    } else {
                        ToastUtils.showToast(ResponseParser.getMessage(response));
                    }
                }

                @Override
                public void onError(Throwable cause, boolean isOnCallback) {
                    // Network failures show the described error; the countdown is not started.
                    ToastUtils.showToast(ErrorMessages.describe(cause));
                    LoadingDialogUtils.dismissLoading();
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.set_password_activity;
    }

    @Override
    public void initView() {
        tipsTv = findViewById(R.id.tips_tv);
        getVerifyCodeTv = findViewById(R.id.get_verify_code_tv);
        verifyCodeEt = findViewById(R.id.input_verify_code_et);
        pwdEdt = findViewById(R.id.input_pwd_edt);
        confirmPwdEt = findViewById(R.id.input_confirm_pwd_et);
        confirmTv = findViewById(R.id.confirm_tv);
        kefuTv = findViewById(R.id.kefu_tv);

        clearVerifyCodeIv = findViewById(R.id.clear_verify_code_iv);
        clearPwdIv = findViewById(R.id.clear_pwd_iv);
        clearConfirmPwdIv = findViewById(R.id.clear_confirm_pwd_iv);

        verifyCodeLine = findViewById(R.id.verify_code_line);
        pwdLine = findViewById(R.id.pwd_line);
        confirmPwdLine = findViewById(R.id.confirm_pwd_line);

        // The number is read once when the view is built; a later change in UserInfo does not
        // update this text.
        tipsTv.setText("验证码将发送到" + UserInfo.getUserInfo().getMobile());
        kefuTv.setText(Html.fromHtml("收不到验证码？试试<font color='#ffd222'>联系客服</font>"));

        // Each field gets the same three helpers: show or hide its icon as text changes, react to
        // focus along with its underline view, and clear the field on an icon tap.
        verifyCodeEt.addTextChangedListener(new ClearButtonTextWatcher(clearVerifyCodeIv));
        verifyCodeEt.setOnFocusChangeListener(new ClearButtonFocusListener(clearVerifyCodeIv, verifyCodeLine));
        ViewHelper.bindClearButton(clearVerifyCodeIv, verifyCodeEt);
        pwdEdt.addTextChangedListener(new ClearButtonTextWatcher(clearPwdIv));
        pwdEdt.setOnFocusChangeListener(new ClearButtonFocusListener(clearPwdIv, pwdLine));
        ViewHelper.bindClearButton(clearPwdIv, pwdEdt);
        confirmPwdEt.addTextChangedListener(new ClearButtonTextWatcher(clearConfirmPwdIv));
        confirmPwdEt.setOnFocusChangeListener(new ClearButtonFocusListener(clearConfirmPwdIv, confirmPwdLine));
        ViewHelper.bindClearButton(clearConfirmPwdIv, confirmPwdEt);

        getVerifyCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });
        kefuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceHelper.openCustomerService(getActivity());
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewPassword();
            }
        });
    }

    @Override
    public void initListeners() {
        // Created here and not in initView; the SMS callback that starts it can only run after the
        // button has been tapped.
        countDownHelper = new CountDownButtonTimer(getVerifyCodeTv);
    }

    @Override
    public String getTitleText() {
        return "设置密码";
    }
}
