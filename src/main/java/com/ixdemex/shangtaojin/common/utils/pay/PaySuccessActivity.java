/*
 * Shows the outcome of a payment, recharge or withdrawal from a PayResultInfo passed in the
 * intent. The fromSource extra picks the labels, title, button text and next screen. Both the
 * continue button and the toolbar back action go through handleAction, which opens the next screen
 * and finishes this one. The hardware back key does nothing, so those two actions are the only way
 * to leave. fromSource values 0, 1 and 3 have their own branches, and any other value takes the
 * VIP branch.
 */
package com.ixdemex.shangtaojin.common.utils.pay;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixdemex.shangtaojin.MainTabActivity;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.utils.eventbus.PayEvent;
import com.ixdemex.shangtaojin.mine.myreward.MyRewardDetailActivity;
import com.ixdemex.shangtaojin.mine.publish.PublishClassifyActivity;
import com.ixdemex.shangtaojin.mine.publish.entity.PayResultInfo;
import com.ixdemex.shangtaojin.mine.vip.VipTabActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付成功界面
 *
 */
public class PaySuccessActivity extends BaseSwipeBackActivity {

    //fromSource来源
    private int fromSource;
    private PayResultInfo payResultInfo;

    private TextView orderNumLabel;
    private TextView moneyLabel;
    private TextView channelLabel;
    private TextView timeLabel;

    private TextView orderNumView;
    private TextView payAmountView;
    private TextView payTimeView;
    private TextView payWayView;

    private TextView continueButton;

    /**
     * Only source 0 posts a success PayEvent on the default EventBus before opening the task
     * detail for payResultInfo.taskId. Every branch finishes this activity afterwards.
     */
    private void handleAction(int fromSource) {
        if (fromSource == 0) {
            PayEvent payEvent = new PayEvent();
            payEvent.code = PayEvent.SUCCESS;
            EventBus.getDefault().post(payEvent);
            //查看任务
            MyRewardDetailActivity.start(getActivity(), payResultInfo.taskId);
        } else if (fromSource == 1) {
            PublishClassifyActivity.start(getActivity());
        } else if (fromSource == 3) {
            MainTabActivity.start(getActivity(), 0);
        } else {
            VipTabActivity.start(getActivity());
        }
        finish();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-Activity Context. PayResultInfo
     * goes in as a Serializable extra and is cast back in initListeners.
     */
    public static void start(Context context, PayResultInfo payResultInfo, int fromSource) {
        Intent intent = new Intent(context, PaySuccessActivity.class);
        intent.putExtra("payResultInfo", payResultInfo);
        intent.putExtra("fromSource", fromSource);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.pay_success_activity;
    }

    @Override
    public void initView() {
        orderNumLabel = findViewById(R.id.order_num_label);
        moneyLabel = findViewById(R.id.money_label);
        channelLabel = findViewById(R.id.channel_label);
        timeLabel = findViewById(R.id.time_label);

        orderNumView = findViewById(R.id.order_num_tv);
        payAmountView = findViewById(R.id.pay_amount_tv2);
        payTimeView = findViewById(R.id.pay_time_tv);
        payWayView = findViewById(R.id.pay_way_tv);
        continueButton = findViewById(R.id.continue_publish_tv);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAction(fromSource);
            }
        });
    }

    @Override
    public void initListeners() {
        // fromSource defaults to 0 when the extra is missing. payResultInfo must be present, since
        // its fields are read right away.
        fromSource = getIntent().getIntExtra("fromSource", 0);
        payResultInfo = (PayResultInfo) getIntent().getSerializableExtra("payResultInfo");
        payAmountView.setText(payResultInfo.payAmount);
        orderNumView.setText(payResultInfo.orderId);

        // Source 3 uses withdrawal labels and 0 uses payment labels. Every other value, including
        // 2 from a membership payment, uses recharge labels.
        if (fromSource == 3) {
            orderNumLabel.setText("提现单号");
            moneyLabel.setText("提现金额");
            channelLabel.setText("提现方式");
            timeLabel.setText("提现时间");
        } else if (fromSource == 0) {
            orderNumLabel.setText("支付单号");
            moneyLabel.setText("支付金额");
            channelLabel.setText("支付方式");
            timeLabel.setText("支付时间");
        } else {
            orderNumLabel.setText("充值单号");
            moneyLabel.setText("充值金额");
            channelLabel.setText("充值方式");
            timeLabel.setText("充值时间");
        }
        String payType = payResultInfo.payType;
        // Channels are matched by exact equality. Any other value, including null, is shown as
        // balance.
        if (PAY_CHANNEL.ALIPAY.equals(payType)) {
            payWayView.setText("支付宝");
        } else if (PAY_CHANNEL.WECHAT.equals(payType)) {
            payWayView.setText("微信");
        } else if (PAY_CHANNEL.WECHAT_BALANCE.equals(payType)) {
            payWayView.setText("微信 + 余额");
        } else if (PAY_CHANNEL.ALIPAY_BALANCE.equals(payType)) {
            payWayView.setText("支付宝 + 余额");
        } else {
            payWayView.setText("余额");
        }
        String continueButtonText;
        // Source 3 leads to doing tasks. Unlisted values, such as 2, fall to viewing VIP
        // privileges.
        if (fromSource == 0) {
            continueButtonText = "查看任务详情";
        } else if (fromSource == 1) {
            continueButtonText = "去发布任务";
        } else if (fromSource == 3) {
            continueButtonText = "去做任务";
        } else {
            continueButtonText = "查看会员特权";
        }
        continueButton.setText(continueButtonText);
        // This replaces the amount set earlier in this method, so the shown value carries the ￥
        // prefix.
        payAmountView.setText("￥" + payResultInfo.payAmount);
        payTimeView.setText(payResultInfo.payTime);
    }

    @Override
    public View.OnClickListener getBackClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAction(fromSource);
            }
        };
    }

    @Override
    public String getTitleText() {
        // Reads fromSource and payResultInfo, so it gives the intended title only after
        // initListeners has set them. Before that, fromSource is 0.
        if (fromSource == 0) {
            return "支付成功";
        } else if (fromSource == 1) {
            return "充值成功";
        } else if (fromSource == 3) {
            // For withdrawals, any channel other than ALIPAY is titled as a WeChat withdrawal.
            if (PAY_CHANNEL.ALIPAY.equals(payResultInfo.payType)) {
                return "支付宝提现成功";
            } else {
                return "微信提现成功";
            }
        } else {
            return "支付成功";
        }
    }

    /**
     * Left empty so the hardware back key cannot close the page without a next screen being
     * chosen.
     */
    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
