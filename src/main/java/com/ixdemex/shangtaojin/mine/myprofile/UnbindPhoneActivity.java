/*
 * First step of changing the bound phone: shows the current mobile from UserInfo, sends an SMS
 * code to it and checks the code the user types. Only a successful check opens BindPhoneActivity
 * with 2 and closes this screen, so the new number is entered there. The countdown on the send
 * button starts only after the server accepts the send request.
 */
package com.ixdemex.shangtaojin.mine.myprofile;

import android.content.Context;
import android.content.Intent;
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
import com.ixdemex.shangtaojin.common.view.ClearButtonTextWatcher;
import com.ixdemex.shangtaojin.common.view.CountDownButtonTimer;
import com.ixdemex.shangtaojin.common.view.ViewHelper;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;

/**
 * 解绑手机号码
 */
public class UnbindPhoneActivity extends BaseSwipeBackActivity
{
    private TextView currentPhoneText;
    private EditText verifyCodeEdit;
    private ImageView clearVerifyCodeImage;
    private TextView getVerifyCodeText;
    private TextView nextStepText;

    /**
     * Drives the send-code button's countdown; created in initListeners and started only after a
     * successful send.
     */
    private CountDownButtonTimer countDown;

    public static void launch(Context context)
    {
        Intent intent = new Intent(context, UnbindPhoneActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.my_profile_unbind_phone_activity;
    }

    @Override
    public void initView()
    {
        currentPhoneText = findViewById(R.id.current_phone_tv);
        verifyCodeEdit = findViewById(R.id.input_verify_code_et);
        getVerifyCodeText = findViewById(R.id.get_verify_code_tv);
        nextStepText = findViewById(R.id.next_step_tv);
        clearVerifyCodeImage = findViewById(R.id.clear_verify_code_iv);

        // Links the clear icon to the code field through ClearButtonTextWatcher and
        // ViewHelper.bindClearButton.
        verifyCodeEdit.addTextChangedListener(new ClearButtonTextWatcher(clearVerifyCodeImage));
        ViewHelper.bindClearButton(clearVerifyCodeImage, verifyCodeEdit);
    }

    @Override
    public void initListeners()
    {
        countDown = new CountDownButtonTimer(getVerifyCodeText);

        // The mobile shown here is also the number both SMS calls use.
        currentPhoneText.setText(UserInfo.getUserInfo().getMobile());

        getVerifyCodeText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                requestVerifyCode();
            }
        });
        nextStepText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                verifyAndUnbind();
            }
        });
    }

    @Override
    public String getTitleText()
    {
        return "修改绑定";
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode()
    {
        String phoneNum = UserInfo.getUserInfo().getMobile();
        // The code goes to the stored mobile, not to a number typed on this screen, under the
        // "checkmobile" purpose string.
        new SmsApi().sendSmsCode(phoneNum, "checkmobile", new ResultCallback<String>()
        {
            @Override
            public void onSuccess(String response)
            {
                if (ResponseParser.isSuccess(response)) {
                    showErrorToast("验证码已发送");
                    // The countdown starts only after a success reply, so a failed send does not
                    // start it.
                    countDown.start();
                } else {
                    showMessageToast(response);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                showMessageToast(ErrorMessages.describe(ex));
            }
        });
    }

    /**
     * 验证和解绑
     */
    private void verifyAndUnbind()
    {
        String code = verifyCodeEdit.getText().toString();
        // Empty input stops here with a prompt and no request.
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
            return;
        }
        LoadingDialogUtils.showLoading(getActivity());
        new SmsApi().checkSmsCode(UserInfo.getUserInfo().getMobile(), code, new ResultCallback<String>()
        {
            @Override
            public void onSuccess(String response)
            {
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(response)) {
                    // A valid code opens the bind screen with 2 (MyProfileActivity passes 0 for a
                    // first bind) and finishes this screen, so back skips the code step.
                    BindPhoneActivity.start(getActivity(), 2);
                    finish();
                } else {
                    showMessageToast(response);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                LoadingDialogUtils.dismissLoading();
                // The loading dialog is closed on both outcomes. Errors go through
                // showExceptionToast here, while requestVerifyCode uses ErrorMessages.describe.
                showExceptionToast(ex);
            }
        });
    }
}
