/*
 * Loading dialog whose layout holds a progress bar tinted white with a multiply filter; dismissing
 * hides the bar before closing the dialog.
 */
package com.ixdemex.shangtaojin.common.view.dialog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;

import com.ixdemex.shangtaojin.R;

/**
 * LoadingDialog 加载提示框
 */

public class LoadingDialog extends BaseDialog {
    private ContentLoadingProgressBar progressBar;


    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_loading_layout);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void dismiss() {
        // If dismiss runs before initView, progressBar is still null; the exception is only
        // printed, so super.dismiss still runs.
        try {
            progressBar.hide();
        }catch (Exception e) {
            e.printStackTrace();
        }

        super.dismiss();
    }
}
