/*
 * Screen for topping up the account balance. initListeners shows the balance stored in UserInfo
 * and asks the server which payment channels exist; it hides each channel row the response does
 * not name. The two rows act as a mutually exclusive choice. The recharge button checks the choice
 * and the amount, then creates a prepaid order and hands its pay string to PayManager. On result
 * code "0" it opens the success screen with a PayResultInfo and closes itself. A loading dialog
 * covers each server request and is dismissed in both the success and failure callbacks.
 */
package com.ixdemex.shangtaojin.mine.recharge;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.HtmlUtils;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.MoneyUtils;
import com.ixdemex.shangtaojin.common.utils.kefu.CustomerServiceHelper;
import com.ixdemex.shangtaojin.common.utils.pay.PayCallback;
import com.ixdemex.shangtaojin.common.utils.pay.PayManager;
import com.ixdemex.shangtaojin.common.utils.pay.PaySuccessActivity;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.publish.entity.PayResultInfo;
import com.ixdemex.shangtaojin.mine.recharge.prepaid.PrepaidOrderApi;
import com.ixdemex.shangtaojin.mine.withdraw.api.WithdrawApi;

import org.json.JSONObject;

/**
 * 充值
 */
public class RechargeActivity extends BaseSwipeBackActivity {

    /**
     * 启动当前Activity
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RechargeActivity.class);
        // Android refuses to start an activity from a non-Activity context without
        // FLAG_ACTIVITY_NEW_TASK, and the context passed in may be one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starts the screen only when isLoginWithDialog returns true; otherwise nothing is
        // launched here.
        if (UserInfo.getUserInfo().isLoginWithDialog(intent, context)) {
            context.startActivity(intent);
        }
    }

    private CheckBox alipayCheckBox;
    private View alipayLayout;
    private TextView balanceText;
    private CheckBox wechatCheckBox;
    private View wechatLayout;
    private EditText moneyInput;
    private TextView rechargeButton;
    private TextView tipsText;

    /**
     * Set by submitRecharge and read again inside the async callbacks to fill PayResultInfo and to
     * choose the PayManager channel.
     */
    private String payType; // alipay wechat

    /**
     * 加载充值渠道
     */
    private void loadPaymentChannels() {
        LoadingDialogUtils.showLoading(getActivity());
        new WithdrawApi().loadExchangeChannels(1, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(data)) {
                    // Channel detection is a plain substring test on the raw response text, so a
                    // row shows whenever "alipay" or "wechat" appears anywhere in it.
                    if (data.contains("alipay")) {
                        alipayLayout.setVisibility(View.VISIBLE);
                    } else {
                        alipayLayout.setVisibility(View.GONE);
                    }
                    if (data.contains("wechat")) {
                        wechatLayout.setVisibility(View.VISIBLE);
                    } else {
                        wechatLayout.setVisibility(View.GONE);
                    }
                } else {
                    // When the response is unsuccessful, both rows keep the visibility the layout
                    // gave them.
                    showMessageToast(data);
                }
            }

            @Override
            public void onFailure(Throwable t, boolean isOnCallback) {
                showExceptionToast(t);
                LoadingDialogUtils.dismissLoading();
            }
        });
    }

    /**
     * 提交充值
     */
    private void submitRecharge() {
        // Reset first, so a channel from an earlier attempt does not carry over when both boxes
        // are now unchecked.
        payType = null;
        if (alipayCheckBox.isChecked()) {
            payType = "alipay";
        }
        // Checked after alipay, so "wechat" wins if both boxes were ever checked; the row click
        // handlers normally prevent that.
        if (wechatCheckBox.isChecked()) {
            payType = "wechat";
        }
        if (TextUtils.isEmpty(payType)) {
            showToast("请选择支付方式");
            return;
        }
        // MoneyUtils.toInt turns the input into an int, and any result of zero or below stops the
        // submit here.
        int money = MoneyUtils.toInt(moneyInput.getText().toString());
        if (money <= 0) {
            showToast("请输入充值金额");
            return;
        }
        LoadingDialogUtils.showLoading(getActivity());
        new PrepaidOrderApi().createPrepaidOrder(money, payType, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(data)) {
                    // Fields are read with optString, so a missing key does not throw.
                    JSONObject jsonObject = ResponseParser.parseJson(data);
                    String payInfo = jsonObject.optString("payInfoString");
                    final PayResultInfo payResultInfo = new PayResultInfo();
                    payResultInfo.payTime = jsonObject.optString("payTime");
                    payResultInfo.payAmount = jsonObject.optString("payAmount");
                    payResultInfo.orderId = jsonObject.optString("orderNum");
                    // Reads the field when the callback runs, not when the request was sent.
                    payResultInfo.payType = payType;
                    PayManager.getInstance().pay(getActivity(), payType, payInfo, new PayCallback() {
                        @Override
                        public void onPayResult(String resultCode, String resultMessage) {
                            // Only result code "0" counts as paid. finish() follows, so pressing
                            // back from the success screen does not return to this form.
                            if ("0".equals(resultCode)) {
                                PaySuccessActivity.start(getActivity(), payResultInfo, PayResultInfo.FROM_RECHARGE);
                                finish();
                            } else {
                                // On any other code, the text from resultMessage is shown and the
                                // form stays open for another try.
                                showToast(ResponseParser.getErrorMessage(resultMessage));
                            }
                        }
                    });
                } else {
                    showMessageToast(data);
                }
            }

            @Override
            public void onFailure(Throwable t, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                showExceptionToast(t);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.recharge_activity;
    }

    @Override
    public void initView() {
        tipsText = findViewById(R.id.tips_tv);
        alipayLayout = findViewById(R.id.alipay_layout);
        wechatLayout = findViewById(R.id.wechat_layout);
        alipayCheckBox = findViewById(R.id.alipay_checkbox);
        wechatCheckBox = findViewById(R.id.wechat_checkbox);
        balanceText = findViewById(R.id.balance_tv);
        moneyInput = findViewById(R.id.input_money_et);
        rechargeButton = findViewById(R.id.recharge_tv);
    }

    @Override
    public void initListeners() {
        tipsText.setText(HtmlUtils.toSpanned(
                "您的充值到账时间可能会依据不同支付平台而不同，请耐心等候，有任何疑问请直接<font color='#333333'><u>联系客服</u></font>。"));
        tipsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceHelper.openCustomerService(getActivity());
            }
        });
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles this row's box. If the box ends up checked, the other box is cleared, so
                // at most one box stays checked and both may be unchecked.
                alipayCheckBox.setChecked(!alipayCheckBox.isChecked());
                if (alipayCheckBox.isChecked()) {
                    wechatCheckBox.setChecked(false);
                }
            }
        });
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the alipay row handler, keeping the two choices exclusive.
                wechatCheckBox.setChecked(!wechatCheckBox.isChecked());
                if (wechatCheckBox.isChecked()) {
                    alipayCheckBox.setChecked(false);
                }
            }
        });
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRecharge();
            }
        });
        // Shows the balance cached in UserInfo; nothing on this screen refreshes it.
        balanceText.setText(UserInfo.getUserInfo().getBalance());
        // Runs after the row views are bound in initView, because the callback changes their
        // visibility.
        loadPaymentChannels();
    }

    @Override
    public String getTitleText() {
        return "充值";
    }
}
