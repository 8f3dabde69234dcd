/*
 * Shows a full-screen picker with two gender options and, on confirm, posts a UserInfoEvent with
 * modifyType 2 and the chosen value on the default EventBus. init() inflates the layout, finds the
 * views and wires cancel and backdrop taps to dismiss and the two options to updateGender, then
 * applies any pending value. updateGender does nothing until init() has found the views, so
 * setPendingGender called earlier only records the value, which init() applies later.
 */
package com.ixdemex.shangtaojin.mine.myprofile;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.eventbus.UserInfoEvent;
import com.ixdemex.shangtaojin.common.view.dialog.FullScreenDialog;

import org.greenrobot.eventbus.EventBus;

public class GenderDialog extends FullScreenDialog {

    private Context context;

    private TextView boyTv;
    private TextView girlTv;
    private TextView cancelTv;
    private TextView completeTv;
    private View parentLayout;

    /**
     * The value posted on confirm: 1 is the boy option and any other value the girl option. It
     * stays 1 until updateGender runs after init().
     */
    private int gender = 1;
    /**
     * Holds a value given before init() ran. -1 means none was given, and init() then applies the
     * default gender instead.
     */
    private int pendingGender = -1;

    public GenderDialog(Activity context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void init() {
        setContentView(R.layout.my_profile_modify_gender_dialog);

        boyTv = this.findViewById(R.id.boy_tv);
        girlTv = this.findViewById(R.id.girl_tv);
        cancelTv = this.findViewById(R.id.cancel_tv);
        completeTv = this.findViewById(R.id.complete_tv);
        parentLayout = this.findViewById(R.id.parent_layout);


        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        completeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts whatever value last went through updateGender, then dismisses. Cancel and
                // the backdrop tap dismiss without posting.
                UserInfoEvent event = new UserInfoEvent();
                event.modifyType = 2;
                event.gender = gender;
                EventBus.getDefault().post(event);
                dismiss();
            }
        });

        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        boyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateGender(1);
            }
        });

        girlTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateGender(0);
            }
        });

        // Applies a gender passed to setPendingGender before the views existed, else the default.
        updateGender(pendingGender == -1 ? gender : pendingGender);
    }

    /**
     * 1 highlights the boy option. Any other value highlights the girl option and is stored
     * unchanged.
     */
    public void updateGender(int g) {
        // Before init() the views are null, so this returns at once and leaves gender unchanged. A
        // value given early survives only in pendingGender.
        if (boyTv == null) {
            return;
        }
        gender = g;
        if (gender == 1) {
            boyTv.setTextColor(getContext().getResources().getColor(R.color.themeYellowColor));
            girlTv.setTextColor(getContext().getResources().getColor(R.color.textColor999));
        } else {
            boyTv.setTextColor(getContext().getResources().getColor(R.color.textColor999));
            girlTv.setTextColor(getContext().getResources().getColor(R.color.themeYellowColor));
        }
    }

    /**
     * Example: setPendingGender(0) before the dialog is shown stores 0, and updateGender returns
     * early. init() later calls updateGender(0), which highlights the girl option. After init()
     * the value is applied at once.
     */
    public void setPendingGender(int g) {
        this.pendingGender = g;
        updateGender(pendingGender);
    }
}
