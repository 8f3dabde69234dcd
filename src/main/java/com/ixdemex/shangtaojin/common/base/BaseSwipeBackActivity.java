/*
 * Swipe-to-go-back base screen that inflates a subclass layout, tints the status bar, binds
 * title_tv and back_iv, and manages an optional empty_view for empty and network-error states.
 * onCreate calls the hooks in a fixed order: initView, initListeners, initData with the saved
 * state, then initTitleBar, so title text can depend on data loaded earlier. Back navigation and
 * finish both hide the soft keyboard first, and resume and pause are reported to Umeng analytics.
 */
package com.ixdemex.shangtaojin.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.http.ErrorMessages;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.utils.DeviceUtils;
import com.ixdemex.shangtaojin.common.utils.MoneyUtils;
import com.ixdemex.shangtaojin.common.utils.StatusBarUtils;
import com.ixdemex.shangtaojin.common.utils.ToastUtils;
import com.ixdemex.shangtaojin.common.view.EmptyView;
import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BaseSwipeBackActivity extends SwipeBackActivity {

    private Activity activity;
    protected View contentView;
    public TextView titleView;
    public ImageView backView;
    private EmptyView emptyView;


    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set before any hook runs, so getActivity is non-null in every override called from
        // onCreate.
        activity = this;

        handler = new Handler();

        if (getLayoutId() != -1) {

            contentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
            // Looked up on the detached inflated tree before setContentView; it stays null when
            // there is no layout or no empty_view, and every empty-view helper below checks for
            // that.
            emptyView = contentView.findViewById(R.id.empty_view);

            setContentView(contentView);

            if (shouldInitStatusBar()) {

                initStatusBar();
            }
        }


        // Public so subclasses can reach the title and back views directly; both are null when the
        // content lacks these ids.
        titleView = findViewById(R.id.title_tv);
        backView = findViewById(R.id.back_iv);

        initView();

        initListeners();

        initData(savedInstanceState);

        // Runs last, after initData, so a getTitleText override can use data set up there.
        initTitleBar();

    }

    public int getLayoutId() {

        return -1;
    }

    public boolean shouldInitStatusBar() {

        return true;
    }

    public void initView() {

    }

    public void initListeners() {

    }

    public void initData(@Nullable Bundle savedInstanceState) {

    }

    public void initStatusBar() {

        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.themeYellowColor), 0);
        StatusBarUtils.adjustContentView(contentView);
    }

    public void initTitleBar() {

        if (titleView != null) {

            titleView.setText(getTitleText());
        }

        if (backView != null) {
            // getBackClickListener is called twice here, so an override should return the same
            // listener each time; the fallback goes through onBackPressed, which hides the
            // keyboard.
            backView.setOnClickListener(getBackClickListener() != null ? getBackClickListener() : new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onBackPressed();
                }
            });
        }
    }

    public View.OnClickListener getBackClickListener() {
        return null;
    }

    public String getTitleText() {

        return "上淘金";
    }

    public void setTitleText(String titleText) {

        if (titleView == null)
            return;

        titleView.setText(titleText);
    }

    public Activity getActivity() {

        return activity;

    }

    public void showToast(String message) {

        ToastUtils.showToast(message);
    }

    public void showErrorToast(String message) {

        showToast(ResponseParser.parseErrorMessage(message));
    }

    public void showMessageToast(String message) {

        showToast(ResponseParser.parseMessage(message));
    }

    public void showExceptionToast(Throwable throwable) {

        showToast(ErrorMessages.describe(throwable));
    }

    public void showExceptionState(Throwable throwable) {
        String errorCode = ErrorMessages.errorCode(throwable);
        showStateView(errorCode);

    }

    public void showStateView(String errorCode) {
        if (emptyView != null) {

            int code = MoneyUtils.toInt(errorCode);
            // A negative code is never treated as empty here: "-1" gives the network view, as do
            // "404" and "500", while "200", "900" or an empty string give the empty view.
            if (TextUtils.isEmpty(errorCode) || (code >= 0 && (code <= 300 || code >= 800))) {
                emptyView.setEmptyView();
            } else {
                emptyView.setNetworkView();
            }

            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void showEmptyMessage(String emptyMessage) {

        if (emptyView != null) {

            emptyView.setVisibility(View.VISIBLE);
            emptyView.setEmptyView();
            emptyView.setEmptyText(emptyMessage);
        }
    }

    public void showEmpty() {
        showEmptyMessage("");
    }

    public void hideEmptyView() {

        if (emptyView != null) {

            if (emptyView.getVisibility() == View.VISIBLE) {

                emptyView.setVisibility(View.GONE);

            }
        }
    }

    public void resetEmptyView() {
        if (emptyView != null) {
            emptyView.hideRefresh();
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden while the window is still active, before the activity starts
        // closing.
        DeviceUtils.hideKeyboard(activity);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        DeviceUtils.hideKeyboard(activity);
        super.finish();
    }

    @Override
    public void onPause() {

        super.onPause();
        // Umeng pairs each onResume with onPause to measure screen time, so overrides must keep
        // calling super.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {

        super.onResume();
        MobclickAgent.onResume(this);

    }

    public void setOnRefreshListener(View.OnClickListener onClickListener) {
        if (emptyView != null) {
            emptyView.setOnRefreshListener(onClickListener);
        }
    }
}
