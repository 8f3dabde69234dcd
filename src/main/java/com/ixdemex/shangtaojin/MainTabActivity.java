/*
 * Hosts the app's main three-tab screen and is the entry point other code opens, either with a tab
 * position or with a scheme URI. initData builds the tabs, checks runtime permissions, routes the
 * launching intent, registers on EventBus and initializes the ad manager. onNewIntent routes later
 * intents the same way. Library setup in initLibraries runs right away only when every permission
 * is already granted, and otherwise after the permission result arrives. Tab 1 opens WeChat login
 * instead of switching while logged out, a quick second home-tab tap refreshes its task list, and
 * back exits only when pressed twice within two seconds.
 */
package com.ixdemex.shangtaojin;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.a.b;
import com.ixdemex.shangtaojin.common.base.BaseActivity;
import com.ixdemex.shangtaojin.common.base.BaseFragment;
import com.ixdemex.shangtaojin.common.entity.TabEntity;
import com.ixdemex.shangtaojin.common.http.RequestHeaders;
import com.ixdemex.shangtaojin.common.utils.AppContext;
import com.ixdemex.shangtaojin.common.utils.ConfigPrefs;
import com.ixdemex.shangtaojin.common.utils.DeviceUtils;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.StoragePaths;
import com.ixdemex.shangtaojin.common.utils.eventbus.LoginEvent;
import com.ixdemex.shangtaojin.common.utils.location.LocationHelper;
import com.ixdemex.shangtaojin.common.utils.thirdadsdk.AdManager;
import com.ixdemex.shangtaojin.common.utils.umeng.UmengHelper;
import com.ixdemex.shangtaojin.common.utils.update.UpdateManager;
import com.ixdemex.shangtaojin.home.HomeTabFragment2;
import com.ixdemex.shangtaojin.mine.MineFragment;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.login.LoginWithWeChatActivity;
import com.ixdemex.shangtaojin.shitu.ShiTuFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainTabActivity extends BaseActivity {

    /**
     * The "position" extra makes handleIntent select that tab; FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context make this call.
     */
    public static void start(Context context, int position) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, MainTabActivity.class);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * Carries no "position" extra, so handleIntent falls through to SchemeRouter with this URI;
     * any exception from parsing or starting is printed and dropped.
     */
    public static void startWithUri(Context context, String uri) {
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(uri));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, MainTabActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CommonTabLayout tabLayout;
    /**
     * These three arrays are read in parallel by tab index, so their order must match the order
     * fragments are added in initTabs.
     */
    private String[] tabTitles = {"淘金", "好友", "我的"};

    private int[] normalIcons = {
            R.mipmap.main_tab_home_normal,
            R.mipmap.main_tab_shitu_icon_normal,
            R.mipmap.main_tab_mine_normal
    };

    private int[] selectedIcons = {
            R.mipmap.main_tab_home_select,
            R.mipmap.main_tab_shitu_icon_select,
            R.mipmap.main_tab_mine_select
    };

    /**
     * The list index is the tab position; the select listener looks fragments up by it and casts
     * each to BaseFragment.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<com.flyco.tablayout.a.a_2> tabEntities = new ArrayList<>();

    @Override
    public boolean shouldInitStatusBar() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_tab_activity;
    }

    /**
     * Time of the last home-tab tap that did not trigger a refresh; 0 until then, so the first tap
     * never refreshes.
     */
    private long lastTabClickTime = 0;

    @Override
    public void initData() {
        // tabLayout must be set before initTabs and handleIntent, which both use it.
        tabLayout = findViewById(R.id.tl_3);
        initTabs();
        checkPermissions();
        handleIntent(getIntent());
        EventBus.getDefault().register(this);
        AdManager.getInstance().init(getActivity());
        // Clearing the flag makes SplashActivity skip its guide pages on later launches.
        ConfigPrefs.putBoolean("is_first_launch", false);
    }

    private void handleIntent(Intent intent) {
        // -1 means no tab was requested; for example start(context, 2) selects the third tab,
        // while startWithUri leaves the extra out and reaches the else branch.
        int position = intent.getIntExtra("position", -1);
        if (position >= 0) {
            tabLayout.setCurrentTab(position);
        } else {
            Uri data = intent.getData();
            SchemeRouter.handleUri(getActivity(), data);
        }
    }

    private void initTabs() {
        HomeTabFragment2 homeTabFragment2 = new HomeTabFragment2();
        fragments.add(homeTabFragment2);
        UmengHelper.logEvent("tab_home");

        ShiTuFragment shituFragment = new ShiTuFragment();
        fragments.add(shituFragment);
        MineFragment mineFragment = new MineFragment();
        fragments.add(mineFragment);
        // The count is fixed at 3 and must match the length of the title and icon arrays.
        for (int i = 0; i < 3; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], selectedIcons[i], normalIcons[i]));
        }
        tabLayout.setTabData(tabEntities, this, R.id.fl_change, fragments);
        tabLayout.setOnTabSelectListener(new b() {

            @Override
            public boolean a(int position) {
                if (position == 1 && !UserInfo.getUserInfo().isLogin()) {
                    LoginWithWeChatActivity.start(getActivity());
                    return false;
                }
                BaseFragment fragment = (BaseFragment) fragments.get(position);
                fragment.onPositionChanged(position);
                return true;
            }

            @Override
            public void b(int position) {

                // Only position 0 uses the timing. The stamp is left unchanged when a refresh
                // fires, so taps at 0, 600 and 900 ms refresh twice, and a tap at 1500 ms restarts
                // the window.
                long curTime = System.currentTimeMillis();
                long elapsedTime = curTime - lastTabClickTime;
                boolean twiceClick = elapsedTime < 1000;

                // a second tap on the home tab within a second refreshes it
                if (position == 0) {
                    if (twiceClick) {
                        homeTabFragment2.refreshTaskLists();
                    } else {
                        lastTabClickTime = System.currentTimeMillis();
                    }
                }

            }
        });
    }

    /**
     * All five are requested together with request code 0 if any one is missing;
     * READ_EXTERNAL_STORAGE comes first, which onRequestPermissionsResult relies on.
     */
    private String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private void checkPermissions() {
        try {

            // The charging-state header is set before the permission check, so it is sent whatever
            // the user grants.
            RequestHeaders.putHeader("charge", "" + DeviceUtils.getChargingState(getActivity()));

            boolean needRequestPermission = false;
            // The loop stops at the first permission that is not granted.
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                    needRequestPermission = true;
                    break;
                }
            }
            if (needRequestPermission) {
                // initLibraries is then deferred to onRequestPermissionsResult.
                ActivityCompat.requestPermissions(getActivity(), permissions, 0);
            } else {
                initLibraries();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All steps share one try block, so an exception in one step skips every step after it.
     */
    private void initLibraries() {
        try {
            StoragePaths.ensureDirs();
            RequestHeaders.collectDeviceInfo();
            UpdateManager.getInstance().checkUpdate(getActivity(), 1000, false);
            LocationHelper.getInstance(getActivity()).requestLocation(null);
            // Two different MemberApi classes from separate packages: one uploads basic info, the
            // other refreshes user details.
            new com.ixdemex.shangtaojin.common.api.MemberApi().uploadBasicInfo();
            new com.ixdemex.shangtaojin.mine.api.MemberApi().refreshUserDetails(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Starts at 0, so the first press always lands in the toast branch.
     */
    private long lastBackPressTime;

    @Override
    public void onBackPressed() {
        long elapsed = System.currentTimeMillis() - lastBackPressTime;
        // Presses at t and t+1500 ms exit; a second press at t+2500 ms shows the toast again and
        // restarts the window.
        if (elapsed < 2000) {
            super.onBackPressed();
        } else {
            showToast("再按一次退出");
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // intentionally saves no state
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the ad-manager init and EventBus registration done in initData.
        AdManager.getInstance().onDestroy(this);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        if (UserInfo.getUserInfo().isLogin()) {
            AdManager.getInstance().initUserAd(getActivity());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent returning the newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            // Only the first entry is checked, and that is the storage permission because of the
            // request order. Denying any other permission shows nothing. An empty result array
            // throws here, and the catch swallows it.
            String permission = permissions[0];
            int grantResult = grantResults[0];
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage("尚淘金需要存储的权限，不开启将无法正常工作！")
                            .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog's only button sends the user to the app settings
                                    // screen to grant the permission.
                                    AppContext.openAppSettings();
                                }
                            })
                            .show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs outside the try block, so libraries start whether or not permission was
        // granted or parsing failed.
        initLibraries();
    }
}
