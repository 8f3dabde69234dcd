/*
 * Confirm dialog with a message and up to two buttons, configured through setters or the Builder
 * and then shown. The static show helpers fill a Builder and call build, which shows the dialog
 * through DialogUtils. The stored fields are applied only in initView, when the dialog is first
 * created, so they must be set before it appears. Each button runs its listener, if any, then
 * dismisses; a button with empty text is hidden, and message alignment is either given or chosen
 * from the line count.
 */
package com.ixdemex.shangtaojin.common.view.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.DialogUtils;
import com.ixdemex.shangtaojin.common.utils.HtmlUtils;

/**
 *
 * TwoButtonDialog 显示两个按钮的对话框
 */

public class TwoButtonDialog extends BaseDialog {
    private String message;
    /**
     * Defaults to false, so unless Builder.setCancelable(true) is used, back presses and outside
     * touches leave the dialog open; the show helpers never change it.
     */
    private boolean cancelable;
    private String cancelText;
    private String okText;

    private View.OnClickListener cancelListener;
    private TextView okTv;
    private TextView cancelTv;
    private TextView messageTv;

    private View.OnClickListener okListener;
    /**
     * Runs the delayed alignment check on the thread that created the dialog.
     */
    private Handler handler = new Handler();
    private Context context;
    /**
     * Zero or less lets initView pick alignment from the line count; a positive Gravity value is
     * applied as given.
     */
    private int gravity;

    public TwoButtonDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setOkListener(View.OnClickListener okListener) {
        this.okListener = okListener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Read only in initView, so calling it after the first show has no effect on that dialog.
     */
    public void setCancelableWhenShown(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    /**
     * 显示带按钮的对话框
     *
     * @param context             上下文
     * @param message             消息内容
     * @param okText              ok按钮文字
     * @param cancelText          取消按钮文字
     * @param okListener          ok按钮监听器
     * @param cancelListener      取消按钮监听器
     */
    public static TwoButtonDialog show(Context context,
                                       String message, String okText, String cancelText, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        // gravity 为0时，单行消息居中，多行消息居左
        return showWithGravity(context, message, okText, cancelText, 0, okListener, cancelListener);
    }

    /**
     * 显示带按钮的对话框
     *
     * @param context             上下文
     * @param message             消息内容
     * @param okText              ok按钮文字
     * @param cancelText          取消按钮文字
     * @param gravity             对齐方式
     * @param okListener          ok按钮监听器
     * @param cancelListener      取消按钮监听器
     */
    public static TwoButtonDialog showWithGravity(Context context,
                                                  String message, String okText, String cancelText, int gravity, View.OnClickListener okListener, View.OnClickListener cancelListener) {

        // A null context returns null without building anything; a failure while building or
        // showing is printed and also yields null, so callers must check the result.
        if(context == null) {
            return null;
        }

        try {
            TwoButtonDialog.Builder builder = new TwoButtonDialog.Builder(context);
            builder.setMessage(message);
            builder.setOkText(okText);
            builder.setCancelText(cancelText);
            builder.setGravity(gravity);
            builder.setOkListener(okListener);
            builder.setCancelListener(cancelListener);
            // build shows the dialog as well as returning it.
            return builder.build();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void initView() {
        // Cancelability covers both the back key and touches outside the window, and is applied
        // before the content is set.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);

        setContentView(R.layout.dialog_two_button_layout);
        okTv = findViewById(R.id.ok_tv);
        cancelTv = findViewById(R.id.cancel_tv);
        messageTv = findViewById(R.id.message_tv);

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it can still read the dialog's state; the
                // dialog closes whether or not a listener was set.
                if(okListener != null) {
                    okListener.onClick(v);
                }

                dismiss();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cancelListener != null) {
                    cancelListener.onClick(v);
                }

                dismiss();
            }
        });

        // An empty or null message leaves the layout's own text in place and skips alignment.
        if(!TextUtils.isEmpty(message)) {
            messageTv.setText(HtmlUtils.toSpanned(message));
            //控制如果是一行文字居中，如果是多行文字居左即可
            if(gravity <= 0) {
                // getLineCount returns 0 until the text view has a layout, so the count is read 50
                // ms later, after the new text has had time to lay out.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        messageTv.setGravity(messageTv.getLineCount() <=1 ? Gravity.CENTER : Gravity.LEFT);
                    }
                }, 50);
            }else {
                messageTv.setGravity(gravity);
            }

        }

        // Empty or null text hides the ok button, e.g. a null okText gives a dialog with only the
        // cancel button.
        if(!TextUtils.isEmpty(okText)) {
            okTv.setText(okText);
            okTv.setVisibility(View.VISIBLE);
        }else {
            okTv.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(cancelText)) {
            cancelTv.setVisibility(View.VISIBLE);
            cancelTv.setText(cancelText);
        }else {
            cancelTv.setVisibility(View.GONE);
        }
    }

    /**
     * 对话框的builder
     */
    public static class Builder {

        private Context context;
        private TwoButtonDialog dialog;

        public Builder(Context context) {
            this.context = context;

            // The dialog is built together with the builder and each setter writes straight into
            // it, so one builder configures exactly one dialog instance.
            dialog = new TwoButtonDialog(context);
        }

        public TwoButtonDialog.Builder setGravity(int gravity) {
            dialog.setGravity(gravity);
            return this;
        }

        public TwoButtonDialog.Builder setOkListener(View.OnClickListener listener) {
            dialog.setOkListener(listener);
            return this;
        }

        public TwoButtonDialog.Builder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        public TwoButtonDialog.Builder setCancelable(boolean cancelable) {
            dialog.setCancelableWhenShown(cancelable);
            return this;
        }

        /**
         * Showing goes through DialogUtils, so build both displays the dialog and returns it;
         * calling it again passes the same instance once more.
         */
        public TwoButtonDialog build() {
            DialogUtils.showDialog(context, dialog);
            return dialog;
        }

        public TwoButtonDialog.Builder setCancelListener(View.OnClickListener listener) {
            dialog.setCancelListener(listener);
            return this;
        }

        public TwoButtonDialog.Builder setOkText(String okText) {
            dialog.setOkText(okText);
            return this;
        }

        public TwoButtonDialog.Builder setCancelText(String cancelText) {
            dialog.setCancelText(cancelText);
            return this;
        }
    }
}
