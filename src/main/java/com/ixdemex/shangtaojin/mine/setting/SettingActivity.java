/*
 * Builds the settings screen. Five switches mirror the push state or boolean preferences; one row
 * opens the download-count dialog, and other rows open feedback, the update check and the about
 * screen. initView sets every switch from its current value before attaching the change listeners,
 * so opening the screen writes nothing back. Each switch saves its own key as soon as it changes.
 * The dialog saves the count itself, while this screen only refreshes its label. initListeners
 * fills the version row from UpdateManager's update info.
 */
package com.ixdemex.shangtaojin.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.UrlBuilder;
import com.ixdemex.shangtaojin.common.utils.ConfigPrefs;
import com.ixdemex.shangtaojin.common.utils.DeviceUtils;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.jpush.JPushHelper;
import com.ixdemex.shangtaojin.common.utils.update.UpdateInfo;
import com.ixdemex.shangtaojin.common.utils.update.UpdateManager;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;

/**
 * 设置
 */

public class SettingActivity extends BaseSwipeBackActivity {

    private SwitchButton pushMessageCheckbox;
    private SwitchButton mobileDataCheckbox;
    private SwitchButton deleteApkCheckbox;
    private SwitchButton downloadSuccessInstallCheckbox;
    private SwitchButton noRootInstallCheckbox;
    private View maxNumLayout;
    private View recommendFriendLayout;
    private View feedbackLayout;
    private View checkVersionLayout;
    private TextView alreadyLastVersionTv;
    private TextView checkVersionRedCircle;
    private View testNetworkLayout;
    private View aboutUsLayout;
    private TextView maxDownloadNumTv;

    /**
     * As in AboutActivity.start, NEW_TASK allows launching from a non-Activity context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.setting_activity;
    }

    @Override
    public void initView() {
        pushMessageCheckbox = findViewById(R.id.push_message_checkbox);
        mobileDataCheckbox = findViewById(R.id.mobile_data_checkbox);
        deleteApkCheckbox = findViewById(R.id.delete_apk_checkbox);
        downloadSuccessInstallCheckbox = findViewById(R.id.download_success_install_checkbox);
        noRootInstallCheckbox = findViewById(R.id.no_root_install_checkbox);
        maxNumLayout = findViewById(R.id.max_num_layout);
        recommendFriendLayout = findViewById(R.id.recommend_friend_layout);
        feedbackLayout = findViewById(R.id.feedback_layout);
        checkVersionLayout = findViewById(R.id.check_version_layout);
        testNetworkLayout = findViewById(R.id.test_network_layout);
        aboutUsLayout = findViewById(R.id.about_us_layout);
        maxDownloadNumTv = findViewById(R.id.max_download_num_tv);
        alreadyLastVersionTv = findViewById(R.id.already_last_version);
        checkVersionRedCircle = findViewById(R.id.check_version_red_circle);

        // The push switch reflects JPushHelper's own stopped state, not a ConfigPrefs key.
        pushMessageCheckbox.setChecked(!JPushHelper.isPushStopped(this));

        // These four switches default to on when nothing is stored. Their keys must match the ones
        // written by the listeners below, or the state shown would drift from the state saved.
        mobileDataCheckbox.setChecked(ConfigPrefs.getBoolean("setting_mobile_data_warn", true));

        deleteApkCheckbox.setChecked(ConfigPrefs.getBoolean("setting_install_success_del_apk", true));

        downloadSuccessInstallCheckbox.setChecked(ConfigPrefs.getBoolean("setting_downloaded_install", true));

        noRootInstallCheckbox.setChecked(ConfigPrefs.getBoolean("setting_no_root_fast_install", true));

        // This uses the same key and default of 3 as MaxDownloadNumDialog, so the label agrees
        // with the row the dialog highlights.
        int num = ConfigPrefs.getInt("setting_download_max_num", 3);
        maxDownloadNumTv.setText(num + "");

        pushMessageCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked is ignored. The handler toggles by asking the helper: it resumes push
                // if push is stopped and stops it otherwise.
                if (JPushHelper.isPushStopped(getActivity())) {
                    JPushHelper.resumePush(getActivity());
                } else {
                    JPushHelper.stopPush(getActivity());
                }
            }
        });

        mobileDataCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is written straight to ConfigPrefs with no confirmation; the next
                // three switches follow the same pattern with their own keys.
                ConfigPrefs.putBoolean("setting_mobile_data_warn", isChecked);
            }
        });

        deleteApkCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConfigPrefs.putBoolean("setting_install_success_del_apk", isChecked);
            }
        });

        downloadSuccessInstallCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConfigPrefs.putBoolean("setting_downloaded_install", isChecked);
            }
        });

        noRootInstallCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConfigPrefs.putBoolean("setting_no_root_fast_install", isChecked);
            }
        });

        recommendFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeedback();
            }
        });

        checkVersionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The version row is not refreshed by this click; its text and red dot are set
                // only in initListeners.
                UpdateManager.getInstance().checkUpdate(getActivity(), 1L, true);
            }
        });

        testNetworkLayout.setVisibility(View.GONE);
        testNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        aboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.start(getActivity());
            }
        });

        maxNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is made on each click. It saves the preference itself, and this
                // listener only updates the label. The complete button skips the listener but
                // re-saves the value loaded when the dialog opened, so the label still matches.
                MaxDownloadNumDialog dialog = new MaxDownloadNumDialog(getActivity());
                dialog.setListener(new MaxDownloadNumDialog.OnNumSelectedListener() {
                    @Override
                    public void onNumSelected(int num) {
                        maxDownloadNumTv.setText(num + "");
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void initListeners() {
        // Status 1 shows the current version with the red dot, and 0 shows the up-to-date text.
        // Any other status, or no info at all, shows the current version without the dot.
        UpdateInfo updateInfo = UpdateManager.getInstance().getUpdateInfo();
        if (updateInfo != null) {
            if (updateInfo.getUpdateStatus() == 1) {
                alreadyLastVersionTv.setText("当前版本：v_1.01");
                checkVersionRedCircle.setVisibility(View.VISIBLE);
            } else if (updateInfo.getUpdateStatus() == 0) {
                alreadyLastVersionTv.setText("已经是最新版本");
                checkVersionRedCircle.setVisibility(View.GONE);
            } else {
                alreadyLastVersionTv.setText("当前版本：v_1.01");
                checkVersionRedCircle.setVisibility(View.GONE);
            }
        } else {
            alreadyLastVersionTv.setText("当前版本：v_1.01");
            checkVersionRedCircle.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTitleText() {
        return "设置";
    }

    /**
     * Appends a query template to the server base returned by UrlBuilder.server, then replaces
     * each bracketed token. Concatenating with "" turns a null value into the text null instead of
     * throwing. Any exception, such as getUserKey called on a null user info, is caught and
     * printed, and in that case no page opens.
     */
    public void openFeedback() {
        try {
            String url = UrlBuilder.server("http://api.feedback.example/html/feedback/index.html?") +
                    "packname=[packname]&vercode=[vercode]&channel=[channel]&imei=[imei]&uid=[uid]";
            // [vercode] always becomes the literal 1.01. Package name, IMEI, the STJ_CHANNEL
            // meta-data value and the user key come from helpers. Each token is distinct, so the
            // order of the replace calls does not change the result.
            url = url
                    .replace("[packname]", DeviceUtils.getPackageName() + "")
                    .replace("[vercode]", "1.01")
                    .replace("[imei]", DeviceUtils.getImei() + "")
                    .replace("[channel]", DeviceUtils.getMetaData(getActivity(), "STJ_CHANNEL") + "")
                    .replace("[uid]", UserInfo.getUserInfo().getUserKey() + "");
            SchemeRouter.handleUrl(getActivity(), url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
