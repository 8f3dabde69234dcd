/*
 * Shows the signed-in user's profile (avatar, nickname, gender, bound phone, WeChat binding,
 * invite code) and sends each row to the screen or dialog that edits it. Editing screens report
 * back through EventBus UserInfoEvent messages, which onUserInfoEvent turns into updateProfile
 * requests. A successful reply writes the new value into the shared UserInfo singleton and the
 * matching view. initListeners fills every field from UserInfo and is rerun after a WeChat bind or
 * a type 4 event, so it also serves as the refresh routine. The EventBus registration made there
 * is released in onDestroy.
 */
package com.ixdemex.shangtaojin.mine.myprofile;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ErrorMessages;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.MoneyUtils;
import com.ixdemex.shangtaojin.common.utils.eventbus.UserInfoEvent;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.common.utils.umeng.ShareAuthHelper;
import com.ixdemex.shangtaojin.common.utils.umeng.UMUserInfo;
import com.ixdemex.shangtaojin.common.utils.umeng.UmengHelper;
import com.ixdemex.shangtaojin.common.view.dialog.TwoButtonDialog;
import com.ixdemex.shangtaojin.mine.api.MemberApi;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.login.LoginWithWeChatActivity;
import com.ixdemex.shangtaojin.mine.login.SetPasswordActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的资料
 */
public class MyProfileActivity extends BaseSwipeBackActivity
{
    private ImageView avatarImage;
    private TextView nicknameText;
    private View nicknameLayout;
    private TextView bindPhoneText, bindPhoneLabel;
    private TextView bindWxText;
    private TextView bindStatusText;
    private TextView inviteCodeText;
    private View quickCodeLayout;
    private TextView phoneNumText;
    private View modifyGenderLayout;
    private View avatarLayout;
    private TextView genderText;
    private View inviteCodeLayout;
    private TextView exitButton;
    private TextView wxNameText;

    /**
     * Last avatar value received through a type 3 event, handed to SelectAvatarActivity so the
     * picker can mark it. It stays null until such an event arrives.
     */
    private String avatarUrl;

    public static void launch(Context context)
    {
        Intent intent = new Intent(context, MyProfileActivity.class);
        // NEW_TASK lets a context that is not an Activity start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The screen starts only when UserInfo.isLoginWithDialog returns true for this intent;
        // otherwise nothing is launched here.
        if (UserInfo.getUserInfo().isLoginWithDialog(intent, context))
            context.startActivity(intent);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.my_profile_activity;
    }

    @Override
    public void initView()
    {
        avatarImage = findViewById(R.id.avatar_iv);
        nicknameText = findViewById(R.id.nickname_tv);
        nicknameLayout = findViewById(R.id.nickname_layout);
        bindPhoneText = findViewById(R.id.bind_phone_tv);
        bindWxText = findViewById(R.id.bind_wx_tv);
        bindStatusText = findViewById(R.id.bind_status_tv);
        inviteCodeText = findViewById(R.id.my_invite_code_tv);
        quickCodeLayout = findViewById(R.id.quick_code_layout);
        phoneNumText = findViewById(R.id.phone_num_tv);
        modifyGenderLayout = findViewById(R.id.modify_gender_layout);
        avatarLayout = findViewById(R.id.avatar_layout);
        genderText = findViewById(R.id.gender_tv);
        inviteCodeLayout = findViewById(R.id.my_invite_code_layout);
        exitButton = findViewById(R.id.exit_btn);
        wxNameText = findViewById(R.id.wx_name_tv);
        bindPhoneLabel= findViewById(R.id.bind_phone_label);


        nicknameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes the nickname currently shown; onUserInfoEvent case 1 is where a nickname
                // change is applied.
                ModifyNicknameActivity.start(getActivity(), nicknameText.getText().toString());
            }
        });
        quickCodeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The password screen opens only when UserInfo holds a mobile; a null or empty one
                // shows a prompt instead.
                if (TextUtils.isEmpty(UserInfo.getUserInfo().getMobile())) {
                    showToast("请先绑定手机号码");
                } else {
                    SetPasswordActivity.start(getActivity());
                }
            }
        });

        bindPhoneText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The same button binds or rebinds. With no mobile it opens BindPhoneActivity with
                // 0. With a bound mobile it goes through UnbindPhoneActivity, which checks an SMS
                // code before opening BindPhoneActivity with 2.
                if (TextUtils.isEmpty(UserInfo.getUserInfo().getMobile()))
                    BindPhoneActivity.start(getActivity(), 0);
                else
                    UnbindPhoneActivity.launch(getActivity());
            }
        });

        modifyGenderLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GenderDialog genderDialog = new GenderDialog(getActivity());
                // Preselects the gender stored in UserInfo, an int that onUserInfoEvent compares
                // against.
                genderDialog.setPendingGender(UserInfo.getUserInfo().getGender());
                genderDialog.show();
            }
        });
        avatarLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes the last avatar from a type 3 event, which is null before any arrives.
                SelectAvatarActivity.launch(getActivity(), avatarUrl);
            }
        });
        inviteCodeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The invite code is read from UserInfo, not from the text view.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(UserInfo.getUserInfo().getMyInvite());
                showToast("复制成功");
            }
        });
        bindWxText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                authorizeWeChat();
            }
        });
        // The logout button starts hidden, but its listener is still attached below, so showing
        // the view is all it takes to expose logout.
        exitButton.setVisibility(View.GONE);
        exitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TwoButtonDialog.show(getActivity(), "您确定要退出登录？", "确定", "取消", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Clears the local login and the Umeng sign-in before opening the WeChat
                        // login screen, then finishes, so back does not return to this profile.
                        UserInfo.getUserInfo().loginOut();
                        UmengHelper.signOut();

                        LoginWithWeChatActivity.start(getActivity());
                        finish();
                    }
                }, null);
            }
        });
    }

    /**
     * 授权微信开始
     */
    private void authorizeWeChat()
    {
        // Runs WeChat authorization through ShareAuthHelper. Only a completed authorization
        // contacts the server; an error or a cancel just shows a toast.
        ShareAuthHelper.getInstance().authorizeWeixin(getActivity(), new UMAuthListener()
        {
            @Override
            public void onStart(SHARE_MEDIA platform)
            {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, final Map<String, String> map)
            {
                // Copies the authorization map into the ArrayMap that bindWeChat takes, and keeps
                // it to build the UMUserInfo once the server accepts.
                final ArrayMap<String, String> params = new ArrayMap<>();
                params.putAll(map);

                final MemberApi memberApi = new MemberApi();
                LoadingDialogUtils.showLoading(getActivity());
                memberApi.bindWeChat(params, new ResultCallback<String>()
                {
                    @Override
                    public void onSuccess(String response)
                    {
                        LoadingDialogUtils.dismissLoading();
                        if (ResponseParser.isSuccess(response)) {
                            // Stores the openid parsed from the same authorization data, then
                            // reruns initListeners so the bound-status text switches from blank to
                            // the bound form.
                            UMUserInfo userInfo = ShareAuthHelper.getInstance().toUserInfo(params);
                            UserInfo.getUserInfo().setOpenId(userInfo.getOpenid());
                            initListeners();
                            showErrorToast(response);
                        } else {
                            showMessageToast(response);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback)
                    {
                        // The loading dialog is dismissed on both outcomes of bindWeChat.
                        LoadingDialogUtils.dismissLoading();
                        showMessageToast(ErrorMessages.describe(ex));
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable)
            {
                showToast("授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action)
            {
                showToast("授权取消");
            }
        });
    }

    @Override
    public void initListeners()
    {
        // initListeners can run several times (after a WeChat bind or a type 4 event). EventBus
        // throws when the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // A null or empty mobile gives a blank number, the 去绑定 action and a visible hint label.
        // Otherwise the number, the 改绑 action and no label are shown.
        if (TextUtils.isEmpty(UserInfo.getUserInfo().getMobile())) {
            phoneNumText.setText("");
            bindPhoneText.setText("去绑定");
            bindPhoneLabel.setVisibility(View.VISIBLE);
        } else {
            phoneNumText.setText(UserInfo.getUserInfo().getMobile());
            bindPhoneText.setText("改绑");
            bindPhoneLabel.setVisibility(View.GONE);
        }
        // Depends only on the openid: empty gives blank text; otherwise, for a WeChat name "abc",
        // it shows "(abc)已绑定".
        bindStatusText.setText(TextUtils.isEmpty(UserInfo.getUserInfo().getOpenId()) ? "" : "(" + UserInfo.getUserInfo().getWechetname() + ")已绑定");
        ImageLoadUtils.load(getActivity(), UserInfo.getUserInfo().getHeadimgurl(), avatarImage);
        nicknameText.setText(UserInfo.getUserInfo().getNickname());
        genderText.setText(UserInfo.getUserInfo().getGenderStr());
        inviteCodeText.setText(UserInfo.getUserInfo().getMyInvite());
    }

    @Override
    public String getTitleText()
    {
        return "我的资料";
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters what initListeners registered before the Activity's own teardown in super.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Applies edits reported by other screens on the main thread. Type 1 is nickname, 2 is gender,
     * 3 is avatar and 4 only refreshes every field; any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(UserInfoEvent event)
    {
        switch (event.modifyType) {
            case 1:
                // No request is sent when the new nickname is empty or equals the stored one.
                if (!TextUtils.isEmpty(event.nickname) && !event.nickname.equals(UserInfo.getUserInfo().getNickname())) {
                    updateUserInfo(event.modifyType, null, event.nickname, null);
                }
                break;
            case 2:
                if (UserInfo.getUserInfo().getGender() != event.gender) {
                    // The int gender is sent as its decimal string, e.g. 0 becomes "0".
                    updateUserInfo(event.modifyType, null, null, event.gender + "");
                }
                break;
            case 3:
                // Stored before the empty check, so an empty or null value also clears the
                // remembered avatar.
                avatarUrl = event.avatarUrl;
                if (!TextUtils.isEmpty(event.avatarUrl)) {
                    if (event.avatarUrl.startsWith("http://") || avatarUrl.startsWith("https://"))
                        updateUserInfo(event.modifyType, event.avatarUrl, null, null);
                    else ImageLoadUtils.load(getActivity(), event.avatarUrl, avatarImage);
                }
                break;
            case 4:
                initListeners();
                break;
        }
    }

    /**
     * Sends one changed field to updateProfile with the other two null. type tells the success
     * branch which field to write back to UserInfo and to the view; a type other than 1 to 3
     * writes nothing. A failed reply or error changes nothing locally.
     */
    public void updateUserInfo(final int type, final String imagePath, final String nickName, final String gender) {
        new MemberApi().updateProfile(imagePath, nickName, gender, new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (ResponseParser.isSuccess(response)) {
                    if (type == 2) {
                        // The label comes from the string: "0" shows 女, and any other value, e.g.
                        // "1", shows 男. The stored value comes from MoneyUtils.parseGender.
                        String genderName = "0".equals(gender) ? "女" : "男";
                        UserInfo.getUserInfo().setGender(MoneyUtils.parseGender(gender));
                        genderText.setText(genderName);
                        showErrorToast("性别设置成功");
                    } else if (type == 1) {
                        nicknameText.setText(nickName);
                        UserInfo.getUserInfo().setNickname(nickName);
                        showErrorToast("昵称设置成功");
                    } else if (type == 3){
                        showErrorToast("头像设置成功");
                        UserInfo.getUserInfo().setHeadimgurl(imagePath);
                        ImageLoadUtils.load(getActivity(), imagePath, avatarImage);
                    }
                } else {
                    showMessageToast(response);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors only show a toast; no loading dialog is used in this flow.
                showToast(ErrorMessages.describe(ex));
            }
        });
    }
}
