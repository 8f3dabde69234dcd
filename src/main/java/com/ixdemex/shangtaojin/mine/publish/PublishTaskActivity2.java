/*
 * Second publish screen, where the user sets quota, unit price, due time and, when the category
 * offers them, submit and review cycles for the RewardInfo draft held by PublishManager. The text
 * watchers and picker callbacks write each change straight into that shared draft. They also keep
 * quota, price and totalAmount in fields, from which the total label is recomputed. submit checks
 * those fields against the category limits, copies them onto the draft and saves it through
 * MissionApi. On success it broadcasts a PublishEvent and opens payment for the returned order.
 */
package com.ixdemex.shangtaojin.mine.publish;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.DeviceUtils;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.MoneyUtils;
import com.ixdemex.shangtaojin.common.utils.eventbus.PublishEvent;
import com.ixdemex.shangtaojin.common.utils.pay.PayActivity;
import com.ixdemex.shangtaojin.common.view.dialog.TwoButtonDialog;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;
import com.ixdemex.shangtaojin.mine.publish.api.MissionApi;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PublishTaskActivity2 extends BaseSwipeBackActivity {
    private TextView payView;
    private TextView overDateView;
    public TextView submitDateView;
    private TextView reviewTimeView;
    private TextView joinNumView;
    private EditText priceInput;
    private TextView totalAmountView;
    private View overDateLayout;
    private View submitLayout;
    private View reviewLayout;
    private TextView reviewCycleView;
    private TextView submitCycleView;
    /**
     * Reparsed from the input on every text change; submit validates and sends this field and does
     * not read the input again.
     */
    private int quota;
    private double price;
    /**
     * Always quota times price as of the latest edit to either input.
     */
    private double totalAmount;
    /**
     * 1 pairs with the auto-offline label in the due-date field and 0 with a concrete date. Starts
     * as 1 and becomes 0 only in initListeners or after a time pick with the box unticked.
     */
    private int isAuto = 1;
    private RewardInfo rewardInfo;
    private int fromType;

    /**
     * Plain double product; for example, quota 10 at price 1.5 gives 15.0, which is then shown
     * through MoneyUtils.format.
     */
    private double calcAmount(int quota, double price) {
        return quota * price;
    }

    /**
     * The draft travels through the PublishManager singleton rather than the Intent, so it is set
     * before launch. NEW_TASK lets a non-Activity Context start the screen.
     */
    public static void start(Context context, RewardInfo rewardInfo, int fromType) {
        PublishManager.getInstance().setRewardInfo(rewardInfo);
        Intent intent = new Intent(context, PublishTaskActivity2.class);
        intent.putExtra("fromType", fromType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.publish_register_activity2;
    }

    @Override
    public void initView() {
        joinNumView = findViewById(R.id.join_num_et);
        priceInput = findViewById(R.id.price_et);
        payView = findViewById(R.id.pay_tv);
        totalAmountView = findViewById(R.id.total_amount_tv);

        overDateLayout = findViewById(R.id.over_date_layout);
        overDateView = findViewById(R.id.select_over_date_tv);
        reviewTimeView = findViewById(R.id.review_time_tv);

        /*提交周期*/
        submitLayout = findViewById(R.id.submit_date_layout);
        submitCycleView = findViewById(R.id.sel_submit_date_tv);
        submitDateView = findViewById(R.id.submit_date_tv);

        /*审核周期*/
        reviewLayout = findViewById(R.id.review_time_layout);
        reviewCycleView = findViewById(R.id.select_review_cycle_tv);

        // Starts with the auto-offline label; initListeners replaces it with a saved due time when
        // the draft has one.
        overDateView.setText("数量完成后自动下线");

        // Only shows the review rule text in a TwoButtonDialog; no draft state changes.
        reviewTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TwoButtonDialog
                        .Builder(getActivity())
                        .setMessage(getResources().getString(R.string.review_rule))
                        .setCancelable(true)
                        .setOkText("明白了")
                        .build();
            }
        });
        // The keyboard is hidden before each picker opens so it does not sit over the
        // bottom-anchored picker.
        overDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceUtils.hideKeyboard(getActivity());
                chooseDueDate(view);
            }
        });
        reviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.hideKeyboard(getActivity());
                chooseReviewCycle();
            }
        });

        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.hideKeyboard(getActivity());
                chooseSubmitCycle();
            }
        });
        submitDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TwoButtonDialog
                        .Builder(getActivity())
                        .setMessage(getResources().getString(R.string.submit_cycle_rule))
                        .setCancelable(true)
                        .setOkText("明白了")
                        .build();
            }
        });

        joinNumView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke reparses quota and recomputes the total with the current price,
                // and stores the raw text, not the parsed number, as places. Because rewardInfo is
                // used here, this must not fire before initListeners assigns it.
                if (s != null) {
                    quota = MoneyUtils.parseInt(s.toString());
                    totalAmount = calcAmount(quota, price);
                    totalAmountView.setText("￥" + MoneyUtils.format(totalAmount));
                    rewardInfo.setPlaces(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        priceInput.addTextChangedListener(new TextWatcher() {
            // Maximum number of digits kept after the decimal point.
            private int decimalDigits = 2;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing 1.234 leaves three decimals, so the text is cut to 1.23. setText
                // re-enters this watcher with the shorter text before the rest of this call runs.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > decimalDigits) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + decimalDigits + 1);
                        priceInput.setText(s);
                        priceInput.setSelection(s.length());
                    }
                }
                // A lone dot becomes 0. with the cursor placed after it.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    priceInput.setText(s);
                    priceInput.setSelection(2);
                }

                // A leading zero may only be followed by a dot. For example, 05 is reset to 0 and
                // this call returns early, leaving the price to the nested call that setText
                // triggers with 0.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        priceInput.setText(s.subSequence(0, 1));
                        priceInput.setSelection(1);
                        return;
                    }
                }
                // Price, total and the draft's price are updated on every accepted edit, so the
                // draft holds the last parsed value even before submit.
                price = MoneyUtils.parseDouble(s.toString());
                totalAmount = calcAmount(quota, price);
                totalAmountView.setText("￥" + MoneyUtils.format(totalAmount));
                rewardInfo.setPrice(price);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        payView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Loads the draft and fills the form from it. rewardInfo must be assigned before the setText
     * calls at the end, because those fire the watchers from initView, which write back into it.
     */
    @Override
    public void initListeners() {
        rewardInfo = PublishManager.getInstance().getRewardInfo();
        fromType = getIntent().getIntExtra("fromType", 0);
        // The hints show the category minimums that submit later enforces.
        priceInput.setHint("最低" + rewardInfo.getClassifyInfo().getMoneyLimit() + "元");
        joinNumView.setHint("最少" + rewardInfo.getClassifyInfo().getQuotaLimit() + "个");
        if (!TextUtils.isEmpty(rewardInfo.getCommitCycle())) {
            submitCycleView.setText(rewardInfo.getCommitCycle() + "小时");
        }
        if (!TextUtils.isEmpty(rewardInfo.getAuditCycle())) {
            reviewCycleView.setText(rewardInfo.getAuditCycle() + "小时");
        }
        // A saved due time is restored only when it is non-empty and the draft is not auto;
        // otherwise the auto label is shown and isAuto stays 1.
        if (!TextUtils.isEmpty(rewardInfo.getDueTime()) && rewardInfo.getIsAuto() == 0) {
            overDateView.setText(rewardInfo.getDueTime());
            isAuto = 0;
        } else {
            overDateView.setText("数量完成后自动下线");
        }
        // Each cycle row is shown only when the category offers at least one option; submit
        // requires a choice in exactly that case.
        if (rewardInfo.getClassifyInfo().getSubmitCycle() != null
                && rewardInfo.getClassifyInfo().getSubmitCycle().size() > 0) {
            submitLayout.setVisibility(View.VISIBLE);
        } else {
            submitLayout.setVisibility(View.GONE);
        }
        if (rewardInfo.getClassifyInfo().getReviewCycle() != null
                && rewardInfo.getClassifyInfo().getReviewCycle().size() > 0) {
            reviewLayout.setVisibility(View.VISIBLE);
        } else {
            reviewLayout.setVisibility(View.GONE);
        }
        // This fires the quota watcher, so quota and the total are recomputed from the saved
        // places. The price is restored only when positive, so a zero price leaves the field empty
        // with its hint.
        joinNumView.setText(rewardInfo.getPlaces());
        if (rewardInfo.getPrice() > 0) {
            priceInput.setText(rewardInfo.getPrice() + "");
        }
    }

    /**
     * Returns the category name followed by the second-of-two step marker; the name part is empty
     * while rewardInfo is not yet loaded.
     */
    @Override
    public String getTitleText() {
        String categoryName = "";
        if (rewardInfo != null) {
            categoryName = rewardInfo.getClassifyInfo().getCategoryName();
        }
        return categoryName + "（2/2）";
    }

    /**
     * Opens the option picker over the category's review cycles, then stores the chosen value as
     * the audit cycle and shows it with a unit suffix. Does nothing when the category has no list.
     */
    public void chooseReviewCycle() {
        if (rewardInfo.getClassifyInfo().getReviewCycle() == null) {
            return;
        }
        ArrayList<String> list = rewardInfo.getClassifyInfo().getReviewCycle();
        PublishManager.getInstance().showOptionsPicker(getActivity(), list, new PublishManager.PickListener() {
            @Override
            public void onPick(boolean isAuto, String date) {
                reviewCycleView.setText(date + "小时");
                rewardInfo.setAuditCycle(date);
            }
        });
    }

    /**
     * Same flow as chooseReviewCycle, but over the submit cycles; the choice is stored as the
     * commit cycle.
     */
    public void chooseSubmitCycle() {
        if (rewardInfo.getClassifyInfo().getSubmitCycle() == null) {
            return;
        }
        ArrayList<String> list = rewardInfo.getClassifyInfo().getSubmitCycle();
        PublishManager.getInstance().showOptionsPicker(getActivity(), list, new PublishManager.PickListener() {

            @Override
            public void onPick(boolean isAuto, String date) {
                submitCycleView.setText(date + "小时");
                rewardInfo.setCommitCycle(date);
            }
        });
    }

    /**
     * Checks run in this order and stop at the first failure with a toast: missing draft, price
     * below the minimum, quota below the minimum, empty due-date text, then a missing submit or
     * review cycle where the category offers one. Example: with a minimum price of 1 and a price
     * of 0.5, only the price toast shows.
     */
    private void submit() {
        if (rewardInfo == null || rewardInfo.getClassifyInfo() == null) {
            showToast("数据为空，请关闭此页重新进入");
            return;
        }
        if (price < rewardInfo.getClassifyInfo().getMoneyLimit()) {
            showToast("推广单价不能低于" + rewardInfo.getClassifyInfo().getMoneyLimit() + "元");
            return;
        }
        if (quota < rewardInfo.getClassifyInfo().getQuotaLimit()) {
            showToast("推广数量不能少于" + rewardInfo.getClassifyInfo().getQuotaLimit() + "个");
            return;
        }
        // The due time is read from the label, so when auto-offline is chosen the label text
        // itself is sent as dueTime.
        String dueTimeText = overDateView.getText().toString();
        if (TextUtils.isEmpty(dueTimeText)) {
            showToast("请选择到期时间");
            return;
        }
        if (rewardInfo.getClassifyInfo().getSubmitCycle() != null
                && rewardInfo.getClassifyInfo().getSubmitCycle().size() > 0
                && TextUtils.isEmpty(submitCycleView.getText().toString())) {
            showToast("请选择提交周期");
            return;
        }
        if (rewardInfo.getClassifyInfo().getReviewCycle() != null
                && rewardInfo.getClassifyInfo().getReviewCycle().size() > 0
                && TextUtils.isEmpty(reviewCycleView.getText().toString())) {
            showToast("请选择审核周期");
            return;
        }

        // The parsed fields are copied onto the draft just before saving, and remaining places
        // start equal to the quota.
        rewardInfo.setIsAuto(isAuto);
        rewardInfo.setPlaces(quota + "");
        rewardInfo.setPrice(price);
        rewardInfo.setRemainPlaces(quota + "");
        rewardInfo.setAmount(MoneyUtils.format(totalAmount));
        rewardInfo.setDueTime(dueTimeText);
        LoadingDialogUtils.showLoading(getActivity());
        // The loading dialog is dismissed in both the success and the error callback.
        new MissionApi().saveMission(rewardInfo, new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialogUtils.dismissLoading();
                // On success, the PublishEvent is posted before payment starts and the returned
                // missionId is kept on the draft; finishing removes this screen from the back
                // stack.
                if (ResponseParser.isSuccess(response)) {
                    PublishEvent event = new PublishEvent();
                    EventBus.getDefault().post(event);
                    JSONObject jsonObject = ResponseParser.getDataJson(response);
                    String orderNum = jsonObject.optString("orderNum");
                    String missionId = jsonObject.optString("missionId");
                    rewardInfo.setMissionId(missionId);
                    PayActivity.startForOrder(getActivity(), orderNum, missionId);
                    finish();
                } else {
                    showMessageToast(response);
                }
            }

            @Override
            public void onError(Throwable tr, boolean isOnCallback) {
                showExceptionToast(tr);
                LoadingDialogUtils.dismissLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void chooseDueDate(View view) {
        PublishManager.getInstance().showTimePicker(getActivity(), new PublishManager.PickListener() {
            @Override
            public void onPick(boolean isAuto, String date) {
                // A ticked box maps to 1 and shows the auto label; an unticked box maps to 0 and
                // shows the picked date. dueTime is then read back from the label, so it matches
                // what submit sends.
                PublishTaskActivity2.this.isAuto = isAuto ? 1 : 0;
                rewardInfo.setIsAuto(PublishTaskActivity2.this.isAuto);
                if (isAuto) {
                    overDateView.setText("数量完成后自动下线");
                } else {
                    overDateView.setText(date);
                }
                rewardInfo.setDueTime(overDateView.getText().toString());
            }
        });
    }
}
