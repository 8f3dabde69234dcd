/*
 * Full-screen dialog that asks for a refusal reason. Cancel or a tap on the outer layout closes
 * it, and commit passes the trimmed reason to the listener set by setOnCommitListener.
 */
package com.ixdemex.shangtaojin.mine.myreward;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.view.dialog.FullScreenDialog;

/**
 * 拒绝原因：提交时把原因放在 view 的 tag 里交给监听（未填为 ""），有原因才关闭
 */
public class RefuseDialog extends FullScreenDialog {
    private View.OnClickListener commitListener;

    public RefuseDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.my_reward_refuse_dialog);
        final EditText reasonEt = findViewById(R.id.reason_et);
        TextView cancelTv = findViewById(R.id.cancel_tv);
        TextView commitTv = findViewById(R.id.commit_tv);
        findViewById(R.id.parent_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        commitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = reasonEt.getText().toString().trim();
                // The listener receives the commit view itself and reads the reason from its tag.
                v.setTag(reason);
                // The listener is called even when the reason is empty, so it must handle ""
                // itself.
                if (commitListener != null) {
                    commitListener.onClick(v);
                }
                // Example: input "  " trims to "", and the listener still runs, but the dialog
                // stays open for another try.
                if (!TextUtils.isEmpty(reason)) {
                    dismiss();
                }
            }
        });
    }

    public void setOnCommitListener(View.OnClickListener listener) {
        this.commitListener = listener;
    }
}
