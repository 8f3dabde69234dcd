/*
 * Builds the account tab: a header showing the signed-in user or a login prompt, an animated
 * balance with today's and pending income, badge counts per task status, a sign-in dot, and
 * entries that open other screens. initView binds every view field, and initData attaches click
 * listeners, the title-bar scroll fade and the task-row taps. onResume and onPositionChanged
 * redraw the header from the UserInfo singleton and, while logged in, start three independent
 * requests whose callbacks write straight into the bound views. lastBalance is shared by the
 * success and reset paths so that each balance animation starts from the previously shown figure.
 */
package com.ixdemex.shangtaojin.mine;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseFragment;
import com.ixdemex.shangtaojin.common.download.DownloadManagerActivity;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.http.UrlBuilder;
import com.ixdemex.shangtaojin.common.utils.DimensionUtils;
import com.ixdemex.shangtaojin.common.utils.ExpandCollapseHelper;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.common.utils.kefu.CustomerServiceHelper;
import com.ixdemex.shangtaojin.common.utils.umeng.UmengHelper;
import com.ixdemex.shangtaojin.common.view.NumberAnimTextView;
import com.ixdemex.shangtaojin.common.view.ViewHelper;
import com.ixdemex.shangtaojin.mine.api.MemberApi;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.login.LoginWithWeChatActivity;
import com.ixdemex.shangtaojin.mine.mymessage.MyMessageActivity;
import com.ixdemex.shangtaojin.mine.myprofile.MyProfileActivity;
import com.ixdemex.shangtaojin.mine.myreward.MyRewardTabActivity;
import com.ixdemex.shangtaojin.mine.mytask.MyTaskTabActivity;
import com.ixdemex.shangtaojin.mine.order.OrderTabActivity;
import com.ixdemex.shangtaojin.mine.recharge.RechargeActivity;
import com.ixdemex.shangtaojin.mine.setting.SettingActivity;
import com.ixdemex.shangtaojin.mine.sign.SignActivity1;
import com.ixdemex.shangtaojin.mine.sign.api.SignApi;
import com.ixdemex.shangtaojin.mine.vip.VipTabActivity;
import com.ixdemex.shangtaojin.mine.withdraw.WithdrawAlipayActivity;

import org.json.JSONObject;

public class MineFragment extends BaseFragment {

    private View settingLayout, kefuLayout;
    private View signLayout, signRowLayout;
    private TextView signRedTv, signRowRedTv;
    private TextView todayIncomeTv;
    private TextView todayIncomeLabel;
    private TextView checkIncomeTv;
    private TextView checkIncomeLabel;
    private View billLayout;
    private View inputInviteCodeLayout;
    private View noLoginLayout, nicknameLayout, helpLayout;
    private NumberAnimTextView incomeTv;
    private ImageView mineInviteRedIcon;
    private View myRewardLabelLayout;
    private View myTaskLabelLayout;
    private LinearLayout myTaskLayout;
    private TextView nicknameTv;
    /**
     * Starting figure for the next balance count animation; a successful load replaces it with the
     * new balance, and a failed or unsuccessful load or a logged-out resume sets it back to
     * "0.00".
     */
    private String lastBalance = "0.00";
    private TextView exchangeTv;
    private View myMessageLayout;
    private RelativeLayout titleBarLayout;
    private TextView titleBarTv;
    private NestedScrollView scrollView;
    /**
     * Scroll distance in pixels over which the title bar fades from transparent to opaque; it is
     * assigned in initData as 40dp, so it is 0 until then.
     */
    private int scrollThreshold;
    private ImageView avatarIv;
    private TextView rechargeTv;
    private TextView inviteCodeTv;
    private View vipCenterLayout;
    private View downloadManagerLayout;
    private ImageView myTaskArrowIv;
    /**
     * These five badges are written only by loadOrderStatus through showBadge, one per task status
     * returned by the server.
     */
    private TextView noCommitRedTv;
    private TextView reviewRedTv;
    private TextView passRedTv;
    private TextView noPassRedTv;
    private TextView appealRedTv;

    /**
     * 显示红点
     */
    private void showBadge(TextView dot, int redDotCount) {
        // Only a positive count shows the badge, with the number as its text; 3 shows "3", while 0
        // or a negative value hides it, and GONE also frees its layout space.
        if (redDotCount > 0) {
            dot.setVisibility(View.VISIBLE);
            dot.setText(redDotCount + "");
        } else {
            dot.setVisibility(View.GONE);
        }
    }

    private void refreshUserInfo() {
        // Nickname and avatar are set before the login check, so a logged-out user gets whatever
        // UserInfo holds, with the no_login_avatar placeholder while the image loads.
        nicknameTv.setText(UserInfo.getUserInfo().getNickname());
        ImageLoadUtils.loadWithPlaceholder(getContext(), UserInfo.getUserInfo().getHeadimgurl(), avatarIv, R.mipmap.no_login_avatar);
        if (UserInfo.getUserInfo().isLogin()) {
            noLoginLayout.setVisibility(View.GONE);
            nicknameLayout.setVisibility(View.VISIBLE);
            inviteCodeTv.setText("邀请码：" + UserInfo.getUserInfo().getMyInvite());

            // Listeners are attached on every refresh, replacing the previous ones, so the
            // avatar's click target follows the current login state; the nickname layout keeps its
            // listener after logout but is hidden then.
            nicknameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyProfileActivity.launch(getActivity());
                    UmengHelper.logEvent("mine_my_profile");
                }
            });

            avatarIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyProfileActivity.launch(getActivity());
                    UmengHelper.logEvent("mine_my_profile");
                }
            });

        } else {
            // Logged out, the avatar opens WeChat login instead of the profile; noLoginLayout gets
            // the same target in initData.
            avatarIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //未登录点击头像跳转微信登陆
                    LoginWithWeChatActivity.start(getActivity(), true);
                }
            });
            noLoginLayout.setVisibility(View.VISIBLE);
            nicknameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载用户余额等信息
     */
    private void loadBalance() {
        new MemberApi().loadBalance(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The balance shown comes from UserInfo after a successful response, not from the
                // JSON data read below, so that value must already be current when this branch
                // runs.
                if (ResponseParser.isSuccess(result)) {
                    String balance = UserInfo.getUserInfo().getBalance();
                    // Counts from the previous figure to the new one; for example lastBalance
                    // "0.00" and balance "12.50" animate up to 12.50, and storing balance
                    // afterwards makes the next refresh start at 12.50.
                    incomeTv.setNumberString(lastBalance, balance);
                    incomeTv.setDuration(1500);
                    lastBalance = balance;

                    JSONObject data = ResponseParser.getData(result);
                    // optString yields an empty string for a missing key, so the value then reads
                    // just "+"; "3.20" becomes "+3.20".
                    todayIncomeTv.setText(String.format("+%s", data.optString("todayincome")));
                    checkIncomeTv.setText(String.format("+%s", data.optString("waitreviewincome")));
                    //是否显示邀请码输入框
                    if (data.optInt("isShowInputInvite") == 1) {
                        inputInviteCodeLayout.setVisibility(View.VISIBLE);
                    } else {
                        inputInviteCodeLayout.setVisibility(View.GONE);
                    }
                } else {
                    // An unsuccessful response is treated like a network failure: every figure
                    // reads "0.00", without the "+" prefix, and the invite entry is hidden.
                    lastBalance = "0.00";
                    incomeTv.setText(lastBalance);
                    todayIncomeTv.setText(lastBalance);
                    checkIncomeTv.setText(lastBalance);
                    inputInviteCodeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable t, boolean isOnCallback) {
                // Resetting lastBalance here means the next successful load animates up from zero
                // rather than from the last good balance.
                lastBalance = "0.00";
                incomeTv.setText(lastBalance);
                todayIncomeTv.setText(lastBalance);
                checkIncomeTv.setText(lastBalance);
                inputInviteCodeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 加载任务各状态数量
     */
    private void loadOrderStatus() {
        new MemberApi().loadRedDotCounts(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only a successful response touches the badges; on an error response or failure
                // they keep their previous state.
                if (ResponseParser.isSuccess(result)) {
                    JSONObject data = ResponseParser.getData(result);
                    // Each server key feeds one badge, and a key that is absent yields 0 through
                    // optInt, which hides that badge.
                    int noCommit = data.optInt("noSubmit");
                    int review = data.optInt("review");
                    int pass = data.optInt("pass");
                    int noPass = data.optInt("noPass");
                    int appeal = data.optInt("appeal");
                    showBadge(noCommitRedTv, noCommit);
                    showBadge(reviewRedTv, review);
                    showBadge(passRedTv, pass);
                    showBadge(noPassRedTv, noPass);
                    showBadge(appealRedTv, appeal);
                }
            }

            // Left empty on purpose of the shown code: a failed request changes nothing on screen.
            @Override
            public void onFailure(Throwable t, boolean isOnCallback) {

            }
        });
    }

    /**
     * 加载签到状态
     */
    private void loadSignState() {
        new SignApi().requestCheckSignIn(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (ResponseParser.isSuccess(result)) {
                    JSONObject jsonObject = ResponseParser.getData(result);
                    // Any value other than 1, including 0 from a missing key, shows both sign-in
                    // dots.
                    int sign = jsonObject.optInt("issigin");
                    //0未签
                    //1已签
                    if (sign == 1) {
                        // Both dots are kept in step because the header sign entry and the sign
                        // row open the same screen.
                        signRedTv.setVisibility(View.GONE);
                        signRowRedTv.setVisibility(View.GONE);
                    } else {
                        signRedTv.setVisibility(View.VISIBLE);
                        signRowRedTv.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, boolean isOnCallback) {

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.mine_fragment;
    }

    @Override
    public void initView() {
        ViewHelper.setHeightByScreen(getActivity(), rootView, R.id.status_view);
        scrollView = findView(R.id.scroll_view);
        titleBarLayout = findView(R.id.title_bar_layout);
        titleBarTv = findView(R.id.title_bar_tv);
        signRowLayout = findView(R.id.sign_layout2);
        signRowRedTv = findView(R.id.sign_red_tv2);
        settingLayout = findView(R.id.setting_layout);
        kefuLayout = findView(R.id.kefu_layout);
        signLayout = findView(R.id.sign_layout);
        myRewardLabelLayout = findView(R.id.my_reward_label_layout);
        inputInviteCodeLayout = findView(R.id.input_invite_code_layout);
        myTaskArrowIv = findView(R.id.my_task_arrow_iv);
        myTaskLabelLayout = findView(R.id.my_task_label_layout);
        myTaskLayout = findView(R.id.my_task_layout);
        downloadManagerLayout = findView(R.id.download_manager_layout);
        exchangeTv = findView(R.id.exchange_tv);
        nicknameTv = findView(R.id.nickname_tv);
        rechargeTv = findView(R.id.recharge_tv);
        avatarIv = findView(R.id.avatar_iv);
        incomeTv = findView(R.id.income_tv);
        helpLayout = findView(R.id.help_layout);
        inviteCodeTv = findView(R.id.invite_code_tv);
        myMessageLayout = findView(R.id.my_message_layout);
        vipCenterLayout = findView(R.id.vip_center_layout);
        billLayout = findView(R.id.bill_layout);
        todayIncomeLabel = findView(R.id.today_income_label);
        todayIncomeTv = findView(R.id.today_income_tv);
        checkIncomeLabel = findView(R.id.check_income_label);
        checkIncomeTv = findView(R.id.check_income_tv);
        mineInviteRedIcon = findView(R.id.mine_invite_red_icon);
        noCommitRedTv = findView(R.id.no_commit_red_tv);
        reviewRedTv = findView(R.id.review_red_tv);
        passRedTv = findView(R.id.pass_red_tv);
        noPassRedTv = findView(R.id.no_pass_red_tv);
        appealRedTv = findView(R.id.appeal_red_tv);
        signRedTv = findView(R.id.sign_red_tv);
        nicknameLayout = findView(R.id.nickname_layout);
        noLoginLayout = findView(R.id.no_login_layout);
    }

    @Override
    public void onPositionChanged(int position) {
        // The incomeTv check keeps this from touching unbound views when the tab is selected
        // before initView has run; a logged-out user gets no refresh here, while the event is
        // logged in every case.
        if (incomeTv != null && UserInfo.getUserInfo().isLogin()) {
            refreshUserInfo();
            // The same three loads as the logged-in branch of onResume, in a different order; each
            // is independent, so the order of their callbacks is not fixed.
            loadOrderStatus();
            loadBalance();
            loadSignState();
        }
        UmengHelper.logEvent("tab_mine");
    }

    @Override
    public void initData() {
        todayIncomeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Today's income opens task tab 2 and pending income opens tab 1; each label
                // shares its value's target so either part of the figure can be tapped.
                MyTaskTabActivity.start(getActivity(), 2);
            }
        });
        todayIncomeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTaskTabActivity.start(getActivity(), 2);
            }
        });
        checkIncomeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTaskTabActivity.start(getActivity(), 1);
                UmengHelper.logEvent("mine_my_task_list");
            }
        });
        checkIncomeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTaskTabActivity.start(getActivity(), 1);
                UmengHelper.logEvent("mine_my_task_list");
            }
        });

        exchangeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawAlipayActivity.start(getActivity());
                UmengHelper.logEvent("mine_withdraw");
            }
        });

        kefuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceHelper.openCustomerService(getActivity());
                UmengHelper.logEvent("mine_contack_kefu");
            }
        });

        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.start(getActivity());
                UmengHelper.logEvent("mine_setting");
            }
        });

        myRewardLabelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyRewardTabActivity.start(getActivity());
                UmengHelper.logEvent("mine_manage_task");
            }
        });

        myTaskLabelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new helper is built on every tap and toggles the task rows under the label
                // together with the arrow icon.
                ExpandCollapseHelper.create(getActivity(), myTaskLayout, myTaskArrowIv, 75)
                        .toggle();
            }
        });

        signLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignActivity1.start(getActivity());
                UmengHelper.logEvent("mine_sign");
            }
        });

        // This entry is only reachable while loadBalance has made it visible, which needs a
        // logged-in user and isShowInputInvite of 1.
        inputInviteCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputInviteCodeActivity.start(getActivity());
            }
        });

        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help page path gets the user's parameters added before SchemeRouter opens
                // it.
                SchemeRouter.handleUrl(getActivity(), UrlBuilder.appendUserParams("faq/faq.html"));
                UmengHelper.logEvent("mine_help_center");
            }
        });

        vipCenterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipTabActivity.start(getActivity());
            }
        });

        signRowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignActivity1.start(getActivity());
                UmengHelper.logEvent("mine_sign");
            }
        });

        noLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //未登录时点击跳转微信登陆
                LoginWithWeChatActivity.start(getActivity(), true);
            }
        });

        downloadManagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DownloadManagerActivity.class));

            }
        });

        myMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMessageActivity.start(getActivity());
                UmengHelper.logEvent("mine_my_message");
            }
        });

        billLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderTabActivity.start(getActivity(), 0);
                UmengHelper.logEvent("mine_order_list");
            }
        });
        rechargeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeActivity.start(getActivity());
                UmengHelper.logEvent("mine_recharge");
            }
        });

        // Converted once here, so the listener below compares raw scroll pixels against a fixed
        // pixel distance.
        scrollThreshold = DimensionUtils.dpToPx(40);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // There are three bands. At the top the bar is hidden and signLayout is shown.
                // Between 0 and scrollThreshold the bar fades in and signLayout is hidden. At or
                // past the threshold the bar is opaque and signLayout stays hidden.
                if (scrollY <= 0) {
                    // At the top the bar is also reset to full transparency, so it comes back with
                    // alpha 0 when scrolling starts again.
                    titleBarLayout.setVisibility(View.GONE);
                    titleBarLayout.setBackgroundColor(Color.argb(0, 0xff, 0xd2, 0x22));
                    titleBarTv.setTextColor(Color.argb(0, 0x2b, 0x2b, 0x2b));
                    signLayout.setVisibility(View.VISIBLE);
                } else if (scrollY > 0 && scrollY < scrollThreshold) {
                    titleBarLayout.setVisibility(View.VISIBLE);
                    // Alpha grows linearly with scroll; with a threshold of 120px (40dp at density
                    // 3) and scrollY 60, alpha is 127.5 and the cast gives 127.
                    float alpha = ((float) scrollY / scrollThreshold) * 255;
                    titleBarLayout.setBackgroundColor(Color.argb((int) alpha, 0xff, 0xd2, 0x22));
                    titleBarTv.setTextColor(Color.argb((int) alpha, 0x2b, 0x2b, 0x2b));
                    signLayout.setVisibility(View.GONE);
                } else {
                    // Fling or fast scrolling can skip the middle band, so this branch sets full
                    // opacity directly rather than relying on the fade having reached 255.
                    titleBarLayout.setVisibility(View.VISIBLE);
                    titleBarLayout.setBackgroundColor(Color.argb(0xff, 0xff, 0xd2, 0x22));
                    titleBarTv.setTextColor(Color.argb(0xff, 0x2b, 0x2b, 0x2b));
                    signLayout.setVisibility(View.GONE);
                }
            }
        });

        // Each row's tag is its child index, and that index is the task tab opened; the third row
        // opens tab 2. Reordering rows in the layout therefore changes which tab each one opens.
        for (int i = 0; i < myTaskLayout.getChildCount(); i++) {
            View child = myTaskLayout.getChildAt(i);
            child.setTag(i);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag was stored as an autoboxed Integer above, so the cast unboxes it
                    // back to the index.
                    int tag = (int) v.getTag();
                    MyTaskTabActivity.start(getActivity(), tag);
                    UmengHelper.logEvent("mine_my_task_list");
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While logged out the header is redrawn in its logged-out form and the balance figures go
        // back to zero; nothing is loaded.
        refreshUserInfo();
        // refreshUserInfo runs first in both branches so the header matches the login state before
        // any request returns.
        if (UserInfo.getUserInfo().isLogin()) {
            loadBalance();
            loadOrderStatus();
            loadSignState();
        } else {
            // Same zero state that loadBalance uses on failure, so a later login animates the
            // balance up from "0.00".
            lastBalance = "0.00";
            incomeTv.setText(lastBalance);
            todayIncomeTv.setText(lastBalance);
            checkIncomeTv.setText(lastBalance);
            inputInviteCodeLayout.setVisibility(View.GONE);
        }
    }
}
