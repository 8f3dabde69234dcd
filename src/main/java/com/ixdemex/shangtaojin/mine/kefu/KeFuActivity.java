/*
 * Shows the customer-service contacts screen. initView looks up the two labels, and initListeners
 * fills them with a fixed QQ number and official-account name. initListeners also wires two
 * buttons: one opens a QQ chat with that number, the other copies the account name to the
 * clipboard and shows a toast. initListeners reads fields set in initView, so initView has to run
 * first.
 */
package com.ixdemex.shangtaojin.mine.kefu;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.utils.DeviceUtils;

public class KeFuActivity extends BaseSwipeBackActivity {

    private TextView qqKefuTv;
    private TextView wechatKefuTv;

    public static void start(Context context) {
        Intent i = new Intent(context, KeFuActivity.class);
        // The new-task flag lets callers start this screen from any Context, including one that is
        // not an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ke_fu_layout;
    }

    @Override
    public void initView() {
        qqKefuTv = findViewById(R.id.qq_kefu_tv);
        wechatKefuTv = findViewById(R.id.wechat_kefu_tv);
    }

    @Override
    public void initListeners() {
        qqKefuTv.setText(String.format("QQ客服：%s", "123456789"));
        wechatKefuTv.setText(String.format("微信公众号：%s", "example_official"));

        findViewById(R.id.copy_qq_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button hands the number to DeviceUtils.openQqChat; nothing is copied here,
                // unlike the WeChat button below.
                DeviceUtils.openQqChat(getActivity(), "123456789");
            }
        });

        findViewById(R.id.copy_wechat_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.copyToClipboard(getActivity(), "example_official");
                showToast("复制成功");
            }
        });

    }

    @Override
    public String getTitleText() {
        return "联系客服";
    }
}
