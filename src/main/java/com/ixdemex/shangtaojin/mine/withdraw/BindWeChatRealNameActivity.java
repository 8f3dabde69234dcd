/*
 * Screen where a logged-in user enters the real name on their WeChat account and submits it
 * through WithdrawApi.bindWechatAccount. start packs the WeChat nickname and avatar URL into the
 * intent. initListeners reads them back to fill the header, then wires the input's clear button,
 * the two help links and the commit button. submitRealName rejects an empty name, shows a loading
 * dialog during the request, and closes the screen only when the server reports success. Any other
 * outcome leaves the user on the form with a toast.
 */
package com.ixdemex.shangtaojin.mine.withdraw;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.HtmlUtils;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.common.view.ClearButtonFocusListener;
import com.ixdemex.shangtaojin.common.view.ClearButtonTextWatcher;
import com.ixdemex.shangtaojin.common.view.ViewHelper;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.withdraw.api.WithdrawApi;

public class BindWeChatRealNameActivity extends BaseSwipeBackActivity {

    private ImageView clearView;
    private EditText realNameInput;
    private TextView commitView;
    private TextView verifyHintView;
    private TextView nicknameView;
    private ImageView avatarView;
    private View lineView;
    private TextView illustrateView;
    private String nickname;
    private String avatarUrl;

    /**
     * NEW_TASK lets a non-activity context start this screen. The activity launches only when
     * isLoginWithDialog returns true, and the extra keys must match the ones read in
     * initListeners.
     */
    public static void start(Context context, String nickname, String avatarUrl) {
        Intent intent = new Intent(context, BindWeChatRealNameActivity.class);
        intent.putExtra("wechatNickname", nickname);
        intent.putExtra("wechatAvatar", avatarUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (UserInfo.getUserInfo().isLoginWithDialog(intent, context)) {
            context.startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.bind_wechat_real_name_activity;
    }

    @Override
    public void initView() {
        clearView = findViewById(R.id.clear_real_name_iv);
        nicknameView = findViewById(R.id.nickname_tv);
        avatarView = findViewById(R.id.avatar_iv);
        realNameInput = findViewById(R.id.input_real_name_et);
        verifyHintView = findViewById(R.id.when_no_get_verify_code_tv);
        illustrateView = findViewById(R.id.illustrate_tv);
        lineView = findViewById(R.id.real_name_line_view);
        commitView = findViewById(R.id.commit_tv);
        // The hint is built from HTML so its last phrase renders in a separate color. Its click
        // handler is set in initListeners.
        verifyHintView.setText(HtmlUtils.toSpanned("真实姓名错误无法提现，怎么查询？<font color='#ff6600'>点击这里</font>"));
    }

    @Override
    public String getTitleText() {
        return "微信实名设置";
    }

    @Override
    public void initListeners() {
        // Extras are read here rather than in initView. Either one is null if the screen was
        // opened without start.
        nickname = getIntent().getStringExtra("wechatNickname");
        avatarUrl = getIntent().getStringExtra("wechatAvatar");

        // All three helpers share clearView, and the focus listener also gets lineView.
        realNameInput.addTextChangedListener(new ClearButtonTextWatcher(clearView));
        realNameInput.setOnFocusChangeListener(new ClearButtonFocusListener(clearView, lineView));
        ViewHelper.bindClearButton(clearView, realNameInput);
        nicknameView.setText(nickname);
        ImageLoadUtils.load(this,
                avatarUrl, avatarView);

        // The hint text and the illustration label both route the same URL through SchemeRouter.
        verifyHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemeRouter.handleUrl(getActivity(), "http://www.baidu.com");
            }
        });
        illustrateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemeRouter.handleUrl(getActivity(), "http://www.baidu.com");
            }
        });
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRealName();
            }
        });
    }

    private void submitRealName() {
        // No trimming is done. TextUtils.isEmpty rejects only null or zero-length text, so
        // whitespace-only input is still sent.
        String realName = realNameInput.getText().toString();
        if (TextUtils.isEmpty(realName)) {
            showToast("请输入微信实名认证姓名");
            return;
        }
        // Both callbacks dismiss this dialog first, so it comes down whichever way the request
        // ends.
        LoadingDialogUtils.showLoading(getActivity());
        new WithdrawApi().bindWechatAccount(realName, new ResultCallback<String>() {
            @Override
            public void onFailure(Throwable throwable, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                // showExceptionToast turns the throwable into a toast; the isOnCallback flag is
                // not consulted.
                showExceptionToast(throwable);
            }

            @Override
            public void onSuccess(String s) {
                LoadingDialogUtils.dismissLoading();
                // A delivered response can still carry a server error, and
                // ResponseParser.isSuccess decides which. Only a success closes the screen.
                // Otherwise the server's message is shown and the typed name stays for another
                // try.
                if (ResponseParser.isSuccess(s)) {
                    showToast("微信实名设置成功");
                    finish();
                } else {
                    showToast(ResponseParser.getMessage(s));
                }

            }
        });
    }
}
