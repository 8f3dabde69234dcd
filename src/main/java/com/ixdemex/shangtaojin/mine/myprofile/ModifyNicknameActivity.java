/*
 * Lets the member edit the nickname on this screen and hands the result on through the event bus.
 * The current nickname arrives as an intent extra and pre-fills the field; the right-hand done
 * text posts a UserInfoEvent of type 1 with the new value and closes, while the left-hand text
 * closes without posting. Nothing here calls a server, and the new nickname leaves only through
 * that event.
 */
package com.ixdemex.shangtaojin.mine.myprofile;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.utils.eventbus.UserInfoEvent;
import com.ixdemex.shangtaojin.common.view.ClearButtonFocusListener;
import com.ixdemex.shangtaojin.common.view.ClearButtonTextWatcher;

import org.greenrobot.eventbus.EventBus;

public class ModifyNicknameActivity extends BaseSwipeBackActivity {

    public static void start(Context context,String curNickname) {
        Intent intent = new Intent(context, ModifyNicknameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("curNickname", curNickname);
        context.startActivity(intent);
    }

    private EditText nicknameInput;
    private ImageView clearIcon;
    private TextView leftText;
    private TextView rightText;
    private String curNickname;

    @Override
    public int getLayoutId() {
        return R.layout.my_profile_modify_nickname_activity;
    }

    @Override
    public void initView() {
        nicknameInput = findViewById(R.id.input_nickname_et);
        clearIcon = findViewById(R.id.clear_iv);
        rightText = findViewById(R.id.right_tv);
        leftText = findViewById(R.id.left_tv);

        // The base class's back view is hidden and the left text takes its place as the cancel
        // action.
        backView.setVisibility(View.GONE);
        leftText.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("完成");
        nicknameInput.addTextChangedListener(new ClearButtonTextWatcher(clearIcon));
        // Unlike the phone screen, this focus listener is given only the clear icon and no
        // underline view.
        nicknameInput.setOnFocusChangeListener(new ClearButtonFocusListener(clearIcon));
        clearIcon.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             nicknameInput.setText("");
                                         }
                                     }
        );

        leftText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }
        );
        rightText.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         // Only an empty field is rejected; a nickname made only
                                         // of spaces passes TextUtils.isEmpty and is posted as
                                         // typed.
                                         if (TextUtils.isEmpty(nicknameInput.getText().toString())){
                                             showToast("请输入新的昵称");
                                             return;
                                         }else {
                                             UserInfoEvent event = new UserInfoEvent();
                                             event.modifyType = 1;
                                             event.nickname = nicknameInput.getText().toString();
                                             EventBus.getDefault().post(event);
                                             finish();
                                         }
                                     }
                                 }
        );
    }


    @Override
    public void initListeners() {
        // Relies on initView having already bound nicknameInput. A null or empty extra leaves the
        // field as the layout defines it.
        curNickname = getIntent().getStringExtra("curNickname");
        if(!TextUtils.isEmpty(curNickname)){
            nicknameInput.setText(curNickname);
            // Puts the cursor after the pre-filled text, at 5 for a five-character nickname, so
            // typing appends to it.
            nicknameInput.setSelection(curNickname.length());
        }
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public String getTitleText() {
        return "个人资料";
    }
}
