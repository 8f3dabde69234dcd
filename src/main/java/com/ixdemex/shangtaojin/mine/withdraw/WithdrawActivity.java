/*
 * Withdrawal screen that shows the cached balance from UserInfo and lists the withdrawal channels.
 * The channels are fetched with loadExchangeChannels(2) and passed to a WithdrawAdapter in a
 * MyListView. The withdraw row and the title's right-hand text both open OrderTabActivity with 4.
 * The activity registers on the default EventBus in initView and unregisters in onDestroy. A
 * UserInfoEvent with modifyType 4 launches pendingIntent if one is set, then clears it so it runs
 * only once.
 */
package com.ixdemex.shangtaojin.mine.withdraw;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.eventbus.UserInfoEvent;
import com.ixdemex.shangtaojin.common.view.MyListView;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.order.OrderTabActivity;
import com.ixdemex.shangtaojin.mine.withdraw.adapter.WithdrawAdapter;
import com.ixdemex.shangtaojin.mine.withdraw.api.WithdrawApi;
import com.ixdemex.shangtaojin.mine.withdraw.entity.WithdrawItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WithdrawActivity extends BaseSwipeBackActivity {

    private View withdrawLayout;
    private TextView rightView;
    private TextView balanceView;
    /**
     * Launched and reset to null by onUserInfoEvent, so a repeated type-4 event does nothing once
     * it has been used.
     */
    private Intent pendingIntent;
    private MyListView listView;

    public static void start(Context context) {
        Intent intent = new Intent(context, WithdrawActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same login gate as the other start methods: the activity opens only when
        // isLoginWithDialog returns true. NEW_TASK allows starting it from a non-activity context.
        if (UserInfo.getUserInfo().isLoginWithDialog(intent, context)) {
            context.startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.withdraw_activity;
    }

    @Override
    public void initView() {
        // The check avoids EventBus's exception when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        withdrawLayout = findViewById(R.id.withdraw_layout);
        balanceView = findViewById(R.id.balance_tv);
        listView = findViewById(R.id.my_list_view);
        rightView = findViewById(R.id.right_tv);
    }

    @Override
    public String getTitleText() {
        return "提现";
    }

    @Override
    public void initListeners() {
        withdrawLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderTabActivity.start(getActivity(), 4);
            }
        });
        // The balance is read once from the cached UserInfo when the listeners are set up, and
        // prefixed with the yen sign.
        balanceView.setText("￥" + UserInfo.getUserInfo().getBalance());
        rightView.setText("提现记录");
        // The title's right-hand text is shown here as a records link with the same target as the
        // withdraw row.
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderTabActivity.start(getActivity(), 4);
            }
        });

        loadWithdrawList();

    }

    private void loadWithdrawList() {
        // The loading dialog is dismissed in both callbacks, so it never outlives the request.
        LoadingDialogUtils.showLoading(getActivity());
        new WithdrawApi().loadExchangeChannels(2, new ResultCallback<String>() {
            @Override
            public void onFailure(Throwable throwable, boolean isOnCallback) {
                showExceptionToast(throwable);
                LoadingDialogUtils.dismissLoading();
            }

            @Override
            public void onSuccess(String s) {
                LoadingDialogUtils.dismissLoading();
                // A delivered response may still be a server error, and isSuccess decides which.
                // On success the data field is parsed by Gson into a list of WithdrawItem. On
                // error, showMessageToast receives the whole response string.
                if (ResponseParser.isSuccess(s)) {
                    String data = ResponseParser.toJsonObject(s).optString("data");
                    List<WithdrawItem> list = ResponseParser.fromJson(data,
                            new TypeToken<List<WithdrawItem>>() {
                            }.getType());
                    // Each call builds a new adapter and replaces the old one, so reloading
                    // rebuilds the list rather than appending to it.
                    WithdrawAdapter adapter = new WithdrawAdapter(getActivity(), list);
                    listView.setAdapter(adapter);
                } else {
                    showMessageToast(s);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, ending event delivery to this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode lets the handler call startActivity directly. Only modifyType 4 is handled,
     * and any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(UserInfoEvent event) {
        switch (event.modifyType) {
            case 4:
                if (pendingIntent != null) {
                    // setFlags replaces any flags the stored intent carried with NEW_TASK alone.
                    pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(pendingIntent);
                    pendingIntent = null;
                }
                break;
        }

    }
}
