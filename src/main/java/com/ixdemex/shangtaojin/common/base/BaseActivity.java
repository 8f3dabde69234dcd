/*
 * Base screen that inflates a subclass's layout, tints the status bar, wires a shared title bar
 * and reports resume and pause to Umeng analytics. onCreate fixes the hook order: getLayoutId and
 * shouldInitStatusBar choose the content, then initStatusBar, initTitleBar, initData and
 * onInitComplete run in that order, each overridable. Subclasses supply a layout id and title
 * text, and the remaining hooks default to no-ops.
 */
package com.ixdemex.shangtaojin.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.StatusBarUtils;
import com.ixdemex.shangtaojin.common.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {

    private Activity activity;
    private View contentView;
    private TextView titleView;
    private ImageView backView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // -1 is the no-layout value returned by the default getLayoutId; in that case no content
        // view is set and the status bar is left untouched.
        if (getLayoutId() != -1) {

            contentView = LayoutInflater.from(this).inflate(getLayoutId(), null);

            setContentView(contentView);

            if (shouldInitStatusBar()) {

                initStatusBar();
            }
        }

        // Assigned only after layout and status bar setup, so getActivity returns null inside
        // getLayoutId, shouldInitStatusBar and initStatusBar overrides.
        activity = this;

        initTitleBar();

        initData();

        onInitComplete();
    }

    public int getLayoutId() {

        return -1;
    }

    public boolean shouldInitStatusBar() {

        return true;
    }

    public void initData() {

    }

    public void onInitComplete() {

    }

    public void initStatusBar() {

        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.themeYellowColor), 0);
        StatusBarUtils.adjustContentView(contentView);
    }

    /**
     * Runs after setContentView, so the lookups search the inflated layout; a layout without
     * title_tv or back_iv simply skips that part.
     */
    public void initTitleBar() {

        titleView = findViewById(R.id.title_tv);
        backView = findViewById(R.id.back_iv);

        if (titleView != null) {

            titleView.setText(getTitleText());
        }

        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                }
            });
        }
    }

    public String getTitleText() {

        return "上淘金";
    }

    public Activity getActivity() {

        return activity;

    }

    public void showToast(String message) {

        ToastUtils.showToast(message);
    }

    @Override
    public void onPause() {

        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {

        super.onResume();
        MobclickAgent.onResume(this);

    }
}
