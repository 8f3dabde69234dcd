package com.ixdemex.shangtaojin.mine.vip;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.api.OrderApi;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.DimensionUtils;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.common.utils.pay.PayActivity;
import com.ixdemex.shangtaojin.common.utils.pay.PayInfo;
import com.ixdemex.shangtaojin.common.view.FragmentAdapter;
import com.ixdemex.shangtaojin.common.view.dialog.TwoButtonDialog;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.vip.api.VipApi;
import com.ixdemex.shangtaojin.mine.vip.entity.VipInfo;
import com.ixdemex.shangtaojin.mine.vip.entity.VipTabInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.json.JSONObject;

/**
 * Membership screen. On start it shows the stored user's avatar and nickname, then loadVipData
 * fetches the membership state and a tab list. The state goes into vipInfo, and each tab becomes
 * one VipOptionsFragment in a ViewPager linked to a MagicIndicator tab strip. updateVipState
 * switches the header between member and non-member looks based on vipInfo.isvip. The pay button
 * and the non-member action create an order from vipInfo and pass it to PayActivity, while the
 * member action opens a cancel dialog. Both action handlers do nothing until a load has set
 * vipInfo.
 */
public class VipTabActivity extends BaseSwipeBackActivity {

    /**
     * The activity starts only when isLoginWithDialog returns true, and the intent is also passed
     * to that call. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VipTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (UserInfo.getUserInfo().isLoginWithDialog(intent, context)) {
            context.startActivity(intent);
        }
    }

    private ImageView vipIv;
    private ImageView avatarIv;
    private TextView nicknameTv;
    private ImageView vipFlagIv;
    private TextView totalAmountTv;
    private TextView payRightNowTv;
    private TextView payTv;
    private TextView alreadyOpenVipTv;
    private TextView rightTv;

    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    private NestedScrollView scrollView;
    private FragmentAdapter pagerAdapter;
    /**
     * These are the pages behind the ViewPager; the list is cleared and refilled on each
     * successful load.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * This is null until the first successful loadVipData and is replaced on each later one.
     * updateVipState, the cancel flow and createVipOrder all read it.
     */
    private VipInfo vipInfo;

    @Override
    public int getLayoutId() {
        return R.layout.vip_activity;
    }

    @Override
    public void initView() {

        vipIv = findViewById(R.id.vip_iv);
        avatarIv = findViewById(R.id.avatar_iv);
        nicknameTv = findViewById(R.id.nickname_tv);
        vipFlagIv = findViewById(R.id.vip_flag_iv);
        totalAmountTv = findViewById(R.id.total_amount_tv);
        payRightNowTv = findViewById(R.id.pay_right_now_tv);
        payTv = findViewById(R.id.pay_tv);
        alreadyOpenVipTv = findViewById(R.id.already_open_vip_tv);
        viewPager = findViewById(R.id.view_pager);
        magicIndicator = findViewById(R.id.magic_indicator);
        scrollView = findViewById(R.id.nested_scroll_view);
        // Makes the scroll view stretch its child to at least its own height when the content is
        // shorter.
        scrollView.setFillViewport(true);
        rightTv = findViewById(R.id.right_tv);
        rightTv.setText("会员说明");
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemeRouter.handleUrl(getActivity(), "http://www.baidu.com");
            }
        });

        payTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createVipOrder();
            }
        });

        payRightNowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A member gets the cancel dialog and a non-member goes to order creation. Taps
                // made before the first load finishes are ignored.
                if (vipInfo != null) {
                    if (vipInfo.isvip == 1) {
                        showCancelVipDialog();
                    } else {
                        createVipOrder();
                    }
                }
            }
        });

        // The refresh action reruns the full load, which rebuilds the header, tabs and pages.
        setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVipData();
            }
        });
    }

    /**
     * 取消会员？
     */
    private void showCancelVipDialog() {

        // The listener passed here shows the loading dialog and sends the cancel request.
        TwoButtonDialog.showWithGravity(getActivity(), "保证金将退还到账户余额<br />一个月只能取消一次，是否取消",
                "确认取消", "再看一眼", Gravity.CENTER, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoadingDialogUtils.showLoading(getActivity());
                        // A failed request closes the loading dialog and shows the error.
                        new VipApi().cancelVip(new ResultCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                LoadingDialogUtils.dismissLoading();
                                // On success only the local flag is set to 0 and the header is
                                // redrawn; nothing is reloaded, so the tabs stay as they were. The
                                // response message is toasted whether the call succeeded or not.
                                if (ResponseParser.isSuccess(data)) {
                                    vipInfo.isvip = 0;
                                    updateVipState();
                                }
                                showToast(ResponseParser.getMsg(data));
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                LoadingDialogUtils.dismissLoading();
                                showExceptionToast(ex);
                            }
                        });
                    }
                }, null);
    }

    private void updateVipState() {

        // The price text is set in both states even though members don't see it, so it is already
        // correct if the state flips back to non-member after a cancel.
        totalAmountTv.setText("￥" + vipInfo.vip);

        // Only exactly 1 counts as a member; any other value, for example 2, takes the non-member
        // branch with the grey icon and the open button.
        if (vipInfo.isvip == 1) {
            vipFlagIv.setImageResource(R.mipmap.vip_yes_flag_icon);
            vipIv.setImageResource(R.mipmap.vip_buy_icon);
            alreadyOpenVipTv.setVisibility(View.VISIBLE);
            totalAmountTv.setVisibility(View.GONE);
            payTv.setVisibility(View.GONE);
            payRightNowTv.setText("取消会员");
        } else {
            vipFlagIv.setImageResource(R.mipmap.vip_no_flag);
            vipIv.setImageResource(R.mipmap.vip_grey);
            alreadyOpenVipTv.setVisibility(View.GONE);
            totalAmountTv.setVisibility(View.VISIBLE);
            payTv.setVisibility(View.VISIBLE);
            payRightNowTv.setText("开通会员");
        }
    }

    private void loadVipData() {

        // The loading dialog shown here is dismissed first thing in both callbacks.
        LoadingDialogUtils.showLoading(getActivity());
        new VipApi().getVipList(new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(data)) {
                    hideEmptyView();
                    // fragments is cleared only after a success response, so a failed reload keeps
                    // the old pages.
                    fragments.clear();
                    JSONObject jsonObject = ResponseParser.getData(data);
                    // optString returns an empty string when "vipinfo" is absent, and the same
                    // holds for "tab" below.
                    String vipJson = jsonObject.optString("vipinfo");
                    vipInfo = ResponseParser.parseObject(vipJson, VipInfo.class);

                    updateVipState();

                    // parse tab list
                    String tabJson = jsonObject.optString("tab");
                    // The anonymous TypeToken subclass keeps the List<VipTabInfo> type argument at
                    // runtime, so Gson-style parsing yields VipTabInfo elements rather than
                    // generic maps.
                    Type listType = new TypeToken<List<VipTabInfo>>() {
                    }.getType();
                    final List<VipTabInfo> tabs = (List<VipTabInfo>) ResponseParser.parseValue(tabJson, listType);
                    // A missing or empty tab list leaves the navigator and pager as they were set
                    // before.
                    if (tabs != null && tabs.size() > 0) {
                        for (int i = 0; i < tabs.size(); i++) {
                            VipTabInfo tabInfo = tabs.get(i);
                            VipOptionsFragment fragment = new VipOptionsFragment();
                            fragment.setTabInfo(tabInfo);
                            fragments.add(fragment);
                        }

                        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
                        // Adjust mode spreads the titles evenly across the strip's width instead
                        // of letting them scroll. Each side gets 5 dp of padding.
                        commonNavigator.setAdjustMode(true);
                        commonNavigator.setLeftPadding(DimensionUtils.dpToPx(5.0F));
                        commonNavigator.setRightPadding(DimensionUtils.dpToPx(5.0F));

                        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                            @Override
                            public int getCount() {
                                // The count comes from the same tabs list that built fragments,
                                // one fragment per tab, so title index i and page i always match.
                                return tabs.size();
                            }

                            @Override
                            public IPagerIndicator getIndicator(Context context) {
                                LinePagerIndicator indicator = new LinePagerIndicator(context);
                                // MODE_EXACTLY draws the line at the fixed size set below, 10 dp
                                // wide and 4 dp tall, instead of at the title's width.
                                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                                indicator.setLineHeight(UIUtil.dip2px(context, 4.0));
                                indicator.setLineWidth(UIUtil.dip2px(context, 10.0));
                                // The two interpolators drive the line's two edges at different
                                // rates, so the line stretches and then shrinks while a page swipe
                                // is in progress.
                                indicator.setStartInterpolator(new AccelerateInterpolator());
                                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                                indicator.setColors(ContextCompat.getColor(getActivity(), R.color.themeYellowColor));

                                return indicator;
                            }

                            @Override
                            public IPagerTitleView getTitleView(Context context, final int index) {
                                final CommonPagerTitleView titleView = new CommonPagerTitleView(context);
                                View view = getLayoutInflater()
                                        .inflate(R.layout.vip_tab_item, titleView, false);
                                titleView.setContentView(view);
                                TextView iconView = view.findViewById(R.id.icon_iv);
                                final TextView titleTv = view.findViewById(R.id.title_tv);
                                VipTabInfo tabInfo = tabs.get(index);
                                titleTv.setText(tabInfo.name);
                                // An istuijian value of 0 hides the icon, and any other value
                                // shows it.
                                iconView.setVisibility(tabInfo.istuijian == 0 ? View.GONE : View.VISIBLE);
                                titleView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping a title moves the pager. ViewPagerHelper.bind
                                        // below carries the pager's movement back to the strip, so
                                        // the two stay in step in both directions.
                                        viewPager.setCurrentItem(index);
                                    }
                                });

                                titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                                    @Override
                                    public void onSelected(int index, int totalCount) {
                                        // Selection and deselection only swap the text color.
                                        // onLeave and onEnter are empty, so the color does not
                                        // blend gradually while swiping.
                                        titleTv.setTextColor(getResources().getColor(R.color.textColor2b));
                                    }

                                    @Override
                                    public void onLeave(int index, int totalCount, float leavePercent,
                                                        boolean leftToRight) {

                                    }

                                    @Override
                                    public void onDeselected(int index, int totalCount) {
                                        titleTv.setTextColor(getResources().getColor(R.color.textColor999));
                                    }

                                    @Override
                                    public void onEnter(int index, int totalCount, float enterPercent,
                                                        boolean leftToRight) {

                                    }
                                });

                                return titleView;
                            }
                        });

                        magicIndicator.setNavigator(commonNavigator);

                        // A new adapter is built on each load, over the shared fragments list,
                        // which now holds exactly the pages just created.
                        pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
                        viewPager.setAdapter(pagerAdapter);

                        // Binding makes the indicator follow the pager's page changes and scroll
                        // offsets.
                        ViewPagerHelper.bind(magicIndicator, viewPager);

                    }

                } else {
                    // On a non-success response the raw response goes to showMessageToast and the
                    // empty view is shown. hideEmptyView on the next success clears it.
                    showMessageToast(data);
                    showEmpty();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                showExceptionToast(ex);
                // On a request error the loading dialog closes, a toast explains the error, and
                // the screen switches to the error state, from which the refresh listener can
                // reload.
                showExceptionState(ex);
            }
        });

    }

    @Override
    public void initListeners() {

        // The avatar and nickname come from the locally stored UserInfo, not from the membership
        // response. The placeholder image stands in until the avatar loads.
        ImageLoadUtils.loadWithPlaceholder(getActivity(), UserInfo.getUserInfo().getHeadimgurl(),
                avatarIv, R.mipmap.no_login_avatar);

        nicknameTv.setText(UserInfo.getUserInfo().getNickname());

        // The first data load starts here.
        loadVipData();
    }

    @Override
    public String getTitleText() {
        return "会员权益";
    }

    public void createVipOrder() {

        // Does nothing until a load has set vipInfo. Its id names the product being ordered.
        if (vipInfo == null) {
            return;
        }
        LoadingDialogUtils.showLoading(getActivity());
        new OrderApi().getVipOrder(vipInfo.id, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(data)) {
                    JSONObject jsonObject = ResponseParser.getData(data);
                    // optString gives an empty string if "orderNum" is absent. vip + "" turns the
                    // price into text; for example, a value of 99 held as an int becomes "99".
                    String orderNo = jsonObject.optString("orderNum");
                    PayInfo payInfo = new PayInfo();
                    payInfo.setOrderNo(orderNo);
                    payInfo.setProductName("购买VIP");
                    payInfo.setDescription("保证金");
                    payInfo.setProductId(vipInfo.id);
                    payInfo.setPayAmount(vipInfo.vip + "");
                    payInfo.setIcon(UserInfo.getUserInfo().getHeadimgurl());
                    PayActivity
                            .startForPayInfo(getActivity(), 3, payInfo);
                    // This screen closes once PayActivity has been started, so going back from
                    // payment does not return here.
                    finish();
                } else {
                    // Failures here read getErrorMsg, whereas the cancel flow toasts getMsg.
                    showToast(ResponseParser.getErrorMsg(data));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                showExceptionToast(ex);
            }
        });
    }
}
