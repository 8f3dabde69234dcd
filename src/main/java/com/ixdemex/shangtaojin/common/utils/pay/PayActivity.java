/*
 * Shows the order payment screen and runs one payment through to the success page. How it fills
 * the screen depends on fromType: 0 reads the reward held by PublishManager, 1 appends places to a
 * reward, 2 continues an unpaid reward order, and 3 pays a membership fee from a PayInfo. initView
 * must run before initListeners, because initListeners reads the intent and writes into the views
 * initView found. On the pay button, each branch ends in submitPay. submitPay asks OrderApi to
 * create a payment, hands the returned pay string to PayManager, and opens PaySuccessActivity when
 * the result is "0". Fields such as amount, missionId, fromType and payType are shared between the
 * click handlers and the async callbacks.
 */
package com.ixdemex.shangtaojin.common.utils.pay;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.api.OrderApi;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.MoneyUtils;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.common.view.dialog.TwoButtonDialog;
import com.ixdemex.shangtaojin.mine.api.MemberApi;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.myreward.MyRewardDetailActivity;
import com.ixdemex.shangtaojin.mine.publish.api.MissionApi;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;
import com.ixdemex.shangtaojin.mine.publish.PublishManager;
import com.ixdemex.shangtaojin.mine.publish.entity.PayResultInfo;
import com.ixdemex.shangtaojin.mine.withdraw.api.WithdrawApi;

import org.json.JSONObject;

/**
 * 支付订单详情
 *
 */
public class PayActivity extends BaseSwipeBackActivity {

    /**
     * Set only when fromType is 1 or 2. The fromType 1 text watcher reads its price to recompute
     * the total.
     */
    private RewardInfo rewardInfo;
    /**
     * 是否是追加还是正常支付
     * 0-正常支付
     * 1-追加
     * 2-订单支付
     * 3-充值
     */
    private int fromType;
    /**
     * Starts as the intent extra, but bindRewardInfo and the fromType 1 branch overwrite it from
     * the reward. Back navigation and the append and continue API calls use this value.
     */
    private String missionId;
    private String orderNo;
    /**
     * Total still to pay, kept as a string. The text watcher updates it when the place count
     * changes, and updateBalanceCheck compares it against the user's balance.
     */
    private String amount;
    //报名参与人数
    private int addNum;
    /**
     * Read from the intent only when fromType is 3. Its order number is what submitPay charges in
     * that case.
     */
    private PayInfo payInfo;

    //支付选取
    private String payType;

    private ImageView iconView;
    private TextView taskTitleView;
    private TextView contentTextView;
    private TextView awardsView;
    private TextView totalAmountView;
    private TextView balanceView;
    private TextView overDateView;

    //控制按钮
    private TextView addButton;
    private TextView subtractButton;
    private View addNumLayout;
    private EditText joinNumEdit;

    //支付方式
    private View balanceLayout;
    private View alipayLayout, wechatLayout;
    private CheckBox balanceCheckBox, alipayCheckBox, wechatCheckBox;

    //支付
    private TextView payButton;

    /**
     * 打开支付页面
     *
     * @param context
     * @param fromType 从某个页面过来的
     * @param payInfo
     */
    public static void startForPayInfo(Context context, int fromType, PayInfo payInfo) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity. The
        // PayInfo goes in as a Serializable extra, which initListeners casts back for fromType 3.
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("fromType", fromType);
        intent.putExtra("payInfo", payInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The RewardInfo travels as a Serializable extra, and initListeners reads it back only for
     * fromType 1 and 2.
     */
    public static void startForReward(Context context, int fromType, RewardInfo rewardInfo) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("fromType", fromType);
        intent.putExtra("rewardInfo", rewardInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * No fromType extra is added, so initListeners reads the default 0 and binds the reward held
     * by PublishManager; the orderNo passed here is what fromType 0 pays.
     */
    public static void startForOrder(Context context, String orderNo, String missionId) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("missionId", missionId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Fills the header from a reward and also sets missionId and amount, which later payment and
     * balance checks rely on. When the reward has no logo, the current user's avatar is shown
     * instead.
     */
    private void bindRewardInfo(RewardInfo task) {
        missionId = task.getMissionId();
        String logo = task.getLogo();
        String questTitle = task.getQuestTitle();
        String remainPlaces = task.getRemainPlaces();
        amount = task.getAmount();

        if (!TextUtils.isEmpty(logo)) {
            ImageLoadUtils.load(getActivity(), logo, iconView);
        } else {
            ImageLoadUtils.load(getActivity(), UserInfo.getUserInfo().getHeadimgurl(), iconView);
        }
        taskTitleView.setText(questTitle);
        contentTextView.setText(String.format("剩余%s", remainPlaces));
        awardsView.setText("￥" + MoneyUtils.formatMoney(task.getPrice()));
        overDateView.setVisibility(View.VISIBLE);
        totalAmountView.setText("￥" + MoneyUtils.formatAmount(amount));
        // Shows the balance cached in UserInfo. loadBalance later overwrites this once the server
        // replies.
        balanceView.setText("￥" + UserInfo.getUserInfo().getBalance());
    }


    private void submitPay(String orderNo, String bizType) {
        // Reset first so a channel left over from an earlier submit is not reused when no box is
        // checked now.
        payType = null;
        // The checks run in order and each one overwrites payType, so Alipay beats WeChat and
        // WeChat beats balance. For example, with balance and Alipay both ticked the channel is
        // ALIPAY_BALANCE. With only balance ticked it is BALANCE.
        if (balanceCheckBox.isChecked()) {
            payType = PAY_CHANNEL.BALANCE;
        }
        if (wechatCheckBox.isChecked()) {
            payType = PAY_CHANNEL.WECHAT_BALANCE;
        }
        if (alipayCheckBox.isChecked()) {
            payType = PAY_CHANNEL.ALIPAY_BALANCE;
        }
        if (payType == null) {
            showToast("请选择支付方式");
            return;
        }

        // The loading dialog is dismissed in both onSuccess and onError, so it never stays up
        // after the request ends.
        LoadingDialogUtils.showLoading(getActivity());
        OrderApi orderApi = new OrderApi();
        orderApi.createPayment(orderNo, payType, bizType,
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LoadingDialogUtils.dismissLoading();
                        if (ResponseParser.isSuccess(result)) {
                            JSONObject json = ResponseParser.parseObject(result);
                            String payInfoStr = json.optString("payInfoString");
                            String payStatus = json.optString("payStatus");
                            PayResultInfo payResultInfo = new PayResultInfo();
                            payResultInfo.taskId = json.optString("missionId");
                            payResultInfo.payTime = json.optString("payTime");
                            payResultInfo.payAmount = json.optString("payAmount");
                            payResultInfo.orderId = json.optString("orderNum");
                            payResultInfo.payType = payType;
                            // A payStatus of "0" means the server already settled the payment, so
                            // no third-party app is launched and the screen jumps straight to the
                            // success page.
                            if ("0".equalsIgnoreCase(payStatus)) {
                                // fromType 3 (membership fee) maps to success source 2, which
                                // routes to the VIP page. Every other fromType maps to 0, which
                                // opens the task detail.
                                PaySuccessActivity.start(getActivity(), payResultInfo,
                                        fromType == 3 ? 2 : 0);
                                finish();
                                return;
                            }
                            //支付回调
                            PayCallback payCallback = new PayCallback() {
                                @Override
                                public void onPayResult(String payResult, String resultInfo) {
                                    // Reached after the external Alipay or WeChat flow returns.
                                    // Any code other than "0" stays on this page and shows the
                                    // message parsed from resultInfo.
                                    if ("0".equals(payResult)) {
                                        PaySuccessActivity.start(getActivity(), payResultInfo,
                                                fromType == 3 ? 2 : 0);
                                        finish();
                                    } else {
                                        showToast(ResponseParser.parseMessage(resultInfo));
                                    }
                                }
                            };
                            //调起支付
                            PayManager.getInstance().pay(getActivity(), payType, payInfoStr, payCallback);
                        } else {
                            // The server refused to create the payment, so the message from its
                            // response is shown and no payment is started.
                            showMessageToast(result);
                        }
                    }

                    @Override
                    public void onError(Throwable th, boolean isOnCallback) {
                        LoadingDialogUtils.dismissLoading();
                        showExceptionToast(th);
                    }
                });
    }


    /**
     * Loads the channels the server offers and shows or hides the Alipay and WeChat rows. The
     * balance row is never hidden here.
     */
    private void loadPayMethods() {
        LoadingDialogUtils.showLoading(getActivity());
        WithdrawApi api = new WithdrawApi();
        api.loadExchangeChannels(1, new ResultCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LoadingDialogUtils.dismissLoading();

                if (ResponseParser.isSuccess(result)) {
                    // This matches a substring anywhere in the raw response text rather than
                    // parsing the JSON, so any field containing "alipay" makes the row visible.
                    if (result.contains("alipay")) {
                        alipayLayout.setVisibility(View.VISIBLE);
                    } else {
                        alipayLayout.setVisibility(View.GONE);
                    }
                    if (result.contains("wechat")) {
                        wechatLayout.setVisibility(View.VISIBLE);
                    } else {
                        wechatLayout.setVisibility(View.GONE);
                    }
                } else {
                    showMessageToast(result);
                }
            }

            @Override
            public void onError(Throwable th, boolean isOnCallback) {
                showExceptionToast(th);
                LoadingDialogUtils.dismissLoading();
            }
        });
    }

    /**
     * Refreshes the balance without a loading dialog. On success it also reruns the Alipay
     * pre-check against the new value.
     */
    private void loadBalance() {
        MemberApi api = new MemberApi();
        api.loadBalance(new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (ResponseParser.isSuccess(response)) {
                    //更新余额
                    balanceView.setText("￥" + UserInfo.getUserInfo().getBalance());
                    updateBalanceCheck();
                } else {
                    // A failed or refused request shows "--" in place of a balance.
                    balanceView.setText("--");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                balanceView.setText("--");
            }
        });
    }

    /**
     * Ticks Alipay when the amount is larger than the balance and unticks it otherwise. For
     * example, an amount of 50 against a balance of 30 ticks Alipay, while 20 against 30 unticks
     * it. The WeChat and balance boxes are not touched.
     */
    private void updateBalanceCheck() {
        try {
            if (MoneyUtils.parseAmount(amount) > MoneyUtils.parseAmount(UserInfo.getUserInfo().getBalance())) {
                //余额支付不足
                alipayCheckBox.setChecked(true);
            } else {
                //余额支付足够
                alipayCheckBox.setChecked(false);
            }
        } catch (Exception e) {
            // If either value cannot be parsed, the exception is only printed and the Alipay box
            // keeps its current state.
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.pay_activity;
    }

    @Override
    public void initView() {
        // Finds every view and wires the place stepper, the channel rows and the pay button. The
        // pay handler reads fromType, which is only set later in initListeners.
        payButton = findViewById(R.id.pay_tv);
        iconView = findViewById(R.id.icon_iv);
        taskTitleView = findViewById(R.id.task_title_tv);
        contentTextView = findViewById(R.id.content_tv);
        awardsView = findViewById(R.id.awards_tv);
        totalAmountView = findViewById(R.id.total_amount_tv);
        balanceView = findViewById(R.id.balance_tv);
        overDateView = findViewById(R.id.over_date_tv);
        addNumLayout = findViewById(R.id.add_num_layout);
        joinNumEdit = findViewById(R.id.join_num_et);

        balanceLayout = findViewById(R.id.balance_layout);
        alipayLayout = findViewById(R.id.alipay_layout);
        wechatLayout = findViewById(R.id.wechat_layout);
        balanceCheckBox = findViewById(R.id.balance_checkbox);
        alipayCheckBox = findViewById(R.id.alipay_checkbox);
        wechatCheckBox = findViewById(R.id.wechat_checkbox);

        addButton = findViewById(R.id.btn_add);
        subtractButton = findViewById(R.id.btn_subtract);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNum++;
                // Setting the text fires the fromType 1 text watcher, which reparses the count and
                // recomputes amount and the total. The cursor is then moved to the end.
                joinNumEdit.setText(addNum + "");
                joinNumEdit.setSelection(joinNumEdit.getText().length());
            }
        });
        subtractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNum--;
                // The count never goes below zero, so pressing minus at 0 keeps it at 0.
                if (addNum <= 0) {
                    addNum = 0;
                }
                joinNumEdit.setText(addNum + "");
                joinNumEdit.setSelection(joinNumEdit.getText().length());
            }
        });

        balanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the balance row only ever ticks its box and never unticks it. Balance
                // can therefore combine with either Alipay or WeChat.
                balanceCheckBox.setChecked(true);
            }
        });

        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alipay and WeChat exclude each other. Ticking one through its row unticks the
                // other, while tapping a ticked row just unticks it.
                alipayCheckBox.setChecked(!alipayCheckBox.isChecked());
                if (alipayCheckBox.isChecked()) {
                    wechatCheckBox.setChecked(false);
                }
            }
        });

        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatCheckBox.setChecked(!wechatCheckBox.isChecked());
                if (wechatCheckBox.isChecked()) {
                    alipayCheckBox.setChecked(false);
                }
            }
        });
        setSwipeBackEnable(false);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bizType = "";
                if (fromType == 0) {
                    //单次付款
                    bizType = "payQuest";
                    // This pays the orderNo extra from the intent, which only startForOrder
                    // supplies.
                    submitPay(orderNo, bizType);
                } else if (fromType == 1) {
                    //在原有基础上追加付款
                    String value = joinNumEdit.getText().toString();
                    // The count is reparsed from the field rather than taken from addNum, so a
                    // typed value counts. A count of zero or less stops before any request is
                    // sent.
                    int count = MoneyUtils.parseCount(value);
                    if (count <= 0) {
                        showToast("数量必须大于零");
                        return;
                    }
                    LoadingDialogUtils.showLoading(getActivity());
                    MissionApi api = new MissionApi();
                    // The server first creates an order for the extra places. Its returned
                    // orderNum is then charged through submitPay with the same "payQuest" business
                    // type.
                    api.appendPlaces(missionId, count + "", new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LoadingDialogUtils.dismissLoading();
                            if (ResponseParser.isSuccess(result)) {
                                JSONObject json = ResponseParser.parseObject(result);
                                String orderNum = json.optString("orderNum");
                                submitPay(orderNum, "payQuest");
                            } else {
                                showToast(ResponseParser.getErrorMessage(result));
                            }
                        }

                        @Override
                        public void onError(Throwable th, boolean isOnCallback) {
                            showExceptionToast(th);
                            LoadingDialogUtils.dismissLoading();
                        }
                    });
                } else if (fromType == 2) {
                    //上次未付待追单
                    MissionApi api = new MissionApi();
                    // Asks the server for the pending order number of this mission and then pays
                    // it. Unlike the append path, no loading dialog is shown during this request.
                    api.payOrder(missionId, new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            if (ResponseParser.isSuccess(result)) {
                                JSONObject json = ResponseParser.parseObject(result);
                                String orderNum = json.optString("orderNum");
                                submitPay(orderNum, "payQuest");
                            } else {
                                showMessageToast(result);
                            }
                        }

                        @Override
                        public void onError(Throwable th, boolean isOnCallback) {
                            showExceptionToast(th);
                        }
                    });
                } else if (fromType == 3) {
                    //支付会员费用
                    bizType = "payVip";
                    // Membership payments charge the order number inside PayInfo, not the orderNo
                    // field.
                    submitPay(payInfo.getOrderNo(), bizType);
                }
            }
        });
    }

    @Override
    public void initListeners() {
        // When fromType is absent it defaults to 0, which is the normal single-payment path.
        missionId = getIntent().getStringExtra("missionId");
        orderNo = getIntent().getStringExtra("orderNo");
        fromType = getIntent().getIntExtra("fromType", 0);
        if (fromType == 0) {
            // The reward comes from PublishManager's shared state rather than from the intent, so
            // it must be set before this page opens with fromType 0.
            RewardInfo task = PublishManager.getInstance().getRewardInfo();
            bindRewardInfo(task);
            addNumLayout.setVisibility(View.GONE);
        } else if (fromType == 1) {
            //追加价格
            rewardInfo = (RewardInfo) getIntent().getSerializableExtra("rewardInfo");
            // The reward's mission id replaces any missionId extra.
            missionId = rewardInfo.getMissionId();
            bindRewardInfo(rewardInfo);
            addNumLayout.setVisibility(View.VISIBLE);
            // setSelection(1) needs the field's text to be at least one character long at this
            // point, or it throws.
            joinNumEdit.setSelection(1);
            joinNumEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty field shows a zero total, but amount and addNum keep their previous
                    // values.
                    if (s == null || "".equals(s.toString())) {
                        totalAmountView.setText("￥0.00");
                    } else {
                        int nCount = MoneyUtils.parseCount(s.toString());
                        addNum = nCount;
                        // The new total is price times count. For example, a price of 2.5 with
                        // text "4" sets addNum to 4 and amount to the formatted form of 10.0.
                        amount = MoneyUtils.formatMoney(rewardInfo.getPrice() * nCount);
                        totalAmountView.setText("￥" + amount);
                    }
                    // The Alipay pre-check is rerun on each edit, so a total that grows past the
                    // balance ticks Alipay.
                    updateBalanceCheck();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else if (fromType == 2) {
            //继续付款
            rewardInfo = (RewardInfo) getIntent().getSerializableExtra("rewardInfo");
            bindRewardInfo(rewardInfo);
            addNumLayout.setVisibility(View.GONE);
        } else if (fromType == 3) {
            // Membership payment uses only PayInfo. No icon is loaded and the expiry line is
            // hidden.
            payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
            //会员费支付
            addNumLayout.setVisibility(View.GONE);
            String title = payInfo.getProductName();
            String money = payInfo.getPayAmount();
            String description = payInfo.getDescription();
            taskTitleView.setText(title);
            awardsView.setText("￥" + money);
            overDateView.setVisibility(View.GONE);
            contentTextView.setText(description);
            totalAmountView.setText("￥" + money);
            balanceView.setText("￥" + UserInfo.getUserInfo().getBalance());
            // amount must be set here as well, since updateBalanceCheck compares it once
            // loadBalance succeeds.
            this.amount = payInfo.getPayAmount();
        }
        // Channels and balance are loaded for every fromType once the header is bound.
        loadPayMethods();
        loadBalance();
    }

    @Override
    public String getTitleText() {
        return "订单支付";
    }

    @Override
    public void onBackPressed() {
        // Only the append flow (fromType 1) labels the second button as cancelling. The others
        // offer to pay later.
        String cancelText = fromType == 1 ? "取消支付" : "稍后再付";
        final TwoButtonDialog dialog = TwoButtonDialog.showWithGravity(getActivity(),
                "您的订单尚未支付<br/>是否取消支付?", "继续支付", cancelText, Gravity.CENTER,
                new View.OnClickListener() {
                    // The continue-paying button has an empty listener, so it adds no action of
                    // its own.
                    @Override
                    public void onClick(View v) {
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //取消支付
                        if (fromType != 3) {//不等于充值
                            // Every flow except membership payment opens the reward detail for
                            // missionId before closing, so the unpaid order can be found there.
                            MyRewardDetailActivity.start(getActivity(), missionId);
                        }

                        finish();
                    }
                });
        // With both flags off, only the two buttons can close the dialog. Because
        // super.onBackPressed is never called, the back key alone never leaves this page.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
