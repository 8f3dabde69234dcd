/*
 * Binds a mobile number to the logged-in member in two steps: requestCode sends an SMS code for
 * the typed number, and bindPhone submits number and code to the member API. Both check the number
 * the same way before any request is made. The fromSource extra picks the screen variant when it
 * opens and the type of UserInfoEvent posted after a successful bind, which also stores the number
 * on UserInfo and closes the screen.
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
import com.ixdemex.shangtaojin.common.utils.DeviceUtils;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.eventbus.UserInfoEvent;
import com.ixdemex.shangtaojin.common.view.ClearButtonFocusListener;
import com.ixdemex.shangtaojin.common.view.ClearButtonTextWatcher;
import com.ixdemex.shangtaojin.common.view.CountDownButtonTimer;
import com.ixdemex.shangtaojin.common.view.ViewHelper;
import com.ixdemex.shangtaojin.mine.api.MemberApi;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;

import org.greenrobot.eventbus.EventBus;

public class BindPhoneActivity extends BaseSwipeBackActivity {

    public static void start(Context context, int fromSource){
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra("fromSource", fromSource);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private EditText phoneInput;
    private ImageView clearPhoneIcon;
    private EditText codeInput;
    private ImageView clearCodeIcon;
    private TextView getCodeText;
    private View codeLine;
    private TextView commitText;
    private View phoneLine;
    private View tipsLayout;
    private TextView currentPhoneText;

    /**
     * Countdown on the get-code text, created in initListeners and started only after the server
     * accepts an SMS send.
     */
    private CountDownButtonTimer countdown;
    private int fromSource;

    @Override
    public int getLayoutId() {
        return R.layout.my_profile_bind_phone_activity;
    }

    @Override
    public void initView() {
        phoneInput = findViewById(R.id.input_tel_et);
        clearPhoneIcon = findViewById(R.id.clear_tel_iv);
        codeInput = findViewById(R.id.input_verify_code_et);
        clearCodeIcon = findViewById(R.id.clear_verify_code_iv);
        getCodeText = findViewById(R.id.get_verify_code_tv);
        codeLine = findViewById(R.id.verify_code_line_view);
        commitText = findViewById(R.id.commit_tv);
        phoneLine = findViewById(R.id.phone_line_view);
        tipsLayout = findViewById(R.id.tips_layout);
        currentPhoneText = findViewById(R.id.current_phone_tv);

        phoneInput.addTextChangedListener(new ClearButtonTextWatcher(clearPhoneIcon));
        phoneInput.setOnFocusChangeListener(new ClearButtonFocusListener(clearPhoneIcon, phoneLine));
        ViewHelper.bindClearButton(clearPhoneIcon, phoneInput);

        codeInput.addTextChangedListener(new ClearButtonTextWatcher(clearCodeIcon));
        codeInput.setOnFocusChangeListener(new ClearButtonFocusListener(clearCodeIcon, codeLine));
        ViewHelper.bindClearButton(clearCodeIcon, codeInput);

        getCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });

        commitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });
    }

    @Override
    public void initListeners() {
        countdown = new CountDownButtonTimer(getCodeText);

        fromSource = getIntent().getIntExtra("fromSource",0);
        // Value 2 shows the stored number in the tips area and asks for a new one; any other
        // value, including the default 0 when the extra is missing, hides the tips.
        if (fromSource == 2){
            currentPhoneText.setText(UserInfo.getUserInfo().getMobile());
            tipsLayout.setVisibility(View.VISIBLE);
            phoneInput.setHint("请输入新的手机号码");
        }else {
            tipsLayout.setVisibility(View.GONE);
            phoneInput.setHint("请输入手机号码");
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    private void requestCode() {
        // Spaces are removed before checking. Example: "123 4567 8901" becomes "12345678901",
        // which passes as 11 characters starting with 1, while "1234567890" fails on length.
        final String phone = phoneInput.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(phone))  {
            showToast("请输入手机号码");
            return;
        }
        if (phone.length() != 11 || !phone.startsWith("1")) {
            showToast("手机号码不合法");
            return;
        }
        // The code is requested with the purpose "binding"; a non-success response shows the
        // server message and leaves the countdown idle.
        new SmsApi().sendSmsCode(phone, "binding", new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (ResponseParser.isSuccess(result)) {
                    showErrorToast("验证码已发送");
                    countdown.start();
                } else {
                    showMessageToast(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showMessageToast(ErrorMessages.describe(ex));
            }
        });
    }

    private void bindPhone() {
        final String phone = phoneInput.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(phone))  {
            showToast("请输入手机号码");
            return;
        }
        // The number is checked again here because the field may have been edited after the code
        // was sent.
        if (phone.length() != 11 || !phone.startsWith("1")) {
            showToast("手机号码不合法");
            return;
        }
        // The code is submitted as typed, without removing spaces.
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code))  {
            showToast("请输入验证码");
            return;
        }
        // The loading dialog is dismissed in both the success and the error path of the callback
        // below.
        LoadingDialogUtils.showLoading(getActivity());
        new MemberApi().bindPhone(phone, code,  new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(result)) {
                    // phone is the value validated above, so the stored number matches what was
                    // submitted even if the field changes during the request.
                    UserInfo.getUserInfo().setMobile(phone);
                    showErrorToast("手机号码绑定成功");
                    DeviceUtils.hideKeyboard(getActivity());
                    UserInfoEvent event = new UserInfoEvent();
                    // A fromSource of 1 posts type 5; every other source, including the default 0,
                    // posts type 4.
                    event.modifyType = fromSource == 1 ? 5 : 4 ;
                    EventBus.getDefault().post(event);
                    finish();
                } else {
                    showMessageToast(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                showMessageToast(ErrorMessages.describe(ex));
            }
        });
    }

    @Override
    public String getTitleText() {
        return "绑定手机";
    }
}
