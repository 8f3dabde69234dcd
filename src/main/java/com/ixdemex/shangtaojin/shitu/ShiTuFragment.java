/*
 * Drives the invite tab, which shows the user's invite code as one boxed character per view,
 * statistics and rule text fetched through PupilApi, and an optional banner. initView finds the
 * views, sets up the listeners and sizes the banner. initData registers for EventBus and draws the
 * invite code. Loading runs through the pull-to-refresh listener, which autoRefresh starts for
 * logged-in users and which also runs again after a LoginEvent. The last parsed statistics are
 * kept in shituInfo and drawn by showInfo. Taps on the statistic tiles open MyInviteListActivity
 * with a key naming the list, and each tap is logged through UmengHelper.
 */
package com.ixdemex.shangtaojin.shitu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseFragment;
import com.ixdemex.shangtaojin.common.entity.DataResult;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.DimensionUtils;
import com.ixdemex.shangtaojin.common.utils.ScreenUtils;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.eventbus.LoginEvent;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.common.utils.umeng.ShareManager;
import com.ixdemex.shangtaojin.common.utils.umeng.UmengHelper;
import com.ixdemex.shangtaojin.common.view.ViewHelper;
import com.ixdemex.shangtaojin.home.entity.BannerInfo;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.shitu.entity.ShituInfo;
import com.ixdemex.shangtaojin.shitu.myinvite.MyInviteListActivity;
import com.ixdemex.shangtaojin.shitu.pupil.PupilApi;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShiTuFragment extends BaseFragment {

    private View myGoodFriendLayout;
    private View waitForAwardLayout;
    private View todayInviteLayout;
    private View alreadyGetAwardLayout;
    private LinearLayout myInviteCodeLayout;
    private Banner banner;
    private SmartRefreshLayout refreshLayout;
    private TextView inviteGoodFriendsTv;
    private TextView copyInviteCodeTv;
    private TextView myGoodFriendNumTv;
    private TextView todayInviteNumTv;
    private TextView alreadyGetAwardTv;
    private TextView waitForAwardTv;
    private TextView ruleContentTv;
    private TextView historyInviteRecordTv;
    private TextView inviteTipsTv;
    /**
     * The last successfully parsed statistics, written only in the success branch of
     * loadShituInfo.
     */
    private ShituInfo shituInfo;

    private void showInfo(ShituInfo info) {
        if (info == null) {
            return;
        }
        // Each value is turned into a string and passed through Html.fromHtml, so numbers show as
        // their text and any markup in the remark and rule fields is rendered.
        inviteTipsTv.setText(Html.fromHtml(info.getRemark() + ""));

        myGoodFriendNumTv.setText(Html.fromHtml(info.getTotalPupilNum() + ""));
        todayInviteNumTv.setText(Html.fromHtml(info.getTodayPupilNum() + ""));
        alreadyGetAwardTv.setText(Html.fromHtml(info.getRewardsAmount() + ""));
        waitForAwardTv.setText(Html.fromHtml(info.getAwaitAmount() + ""));
        ruleContentTv.setText(Html.fromHtml(info.getRulerremark() + ""));

        // The banner is shown only when there is at least one image; a null or empty list hides it
        // entirely.
        if (info.getImagesList() != null && info.getImagesList().size() > 0) {
            banner.setVisibility(View.VISIBLE);
            //设置图片集合
            banner.b(info.getImagesList());
            banner.a(7);

            //设置图片加载器
            banner.a(new ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageLoadUtils.load(context, ((BannerInfo) path).getImage(), imageView);
                }
            });
            banner.a(new com.youth.banner.a.b() {
                @Override
                public void a(View view, int position) {
                    // The tapped position indexes the same image list of info, and that entry's
                    // jump URL is passed to SchemeRouter.
                    BannerInfo bannerInfo = info.getImagesList().get(position);
                    SchemeRouter.handleUrl(getActivity(), bannerInfo.getJumpUrl());
                    Log.i("json", "with = " + view.getWidth() + "height = " + view.getHeight());
                }
            });

            banner.a();
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the invite code into single characters and inflates one cell for each, so a code such
     * as "AB12" gives four cells. A null or empty code hides the row.
     */
    private void renderInviteCode() {
        String inviteCode = UserInfo.getUserInfo().getMyInvite();
        if (!TextUtils.isEmpty(inviteCode)) {
            myInviteCodeLayout.setVisibility(View.VISIBLE);
            // Old cells are cleared first because this method runs from initData and again on each
            // login, and without this the characters would be appended twice.
            myInviteCodeLayout.removeAllViews();
            // The 3.5 dp margin goes on both sides of every cell, so adjacent characters sit 7 dp
            // apart.
            int margin = DimensionUtils.dpToPx(3.5f);
            for (int i = 0; i < inviteCode.length(); i++) {
                View view = getLayoutInflater().inflate(R.layout.shitu_invite_code_item,
                        myInviteCodeLayout, false);
                TextView textView = view.findViewById(R.id.text_tv);
                textView.setText(inviteCode.charAt(i) + "");
                // The cast holds because the cell was inflated against myInviteCodeLayout, a
                // LinearLayout, which supplies LinearLayout params even when attachToRoot is
                // false.
                LinearLayout.LayoutParams layoutParams =
                        (LinearLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = margin;
                layoutParams.rightMargin = margin;
                view.setLayoutParams(layoutParams);
                myInviteCodeLayout.addView(view);
            }
        } else {
            myInviteCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Logged-out users skip the request entirely, including when it is started by a pull to
     * refresh; such a refresh is finished at once.
     */
    private void loadShituInfo() {
        if (!UserInfo.getUserInfo().isLogin()) {
            refreshLayout.finishRefresh();
            return;
        }
        new PupilApi().loadPupilStat(new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The refresh indicator is stopped before the response is parsed, so it ends on
                // success, on a failed result and on a network failure alike.
                refreshLayout.finishRefresh();
                if (ResponseParser.isSuccess(response)) {
                    DataResult<ShituInfo> dataResult = ResponseParser.parse(response,
                            ShituInfo.class);
                    shituInfo = dataResult.getData();
                    showInfo(shituInfo);
                } else {
                    // A response the parser does not mark as successful is not parsed; it is shown
                    // to the user as a toast.
                    showMessageToast(response);
                }
            }

            @Override
            public void onFailure(Throwable e, boolean isOnCallback) {
                refreshLayout.finishRefresh();
                showExceptionToast(e);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.shitu_fragment;
    }

    @Override
    public void initView() {
        refreshLayout = findView(R.id.refresh_layout);

        banner = findView(R.id.banner);
        copyInviteCodeTv = findView(R.id.copy_my_invite_code_tv);
        inviteGoodFriendsTv = findView(R.id.invite_good_friends_tv);
        inviteTipsTv = findView(R.id.invite_good_friends_tips_tv);
        myGoodFriendNumTv = findView(R.id.my_good_friend_num_tv);
        todayInviteNumTv = findView(R.id.today_invite_num_tv);
        alreadyGetAwardTv = findView(R.id.already_get_award_tv);
        waitForAwardTv = findView(R.id.wait_for_award_tv);
        ruleContentTv = findView(R.id.rule_content_tv);
        historyInviteRecordTv = findView(R.id.history_invite_record_tv);

        myInviteCodeLayout = findView(R.id.my_invite_code_layout);
        myGoodFriendLayout = findView(R.id.my_good_friend_layout);
        todayInviteLayout = findView(R.id.today_invite_layout);
        waitForAwardLayout = findView(R.id.wait_for_award_layout);
        alreadyGetAwardLayout = findView(R.id.already_get_award_layout);

        // Pull-to-refresh is turned on and load-more is turned off, because this screen loads only
        // a single block of data.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);

        ViewHelper.setHeightByScreen(getActivity(), rootView, R.id.status_view);

        if (UserInfo.getUserInfo().isLogin()) {
            // autoRefresh is delayed by 100 ms, so the refresh listener set just below is already
            // in place when the refresh starts and calls loadShituInfo.
            refreshLayout.autoRefresh(100);
        }

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadShituInfo();
            }
        });
        // Copies the current invite code to the system clipboard as plain text with the label
        // "text".
        copyInviteCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取剪贴板管理器：
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context
                        .CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData clipData = ClipData.newPlainText("text",
                        UserInfo.getUserInfo().getMyInvite());
                // 将ClipData内容放到系统剪贴板里。
                clipboard.setPrimaryClip(clipData);
                showToast("复制成功！");
                UmengHelper.logEvent("shitu_copy");
            }
        });
        inviteGoodFriendsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing happens only when the user is logged in, through a dialog check
                // otherwise; the share event is logged in both cases.
                if (UserInfo.getUserInfo().isLoginWithDialog(getActivity())) {
                    ShareManager.getInstance().fetchShareInfo(getActivity(), "shitu", true, null);
                }
                UmengHelper.logEvent("shitu_share");
            }
        });

        myGoodFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tile passes its own key to MyInviteListActivity: "my_friends",
                // "today_invite", "already" or "will_awards".
                MyInviteListActivity.start(getActivity(), "my_friends");
                UmengHelper.logEvent("shitu_my_good_friend");
            }
        });

        todayInviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyInviteListActivity.start(getActivity(), "today_invite");
                UmengHelper.logEvent("shitu_today_invite");
            }
        });

        alreadyGetAwardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyInviteListActivity.start(getActivity(), "already");
                UmengHelper.logEvent("shitu_already");
            }
        });

        waitForAwardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyInviteListActivity.start(getActivity(), "will_awards");
                UmengHelper.logEvent("shitu_will_income");
            }
        });

        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        // The banner height is set to 7/18 of the screen width, so a 1080 px wide screen gives
        // 1080 * 7 / 18 = 420 px. Multiplying before dividing keeps the integer result exact.
        layoutParams.height = ScreenUtils.getScreenWidth() * 7 / 18;
        banner.setLayoutParams(layoutParams);
    }

    @Override
    public void onPositionChanged(int position) {
        // Logs a tab view each time the tab's position changes.
        UmengHelper.logEvent("tab_shitu");
    }

    @Override
    public void initData() {
        // The registration check lets initData run more than once, since EventBus rejects
        // registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        renderInviteCode();
    }

    @Override
    public void onDestroy() {
        // The fragment is unregistered before destruction so EventBus does not keep delivering
        // login events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent loginEvent) {
        // Runs on the main thread and acts only when the user is now logged in. The invite code is
        // drawn again from the fresh UserInfo, and the statistics are reloaded.
        if (UserInfo.getUserInfo().isLogin()){
            refreshLayout.autoRefresh(100);
            renderInviteCode();
            loadShituInfo();
        }
    }
}
