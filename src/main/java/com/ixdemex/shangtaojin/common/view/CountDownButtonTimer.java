/*
 * Drives a resend-code button through a 90 second countdown once start() is called on it. Each
 * one-second tick shows the seconds left and disables the button; finishing restores the enabled,
 * yellow retry state.
 */
package com.ixdemex.shangtaojin.common.view;

import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;

/**
 * 计时
 */

public class CountDownButtonTimer extends CountDownTimer{

    private TextView textView;

    public CountDownButtonTimer(TextView textView) {
        //共90秒，每1秒回调一次
        super(1000 * 90, 1000);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // A null view turns both callbacks into no-ops, so the timer can still run without a
        // target.
        if(textView == null) return;
        // Integer division drops the fraction, e.g. 89,500 ms left shows 89.
        String text = millisUntilFinished / 1000 + "秒";
        textView.setText(String.format("重新获取(%s)", text));
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.grey_c_15_bg);
        textView.setTextColor(textView.getContext().getResources().getColor(R.color.white));
        textView.setEnabled(false);
    }

    @Override
    public void onFinish() {
        if(textView == null) return;
        textView.setText("重新获取");
        textView.setVisibility(View.VISIBLE);
        textView.setEnabled(true);
        textView.setTextColor(textView.getContext().getResources().getColor(R.color.textColor2b));
        textView.setBackgroundResource(R.drawable.button_yellow_ripple);
    }
}
