/*
 * Lets a logged-in user withdraw balance to WeChat, reloading the account from the server on every
 * resume. A successful load stores the nickname, real name and avatar URL, and rebuilds
 * feeConditions. When no real name comes back, the user is sent to BindWeChatRealNameActivity and
 * this screen finishes. A TextWatcher previews the fee and net amount from feeConditions.
 * submitWithdraw sends the typed amount and opens PaySuccessActivity on success.
 */
package com.ixdemex.shangtaojin.mine.withdraw;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.HtmlUtils;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.MoneyUtils;
import com.ixdemex.shangtaojin.common.utils.pay.PaySuccessActivity;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.publish.entity.PayResultInfo;
import com.ixdemex.shangtaojin.mine.withdraw.api.WithdrawApi;
import com.ixdemex.shangtaojin.mine.withdraw.entity.FeeConditionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawWechatActivity extends BaseSwipeBackActivity {

    private TextView accountView;
    private TextView nameView;
    private TextView bindView;
    private EditText moneyInput;
    private TextView realMoneyView;
    private TextView serviceFeeView;
    private TextView allWithdrawView;
    private TextView ruleView;
    private TextView withdrawButton;

    /**
     * Kept from the last load so the bind view can pass them to BindWeChatRealNameActivity.
     */
    private String nickname;
    private String realName;
    private String avatarUrl;

    /**
     * Fee brackets, rebuilt on each load. They are empty until the first successful load, which
     * makes every previewed fee 0.
     */
    private List<FeeConditionInfo> feeConditions = new ArrayList<>();

    /**
     * Uses the first bracket with min < money <= max and charges the whole amount at its rate,
     * with no fee-free allowance; no matching bracket gives 0. Example: bracket (0, 100] with
     * charge 0.01 and money 80 gives a fee of 0.8 and a net of 79.2.
     */
    private double calculateServiceFee(double money) {
        double rate = 0;
        for (int i = 0; i < feeConditions.size(); i++) {
            FeeConditionInfo info = feeConditions.get(i);
            if (money > info.getMinmoney() && money <= info.getMaxmoney()) {
                rate = info.getCharge();
                break;
            }
        }
        return money * rate;
    }

    /**
     * The new-task flag allows a non-Activity context. The activity starts only if
     * isLoginWithDialog returns true.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, WithdrawWechatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (UserInfo.getUserInfo().isLoginWithDialog(intent, context)) {
            context.startActivity(intent);
        }
    }

    /**
     * Runs from onResume and from the refresh listener, so returning from the real-name screen
     * reloads the data. A rejected response or a network error shows the empty view.
     */
    private void loadAccountInfo() {
        LoadingDialogUtils.showLoading(getActivity());
        new WithdrawApi().loadDrawAccount("wechat", new ResultCallback<String>() {
            @Override
            public void onSuccess(String responseString) {
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(responseString)) {
                    hideEmptyView();
                    JSONObject dataObject = ResponseParser.parseObject(responseString);
                    nickname = dataObject.optString("nick_name");
                    realName = dataObject.optString("realname");
                    avatarUrl = dataObject.optString("avatar");
                    String desc = dataObject.optString("desc");
                    // A missing real name blocks withdrawal. The user goes to the binding screen,
                    // and this one finishes before any view or fee bracket is filled.
                    if (TextUtils.isEmpty(realName)) {
                        BindWeChatRealNameActivity.start(getActivity(), nickname, avatarUrl);
                        finish();
                        return;
                    }
                    accountView.setText(nickname);
                    nameView.setText(realName);
                    ruleView.setText(HtmlUtils.toSpanned(desc));
                    // The hint uses the cached balance as returned, without the formatBalance step
                    // the Alipay screen applies.
                    moneyInput.setHint("" + UserInfo.getUserInfo().getBalance());
                    // Cleared first so old brackets never survive a reload. Without a feeCondition
                    // array, all fees preview as 0.
                    feeConditions.clear();
                    JSONArray feeConditionArray = dataObject.optJSONArray("feeCondition");
                    if (feeConditionArray != null) {
                        for (int i = 0; i < feeConditionArray.length(); i++) {
                            JSONObject feeJSONObject = feeConditionArray.optJSONObject(i);
                            FeeConditionInfo feeInfo = new FeeConditionInfo();
                            feeInfo.setMinmoney(feeJSONObject.optInt("minmoney"));
                            feeInfo.setMaxmoney(feeJSONObject.optInt("maxmoney"));
                            feeInfo.setCharge(feeJSONObject.optDouble("charge"));
                            feeConditions.add(feeInfo);
                        }
                    }
                } else {
                    showMessageToast(responseString);
                    showEmpty();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                showExceptionToast(ex);
                showEmpty();
            }
        });
    }

    /**
     * Only amounts that parse above zero are sent, and the raw string is what gets submitted.
     * Unlike the Alipay screen, there is no leading-zero check.
     */
    private void submitWithdraw() {
        String moneyString = moneyInput.getText().toString();
        double money = MoneyUtils.parseMoney(moneyString);
        if (money <= 0) {
            showToast("");
            return;
        }
        LoadingDialogUtils.showLoading(getActivity());
        new WithdrawApi().submitWithdraw(moneyString, "wechat", new ResultCallback<String>() {
            @Override
            public void onSuccess(String responseString) {
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(responseString)) {
                    JSONObject dataObject = ResponseParser.parseObject(responseString);
                    PayResultInfo withdraw = new PayResultInfo();
                    withdraw.payTime = dataObject.optString("drawtimes");
                    withdraw.payAmount = dataObject.optString("drawMoney");
                    withdraw.orderId = dataObject.optString("orderid");
                    withdraw.payType = "wechat";
                    // Finishing after launching the result page keeps back navigation from
                    // returning to the filled form.
                    PaySuccessActivity.start(getActivity(), withdraw, PayResultInfo.FROM_WITHDRAW);
                    finish();
                } else {
                    // A rejected withdrawal keeps the form and amount for a retry.
                    showMessageToast(responseString);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                showExceptionToast(ex);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.withdraw_wechat_activity;
    }

    @Override
    public void initView() {
        accountView = findViewById(R.id.account_tv);
        nameView = findViewById(R.id.name_tv);
        bindView = findViewById(R.id.exchange_bind_tv);
        moneyInput = findViewById(R.id.input_money_et);
        realMoneyView = findViewById(R.id.real_money_tv);
        serviceFeeView = findViewById(R.id.service_money_tv);
        allWithdrawView = findViewById(R.id.all_withdraw_tv);
        ruleView = findViewById(R.id.withdraw_rule_tv);
        withdrawButton = findViewById(R.id.withdraw_tv);
    }

    @Override
    public void initListeners() {
        setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAccountInfo();
            }
        });
        // Same rules as the Alipay filter: a lone "." becomes "0." and at most two decimals are
        // allowed. Here, though, the kept text may reach five characters, so typing stops at six,
        // like "123.45".
        moneyInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if(source != null && dest != null) {
                    if (source.equals(".") && dest.toString().length() == 0) {
                        return "0.";
                    }
                    if (dest.toString().contains(".")) {
                        int index = dest.toString().indexOf(".");
                        if (dstart > index && dest.toString().substring(index).length() - (dend - dstart) == 3) {
                            return "";
                        }
                    }
                    if (dest.length() - (dend - dstart) > 5) {
                        return "";
                    }
                }
                return null;
            }
        }});
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    // Example: with a bracket (0, 100] at 0.01, typing 80 previews a fee of 0.8
                    // and a net of 79.2.
                    double money = MoneyUtils.parseMoney(s.toString());
                    // 服务费
                    double fee = calculateServiceFee(money);
                    // 实际到账
                    double realMoney = money - fee;
                    realMoneyView.setText("实际到账：￥" + MoneyUtils.formatAmount(realMoney));
                    serviceFeeView.setText("" + MoneyUtils.formatAmount(fee));
                } else {
                    realMoneyView.setText("实际到账：￥0.00");
                    serviceFeeView.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        allWithdrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fills the cached balance and moves the cursor to the end; the watcher then
                // updates the preview.
                moneyInput.setText(UserInfo.getUserInfo().getBalance());
                moneyInput.setSelection(moneyInput.getText().length());
            }
        });
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitWithdraw();
            }
        });
        bindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the nickname and avatar from the last load; both are still null if no
                // load has succeeded yet.
                BindWeChatRealNameActivity.start(getActivity(), nickname, avatarUrl);
            }
        });
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, which is also this screen's first automatic load. Changes made
        // on the binding screen therefore show up when the user returns.
        loadAccountInfo();
    }
}
