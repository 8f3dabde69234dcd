/*
 * Shows the sign-in result in a dialog. The caller sets the remark, award and extra award text
 * through the setters; initView then binds the views, plays a bouncing scale-in and fills the
 * texts from those fields. The extra award line appears only when its text is non-empty.
 */
package com.ixdemex.shangtaojin.mine.sign;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.HtmlUtils;
import com.ixdemex.shangtaojin.common.view.dialog.BaseDialog;

public class SignSuccessDialog extends BaseDialog {
    private View parentLayout;
    private TextView totalSignTv;
    private TextView okTv;
    private TextView totalSignAwardTv;
    private TextView awardTv;

    private String remark;
    private String award;
    private String addAward;

    public SignSuccessDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.sign_success_dialog);
        parentLayout = findViewById(R.id.parent_layout);
        totalSignTv = findViewById(R.id.total_sign_tv);
        totalSignAwardTv = findViewById(R.id.total_sign_award_tv);
        awardTv = findViewById(R.id.award_tv);
        okTv = findViewById(R.id.ok_tv);

        // Scales the content from half size to full on both axes together over 500 ms, and
        // BounceInterpolator makes it settle with a few bounces.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(parentLayout, "scaleX", 0.5f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(parentLayout, "scaleY", 0.5f, 1f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(scaleX).with(scaleY);
        animSet.setInterpolator(new BounceInterpolator());
        animSet.setDuration(500);
        animSet.start();

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The fields are read here only once, so the setters must be called before initView runs;
        // a later setter call does not change the views.
        totalSignTv.setText(HtmlUtils.toSpanned(remark));
        awardTv.setText(HtmlUtils.toSpanned(award));
        // TextUtils.isEmpty treats null and empty alike, so either one hides the extra award line
        // with GONE, which also frees its layout space.
        if (!TextUtils.isEmpty(addAward)) {
            totalSignAwardTv.setVisibility(View.VISIBLE);
            totalSignAwardTv.setText(HtmlUtils.toSpanned(addAward));
        } else {
            totalSignAwardTv.setVisibility(View.GONE);
        }
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setAward(String award) {
        this.award = award;
    }

    public void setAddAward(String addAward) {
        this.addAward = addAward;
    }
}
