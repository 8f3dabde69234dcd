/*
 * Lets a user reset a forgotten password by phone: they enter a number, request an SMS code, then
 * submit the code with a new password typed twice. sendVerifyCode and resetPassword each validate
 * the fields locally, show a loading dialog and call SmsApi or MemberApi. Both dismiss the dialog
 * in the success and the failure callbacks. The send button's countdown timer is created in
 * initListeners and started only after the server reports the code as sent, so it must exist
 * before the first tap; a successful reset closes the screen.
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

/**
 * 找回密码
 */
public class FindPasswordActivity extends BaseSwipeBackActivity {

    private EditText telEdt;
    private EditText verifyCodeEdt;
    private EditText pwdEdt;
    private EditText confirmPwdEdt;
    private TextView confirmTv;
    private TextView kefuTv;
    private ImageView clearTelIv;
    private ImageView clearVerifyCodeIv;
    private ImageView clearPwdIv;
    private ImageView clearConfirmPwdIv;
    /**
     * Underline views beneath each input; each is handed, together with its clear icon, to a
     * ClearButtonFocusListener.
     */
    private View telLine;
    private View verifyCodeLine;
    private View pwdLine;
    private View confirmPwdLine;
    private TextView getVerifyCodeTv;
    /**
     * Drives the countdown on the get-code button; assigned in initListeners and started only
     * after a successful send.
     */
    private CountDownButtonTimer countDownHelper;

    public static void start(Context context) {
        Intent i = new Intent(context, FindPasswordActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    public int getLayoutId() {
        return R.layout.find_password_activity;
    }

    @Override
    public void initView() {
        getVerifyCodeTv = findViewById(R.id.get_verify_code_tv);
        telEdt = findViewById(R.id.input_tel_et);
        verifyCodeEdt = findViewById(R.id.input_verify_code_et);
        pwdEdt = findViewById(R.id.input_pwd_edt);
        confirmPwdEdt = findViewById(R.id.input_confirm_pwd_et);
        confirmTv = findViewById(R.id.confirm_tv);
        kefuTv = findViewById(R.id.kefu_tv);
        clearTelIv = findViewById(R.id.clear_tel_iv);
        clearVerifyCodeIv = findViewById(R.id.clear_verify_code_iv);
        clearPwdIv = findViewById(R.id.clear_pwd_iv);
        clearConfirmPwdIv = findViewById(R.id.clear_confirm_pwd_iv);
        telLine = findViewById(R.id.tel_line);
        verifyCodeLine = findViewById(R.id.verify_code_line);
        pwdLine = findViewById(R.id.pwd_line);
        confirmPwdLine = findViewById(R.id.confirm_pwd_line);

        // Only the trailing 联系客服 is tinted through the font tag, but a tap anywhere on the label
        // opens customer service.
        kefuTv.setText(Html.fromHtml("收不到验证码？试试<font color='#ffd222'>联系客服</font>"));

        // Each of the four inputs gets the same trio: a text watcher given its clear icon, a focus
        // listener given its clear icon and underline, and ViewHelper.bindClearButton linking that
        // icon to the field.
        telEdt.addTextChangedListener(new ClearButtonTextWatcher(clearTelIv));
        telEdt.setOnFocusChangeListener(new ClearButtonFocusListener(clearTelIv,telLine));
        ViewHelper.bindClearButton(clearTelIv, telEdt);

        verifyCodeEdt.addTextChangedListener(new ClearButtonTextWatcher(clearVerifyCodeIv));
        verifyCodeEdt.setOnFocusChangeListener(new ClearButtonFocusListener(clearVerifyCodeIv,verifyCodeLine));
        ViewHelper.bindClearButton(clearVerifyCodeIv, verifyCodeEdt);

        pwdEdt.addTextChangedListener(new ClearButtonTextWatcher(clearPwdIv));
        pwdEdt.setOnFocusChangeListener(new ClearButtonFocusListener(clearPwdIv,pwdLine));
        ViewHelper.bindClearButton(clearPwdIv, pwdEdt);

        confirmPwdEdt.addTextChangedListener(new ClearButtonTextWatcher(clearConfirmPwdIv));
        confirmPwdEdt.setOnFocusChangeListener(new ClearButtonFocusListener(clearConfirmPwdIv,confirmPwdLine));
        ViewHelper.bindClearButton(clearConfirmPwdIv, confirmPwdEdt);

        kefuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceHelper.openCustomerService(getActivity());
            }
        });

        getVerifyCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    @Override
    public void initListeners() {
        countDownHelper = new CountDownButtonTimer(getVerifyCodeTv);
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        String tel = telEdt.getText().toString();
        // The number is accepted only when it is non-empty, exactly 11 characters long and starts
        // with 1. For example, 13800000000 passes, while the 10-character 1380000000 is rejected
        // before any request.
        if (TextUtils.isEmpty(tel) || tel.length() != 11 || !tel.startsWith("1")) {
            showToast("请输入正确的手机号码");
            return;
        }

        LoadingDialogUtils.showLoading(getActivity());
        // The loading dialog stays up until one of the two callbacks below dismisses it.
        new SmsApi().sendSmsCode(tel, "findPasswd",
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LoadingDialogUtils.dismissLoading();
                        // A response that ResponseParser judges unsuccessful shows its message
                        // instead, and the countdown is left idle.
                        if (ResponseParser.isSuccess(data)) {
                            showErrorToast("验证码已发送");
                            countDownHelper.start();
                        } else {
                            ToastUtils.showToast(ResponseParser.getMessage(data));
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, boolean isOnCallback) {
                        ToastUtils.showToast(ErrorMessages.describe(e));
                        LoadingDialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        String tel = telEdt.getText().toString();
        String verifyCode = verifyCodeEdt.getText().toString();
        String pwd = pwdEdt.getText().toString();
        String confirmPwd = confirmPwdEdt.getText().toString();
        // Checks run in order and stop at the first failure: the phone number under the same
        // 11-character rule as sendVerifyCode, a non-empty code, a password of at least 6
        // characters, a non-empty confirmation, then an exact match. For example, the password
        // abc12 fails on length before the confirmation is looked at.
        if (TextUtils.isEmpty(tel) || tel.length() != 11 || !tel.startsWith("1")) {
            showToast("请输入正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            showToast("请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(pwd) || pwd.length()<6) {
            showToast("密码不能小于6位");
            return;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        // The comparison is exact and case-sensitive, so Abc123 and abc123 count as different.
        if (!pwd.equals(confirmPwd)) {
            showToast("两次密码输入不一致，请重新输入");
            return;
        }

        LoadingDialogUtils.showLoading(getActivity());
        // Arguments are passed in the order number, new password, code, which differs from the
        // order in which they were read above.
        new MemberApi().resetPassword(tel, pwd, verifyCode, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(data)) {
                    showToast("设置成功");
                    // On success the screen closes; on a server-side rejection it stays open with
                    // the entered values, so the user can correct them.
                    finish();
                }else {
                    showToast(ResponseParser.getMessage(data));
                }
            }

            @Override
            public void onFailure(Throwable e, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                showExceptionToast(e);
            }
        });
    }

    @Override
    public String getTitleText() {
        return "找回密码";
    }
}
