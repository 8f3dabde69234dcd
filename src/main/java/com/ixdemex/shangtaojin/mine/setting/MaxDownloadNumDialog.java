/*
 * Lets the user pick a maximum download count of 1, 2 or 3, stored under the
 * setting_download_max_num preference. initView reads the stored value (default 3), keeps it in
 * defaultNum and draws one row per choice, with the current choice highlighted. Tapping a row
 * saves that number, redraws the rows, dismisses the dialog and notifies the optional listener.
 * The complete button re-saves the kept value without notifying anyone, and cancel only closes.
 */
package com.ixdemex.shangtaojin.mine.setting;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.ConfigPrefs;
import com.ixdemex.shangtaojin.common.view.dialog.FullScreenDialog;

public class MaxDownloadNumDialog extends FullScreenDialog {

    private TextView completeTv;

    private Context context;
    private LinearLayout numLayout;
    private TextView cancelTv;

    /**
     * initView overwrites this with the stored setting, so from then on it holds the value seen
     * when the dialog opened, not necessarily 3.
     */
    private int defaultNum = 3;

    public interface OnNumSelectedListener {
        void onNumSelected(int num);
    }

    private OnNumSelectedListener listener;

    public MaxDownloadNumDialog(Activity context) {
        super(context);
        this.context = context;
    }

    /**
     * Clears the layout first so that repeated calls do not stack rows. Only 1 to 3 are drawn, so
     * a stored value outside that range leaves every row grey.
     */
    private void renderNumItems(int num) {
        numLayout.removeAllViews();
        for (int i = 1; i < 4; i++) {
            View rootView = getLayoutInflater().inflate(R.layout.setting_download_max_num_item, numLayout, false);
            final TextView numTv = rootView.findViewById(R.id.num_tv);
            numTv.setText(i + "");
            if (i == num) {
                numTv.setTextColor(ContextCompat.getColor(getContext(), R.color.themeYellowColor));
            } else {
                numTv.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor999));
            }
            // The tag carries the row number as an Integer, which is unboxed on click; tapping the
            // second row saves and reports 2.
            numTv.setTag(i);
            numTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int num = (int) numTv.getTag();

                    // The value is saved before dismissing, so it is persisted even when no
                    // listener was set.
                    ConfigPrefs.putInt("setting_download_max_num", num);

                    renderNumItems(num);

                    MaxDownloadNumDialog.this.dismiss();

                    if (MaxDownloadNumDialog.this.listener != null) {
                        MaxDownloadNumDialog.this.listener.onNumSelected(num);
                    }
                }
            });
            numLayout.addView(rootView);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.setting_download_max_num_dialog);
        completeTv = findViewById(R.id.complete_tv);
        cancelTv = findViewById(R.id.cancel_tv);
        numLayout = findViewById(R.id.max_num_layout);

        completeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigPrefs.putInt("setting_download_max_num", defaultNum);

                MaxDownloadNumDialog.this.dismiss();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaxDownloadNumDialog.this.dismiss();
            }
        });

        // The chained assignment gives num and defaultNum the same stored value, for example 2 if
        // the user chose 2 earlier, otherwise 3.
        int num = defaultNum = ConfigPrefs.getInt("setting_download_max_num", 3);
        renderNumItems(num);
    }

    public void setListener(OnNumSelectedListener listener) {
        this.listener = listener;
    }
}
