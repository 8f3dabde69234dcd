/*
 * Shows a fixed about screen. Its rows copy a literal account name to the clipboard or pass a
 * literal identifier or URL to the shared helpers that open another app or page. Views are looked
 * up and click handlers attached in initView. initListeners only fills the version label, so it
 * depends on initView having run first, because versionNameTv is assigned only there.
 */
package com.ixdemex.shangtaojin.mine.setting;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.utils.DeviceUtils;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;

public class AboutActivity extends BaseSwipeBackActivity {


    private View weixinLayout;
    private TextView versionNameTv;
    private View governmentFansLayout;
    private View kefuLayout;
    private View officialWebSiteLayout;
    private TextView qqGroupNumTv;
    private TextView kefuQqNumberTv;

    /**
     * NEW_TASK lets a non-Activity context, such as the application context, launch this screen;
     * SettingActivity.start sets the same flag.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.about_activity;
    }

    @Override
    public void initView() {
        weixinLayout = findViewById(R.id.weixin_layout);
        versionNameTv = findViewById(R.id.version_name_tv);
        governmentFansLayout = findViewById(R.id.government_fans_layout);
        kefuLayout = findViewById(R.id.kefu_layout);
        officialWebSiteLayout = findViewById(R.id.official_web_site_layout);
        qqGroupNumTv = findViewById(R.id.qq_group_num_tv);
        kefuQqNumberTv = findViewById(R.id.kefu_qq_number_tv);


        weixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard service is fetched on each click, and the user's current clip is
                // overwritten with the fixed text before the confirmation toast.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService
                        (Context.CLIPBOARD_SERVICE);
                clipboardManager.setText("demo_official");
                showToast("公众号复制成功");
            }
        });

        governmentFansLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fixed identifier is passed as is; what opens depends entirely on
                // DeviceUtils.openUri.
                DeviceUtils.openUri(getActivity(), "10000001");
            }
        });

        kefuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceUtils.openQqChat(getActivity(), "10000002");
            }
        });

        officialWebSiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The site address goes through SchemeRouter, the same entry point SettingActivity
                // uses for the feedback page.
                SchemeRouter.handleUrl(getActivity(), "http://www.site.example");
            }
        });
    }

    @Override
    public void initListeners() {
        // The label is a literal rather than being read from the installed package. It matches the
        // version string used in SettingActivity.initListeners.
        versionNameTv.setText("v_1.01");
    }

    @Override
    public String getTitleText() {
        return "关于我们";
    }
}
