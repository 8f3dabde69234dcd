/*
 * A code-entry screen that sends an SMS to the given number and hands the typed code back over
 * EventBus. start passes the phone number and scene as extras. initListeners reads them, binds
 * CountDownButtonTimer to the resend button and sends the first SMS at once; it uses phoneNumTv,
 * so initView must have run first. A successful send starts the countdown. The code leaves as a
 * VerifyCodeEvent with phone, code and scene, posted either when next is tapped or automatically,
 * and the screen then finishes. onDestroy cancels the countdown.
 */
package com.ixdemex.shangtaojin.mine.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.api.SmsApi;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ErrorMessages;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.ToastUtils;
import com.ixdemex.shangtaojin.common.utils.eventbus.VerifyCodeEvent;
import com.ixdemex.shangtaojin.common.view.CountDownButtonTimer;

import org.greenrobot.eventbus.EventBus;

public class SendVerifyCodeActivity extends BaseSwipeBackActivity {

    private TextView nextStepTv;
    private EditText verifyCodeEt;
    private TextView phoneNumTv;
    private TextView getVerifyCodeTv;
    private TextView timeCountTv;

    private String phoneNum;
    private String scene;

    /**
     * Created in initListeners; sendVerifyCode's success path starts it, so the first send must
     * not finish before it exists.
     */
    private CountDownButtonTimer countDownHelper;

    public static void start(Activity activity, String phoneNum, String scene, int requestCode) {
        Intent intent = new Intent(activity, SendVerifyCodeActivity.class);
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("scene", scene);
        // requestCode is passed through unchanged; the typed code goes back as a VerifyCodeEvent,
        // not as an activity result.
        activity.startActivityForResult(intent, requestCode);
    }

    private void sendVerifyCode() {
        LoadingDialogUtils.showLoading(getActivity());
        new SmsApi().sendSmsCode(phoneNum, scene, new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The server message is shown for both success and failure; only success starts
                // the countdown, so a failed send leaves the button free to tap again.
                ToastUtils.showToast(ResponseParser.getMessage(response));
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(response)) {
                    countDownHelper.start();
                }
            }

            @Override
            public void onError(Throwable cause, boolean isOnCallback) {
                ToastUtils.showToast(ErrorMessages.describe(cause));
                LoadingDialogUtils.dismissLoading();
            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.vefity_code_activity;
    }

    @Override
    public void initView() {
        verifyCodeEt = findViewById(R.id.input_verify_code_et);
        getVerifyCodeTv = findViewById(R.id.get_verify_code_tv);
        nextStepTv = findViewById(R.id.next_step_tv);
        phoneNumTv = findViewById(R.id.phone_num_tv);
        timeCountTv = findViewById(R.id.time_count_tv);

        nextStepTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input only shows a toast; any non-empty text is posted as is, with no
                // length check on this path.
                if (TextUtils.isEmpty(verifyCodeEt.getText().toString())) {
                    ToastUtils.showToast("请输入短信验证码");
                } else {
                    String verifyCode = verifyCodeEt.getText().toString();

                    VerifyCodeEvent event = new VerifyCodeEvent();
                    event.phoneNum = phoneNum;
                    event.verifyCode = verifyCode;
                    event.scene = scene;
                    EventBus.getDefault().post(event);

                    // Posting happens before finish, so the subscriber gets phone, code and scene
                    // even though this screen is closing.
                    finish();
                }
            }
        });
        verifyCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit automatically once six or more digits have been entered
                if (s != null && s.length() >= 6) {
                    // For example, typing the sixth character of "123456" makes s.length() 6, so
                    // "123456" is posted and the screen closes without a tap.
                    VerifyCodeEvent event = new VerifyCodeEvent();
                    event.phoneNum = phoneNum;
                    event.verifyCode = s.toString();
                    event.scene = scene;
                    EventBus.getDefault().post(event);

                    finish();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        getVerifyCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });
    }

    @Override
    public void initListeners() {
        phoneNum = getIntent().getStringExtra("phoneNum");
        scene = getIntent().getStringExtra("scene");
        phoneNumTv.setText(phoneNum);

        // The timer drives getVerifyCodeTv, the same button that calls sendVerifyCode, and is
        // created before the first send so the success callback can start it.
        countDownHelper = new CountDownButtonTimer(getVerifyCodeTv);
        sendVerifyCode();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The null check covers destruction before initListeners has created the timer; cancelling
        // stops the countdown from touching the button after the screen is gone.
        if (countDownHelper != null) {
            countDownHelper.cancel();
        }
        super.onDestroy();
    }
}
