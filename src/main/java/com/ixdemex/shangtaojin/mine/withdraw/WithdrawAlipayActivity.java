/*
 * Lets a logged-in user withdraw balance to an Alipay account. loadAccountInfo loads the binding
 * state, fee brackets and fee-free allowance from the server and writes them into feeConditions
 * and freeMoney. calculateServiceFee reads those two fields on every text change, so the fee and
 * net-amount preview is only accurate after a successful load. Tapping the bind view runs a
 * two-step Alipay authorization whose result updates the same avatar and nickname views. onResume
 * requires a bound phone number every time the screen comes back, and a successful submit hands
 * off to PaySuccessActivity and closes this screen.
 */
package com.ixdemex.shangtaojin.mine.withdraw;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.api.OrderApi;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.HtmlUtils;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.MoneyUtils;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.common.utils.pay.PaySuccessActivity;
import com.ixdemex.shangtaojin.common.utils.pay.alipay.AlipayAuthResult;
import com.ixdemex.shangtaojin.common.utils.pay.alipay.AlipayHelper;
import com.ixdemex.shangtaojin.common.utils.pay.alipay.AuthCallback;
import com.ixdemex.shangtaojin.common.view.dialog.TwoButtonDialog;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.myprofile.BindPhoneActivity;
import com.ixdemex.shangtaojin.mine.publish.entity.PayResultInfo;
import com.ixdemex.shangtaojin.mine.withdraw.api.WithdrawApi;
import com.ixdemex.shangtaojin.mine.withdraw.entity.FeeConditionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawAlipayActivity extends BaseSwipeBackActivity {

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView bindView;
    private EditText moneyInput;
    private TextView realMoneyView;
    private TextView serviceFeeView;
    private TextView allWithdrawView;
    private TextView ruleView;
    private TextView withdrawButton;
    private TextView realNameExplainView;

    /**
     * Fee brackets from the last successful account load. They are rebuilt from scratch on each
     * load and are empty until then, which makes every previewed fee 0.
     */
    private List<FeeConditionInfo> feeConditions = new ArrayList<>();
    /**
     * Amount exempt from the fee, subtracted before the rate is applied. It stays 0 unless the
     * server sends a numeric freemoney, and it keeps its previous value when a later load omits
     * it.
     */
    private double freeMoney = 0;

    /**
     * Takes the rate of the first bracket with min < money <= max, so an amount equal to a
     * bracket's minimum falls to a later bracket or none. An amount outside every bracket gets
     * rate 0. Only the part above freeMoney is charged, floored at 0. Example: bracket (0, 100]
     * with charge 0.01 and freeMoney 50. Money 80 gives rate 0.01, a charged part of 30 and a fee
     * of 0.3. Money 40 gives a charged part of 0 and a fee of 0.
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
        double realMoney = money - freeMoney;
        if (realMoney < 0) {
            realMoney = 0;
        }
        return realMoney * rate;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context launch the screen. The activity starts
     * only when isLoginWithDialog returns true; the intent is also handed to that check.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, WithdrawAlipayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (UserInfo.getUserInfo().isLoginWithDialog(intent, context)) {
            context.startActivity(intent);
        }
    }

    /**
     * Cancel action of the phone-binding dialog: leaves the withdraw screen entirely instead of
     * letting an unbound user stay.
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * OK action of the phone-binding dialog; the user lands back here through onResume, which
     * repeats the check.
     */
    private void onBindPhoneClick(View view) {
        BindPhoneActivity.start(getActivity(), 1);
    }

    /**
     * With a mobile number on file nothing happens. Otherwise a non-cancelable two-button dialog
     * is built, so it can only be left through its OK or cancel action.
     */
    private void checkBindPhone() {
        String mobile = UserInfo.getUserInfo().getMobile();
        if (TextUtils.isEmpty(mobile)) {
            new TwoButtonDialog.Builder(getActivity())
                    .setMessage("")
                    .setOkText("")
                    .setGravity(Gravity.CENTER)
                    .setCancelable(false)
                    .setOkListener(this::onBindPhoneClick)
                    .setCancelListener(this::onBackClick)
                    .build();
        }
    }

    /**
     * 获取支付宝验证字符串，获取之后进行验证授权操作，通过返回码200获取验证授权码
     */
    private void requestAlipayAuth() {
        // Step one fetches the authString for the Alipay SDK. The loading dialog is dismissed
        // before the SDK takes over and is shown again only for step two.
        LoadingDialogUtils.showLoading(getActivity());
        new OrderApi().loadAliAuth(new ResultCallback<String>() {
            @Override
            public void onSuccess(String responseString) {
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(responseString)) {
                    JSONObject dataObject = ResponseParser.parseObject(responseString);
                    String orderInfo = dataObject.optString("authString");
                    // The auth callback proceeds only when resultStatus is "9000" and resultCode
                    // is "200". Any other outcome shows the SDK's result message and leaves the
                    // displayed account unchanged.
                    AlipayHelper.getInstance().auth(getActivity(), orderInfo, new AuthCallback() {
                        @Override
                        public void onAuthResult(AlipayAuthResult result) {
                            if (TextUtils.equals(result.getResultStatus(), "9000")
                                    && TextUtils.equals(result.getResultCode(), "200")) {
                                Log.i("json", "result = " + result.getResultStatus());
                                // 通过code获取支付宝账户信息
                                LoadingDialogUtils.showLoading(getActivity());
                                // Step two sends the auth code and user id to the server. An
                                // alipaycode of "10000" updates the avatar, nickname and bind
                                // views in place, without reloading fees or freeMoney.
                                new OrderApi().loadAliShareInfo(result.getAuthCode(), result.getUserId(), new ResultCallback<String>() {
                                    @Override
                                    public void onSuccess(String responseString) {
                                        LoadingDialogUtils.dismissLoading();
                                        if (ResponseParser.isSuccess(responseString)) {
                                            JSONObject dataObject = ResponseParser.parseObject(responseString);
                                            String alipaycode = dataObject.optString("alipaycode");
                                            if ("10000".equals(alipaycode)) {
                                                showToast("");
                                                String avatar = dataObject.optString("avatar");
                                                String nickName = dataObject.optString("nick_name");
                                                ImageLoadUtils.loadWithPlaceholder(getActivity(), avatar, avatarView, R.mipmap.pay_alipay_icon);
                                                if (TextUtils.isEmpty(nickName)) {
                                                    nicknameView.setText("");
                                                } else {
                                                    nicknameView.setText(nickName);
                                                }
                                                bindView.setText("");
                                            } else {
                                                showToast(String.format("", alipaycode));
                                            }
                                        } else {
                                            showMessageToast(responseString);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {
                                        LoadingDialogUtils.dismissLoading();
                                        showExceptionToast(ex);
                                    }
                                });
                            } else {
                                showMessageToast(result.getResultMessage());
                            }

                        }
                    });
                } else {
                    // Failure of step one: the server message is shown and the SDK is never
                    // opened.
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

    /**
     * Called once from initListeners and again from the refresh listener set there. On success it
     * clears the empty state and rewrites the views, freeMoney and feeConditions. A rejected
     * response or a network error shows the empty view instead, leaving the earlier fee data in
     * place.
     */
    private void loadAccountInfo() {
        LoadingDialogUtils.showLoading(getActivity());
        new WithdrawApi().loadDrawAccount("alipay", new ResultCallback<String>() {
            @Override
            public void onSuccess(String responseString) {
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(responseString)) {
                    hideEmptyView();
                    JSONObject dataObject = ResponseParser.parseObject(responseString);
                    // optDouble yields NaN when the key is absent or not numeric. Both checks
                    // therefore keep freeMoney unchanged rather than overwriting it with NaN.
                    if (dataObject.has("freemoney")&&!Double.isNaN(dataObject.optDouble("freemoney"))) {
                        freeMoney = dataObject.optDouble("freemoney");
                    }
                    String avatar = dataObject.optString("avatar");
                    String nickname = dataObject.optString("nick_name");
                    int bindStatus = dataObject.optInt("bindStatus");
                    ImageLoadUtils.loadWithPlaceholder(getActivity(), avatar, avatarView, R.mipmap.pay_alipay_icon);
                    // Only bindStatus 1 shows the returned nickname. Any other value, including a
                    // missing key read as 0, resets the nickname and bind texts.
                    if (bindStatus == 1) {
                        if (TextUtils.isEmpty(nickname)) {
                            nicknameView.setText("");
                        } else {
                            nicknameView.setText(nickname);
                        }
                        bindView.setText("");
                    } else {
                        nicknameView.setText("");
                        bindView.setText("");
                    }
                    String desc = dataObject.optString("desc");
                    ruleView.setText(HtmlUtils.toSpanned(desc));
                    // The hint shows the balance cached in UserInfo, passed through formatBalance,
                    // not a value from this response.
                    moneyInput.setHint("" + MoneyUtils.formatBalance(UserInfo.getUserInfo().getBalance()));
                    // Cleared before parsing so brackets from an earlier load never mix with new
                    // ones. Without a feeCondition array the list stays empty and every fee
                    // previews as 0.
                    feeConditions.clear();
                    JSONArray feeConditionArray = dataObject.optJSONArray("feeCondition");
                    if (feeConditionArray != null) {
                        for (int i = 0; i < feeConditionArray.length(); i++) {
                            JSONObject feeJSONObject = feeConditionArray.optJSONObject(i);
                            FeeConditionInfo feeInfo = new FeeConditionInfo();
                            // Bounds are read with optInt, so a missing bound becomes 0 and a
                            // fractional bound is truncated toward zero.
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
     * Validates the typed text, then submits the raw string rather than the parsed double.
     */
    private void submitWithdraw() {
        String moneyString = moneyInput.getText().toString();
        double money = MoneyUtils.parseMoney(moneyString);
        // Rejects text that starts with zero and has no decimal point, such as "05" or "0"; "0.5"
        // passes. An empty field skips this test and falls through to the next check.
        if (!TextUtils.isEmpty(moneyString) && moneyString.startsWith("0")&&!moneyString.contains(".")) {
            showToast("");
            return;
        }
        // Catches amounts that parse to zero or less, such as "0.00", which pass the leading-zero
        // test.
        if (money <= 0) {
            showToast("");
            return;
        }
        LoadingDialogUtils.showLoading(getActivity());
        new WithdrawApi().submitWithdraw(moneyString, "alipay", new ResultCallback<String>() {
            @Override
            public void onSuccess(String responseString) {
                LoadingDialogUtils.dismissLoading();
                if (ResponseParser.isSuccess(responseString)) {
                    JSONObject dataObject = ResponseParser.parseObject(responseString);
                    PayResultInfo withdraw = new PayResultInfo();
                    withdraw.payTime = dataObject.optString("drawtimes");
                    withdraw.payAmount = dataObject.optString("drawMoney");
                    withdraw.orderId = dataObject.optString("orderid");
                    withdraw.payType = "alipay";
                    // The result page gets the server's time, amount and order id. finish removes
                    // the form, so back does not return to a completed withdrawal.
                    PaySuccessActivity.start(getActivity(), withdraw, PayResultInfo.FROM_WITHDRAW);
                    finish();
                } else {
                    // On a rejected withdrawal the form stays open with the entered amount, so the
                    // user can retry.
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
        return R.layout.withdraw_alipay_activity;
    }

    @Override
    public void initView() {
        avatarView = findViewById(R.id.avatar_iv);
        nicknameView = findViewById(R.id.nickname_tv);
        bindView = findViewById(R.id.exchange_bind_tv);
        moneyInput = findViewById(R.id.input_money_et);
        realMoneyView = findViewById(R.id.real_money_tv);
        serviceFeeView = findViewById(R.id.service_money_tv);
        allWithdrawView = findViewById(R.id.all_withdraw_tv);
        ruleView = findViewById(R.id.withdraw_rule_tv);
        withdrawButton = findViewById(R.id.withdraw_tv);
        realNameExplainView = findViewById(R.id.real_name_explain_tv);
    }

    @Override
    public void initListeners() {
        setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAccountInfo();
            }
        });
        // Caps money input; returning null keeps the typed text and "" drops it. A lone "." typed
        // into an empty field becomes "0.". Once a point exists, text inserted after it is
        // rejected when the point and its digits already total three characters: with "12.3",
        // typing 4 gives "12.34", but a further digit is dropped. Any edit whose kept text would
        // exceed four characters is rejected, so typing stops at five, like "12.34".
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
                    if (dest.length() - (dend - dstart) > 4) {
                        return "";
                    }
                }
                return null;
            }
        }});
        // Recomputes the preview on every change, including the setText done by the all-withdraw
        // button.
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    double money = MoneyUtils.parseMoney(s.toString());
                    // 服务费
                    double fee = calculateServiceFee(money);
                    // 实际到账
                    double realMoney = money - fee;
                    // The net amount is money minus fee. With the example in calculateServiceFee,
                    // money 80 gives a fee of 0.3 and 79.7 credited.
                    realMoneyView.setText("实际到账：￥" + MoneyUtils.formatMoney(realMoney));
                    serviceFeeView.setText("" + MoneyUtils.formatMoney(fee));
                } else {
                    // Empty input resets the preview without calling parseMoney.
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
                // Fills the cached balance, which fires the preview through the watcher. The
                // cursor then moves to the end so further typing appends.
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
                // Starts the two-step authorization; its success path updates the bind views
                // without a full reload.
                requestAlipayAuth();
            }
        });
        realNameExplainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SchemeRouter.handleUrl(getActivity(), "");
            }
        });
        // The only automatic account load on this screen; it runs after every listener is
        // attached. onResume does not repeat it.
        loadAccountInfo();
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on every resume rather than once, so a user who returns without binding sees
        // the dialog again.
        checkBindPhone();
    }
}
