/*
 * Lets a logged-in user type an invite code and submit it through MemberApi.acceptInvite. A
 * successful response stores the code with UserInfo.setOtherInvite and closes the screen. A failed
 * response or a request error shows a toast and leaves the screen open.
 */
package com.ixdemex.shangtaojin.mine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ErrorMessages;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.view.ClearButtonTextWatcher;
import com.ixdemex.shangtaojin.mine.api.MemberApi;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;

public class InputInviteCodeActivity extends BaseSwipeBackActivity {
    private EditText inviteCodeInput;
    private TextView commitView;
    private ImageView clearView;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen; it is started only when
     * isLoginWithDialog returns true.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, InputInviteCodeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (UserInfo.getUserInfo().isLoginWithDialog(intent, context)) {
            context.startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.input_verify_code_activity;
    }

    @Override
    public void initView() {
        inviteCodeInput = findViewById(R.id.input_edt);
        commitView = findViewById(R.id.commit_tv);
        clearView = findViewById(R.id.clear_iv);

        inviteCodeInput.addTextChangedListener(new ClearButtonTextWatcher(clearView));
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher registered above, as any text change does.
                inviteCodeInput.setText("");
            }
        });

        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String inviteCode = inviteCodeInput.getText().toString();
                // Only an empty field is rejected; input is not trimmed, so a code made of spaces
                // is sent as typed.
                if (TextUtils.isEmpty(inviteCode)) {
                    showToast("请输入邀请码");
                    return;
                }
                //判断邀请码

                new MemberApi().acceptInvite(inviteCode, new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String string) {
                        // The code is saved on UserInfo before finish(), so the stored value is
                        // set by the time the screen closes. Any non-success body is passed whole
                        // to showMessageToast.
                        if (ResponseParser.isSuccess(string)) {
                            showErrorToast("输入邀请码成功");
                            UserInfo.getUserInfo().setOtherInvite(inviteCode);
                            finish();
                        }else{
                            showMessageToast(string);
                        }
                    }

                    // Errors never close the screen, so the user can submit again.
                    @Override
                    public void onError(Throwable t, boolean isOnCallback) {
                        // The error toast is shown whether or not isOnCallback is set.
                        showToast(ErrorMessages.describe(t));
                    }
                });
            }
        });
    }

    /**
     * All listeners are attached in initView, so nothing is needed here.
     */
    @Override
    public void initListeners() {

    }

    @Override
    public String getTitleText() {
        return "输入邀请码";
    }
}
