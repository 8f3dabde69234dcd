/*
 * Action sheet for an image offering to save it to the gallery, open a scanned QR code's link, or
 * share it through ShareManager. Callers set imageUrl and the scan Result before the dialog is
 * created, because initView reads the QR result when building views and the click handlers read
 * both fields later. Every action dismisses the dialog, and the QR action also finishes the host
 * activity.
 */
package com.ixdemex.shangtaojin.common.view.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestFutureTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.Result;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.ImageUtils;
import com.ixdemex.shangtaojin.common.utils.ToastUtils;
import com.ixdemex.shangtaojin.common.utils.umeng.ShareInfo;
import com.ixdemex.shangtaojin.common.utils.umeng.ShareManager;
import com.ixdemex.shangtaojin.common.view.webview.WebViewActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * RecognizeDialog 图片操作框：保存、识别二维码、分享
 */

public class RecognizeDialog extends FullScreenDialog {
    /**
     * Host activity, used both as the share target context and for finishing after a QR action.
     */
    private Activity activity;
    private View parentLayout;
    private TextView saveTv;
    private TextView quickCodeTv;
    private TextView shareTv;
    private View quickCodeLayout;
    private TextView cancelTv;
    private String webOutTag  = "webout";

    /**
     * Needs setting before initView runs, since the QR entry's visibility is decided there once; a
     * later call changes what a click does but not whether the entry shows.
     */
    private Result qrResult; //扫二维码的结果

    public void setQrResult(Result qrResult) {
        this.qrResult = qrResult;
    }

    /**
     * Bound to the thread that creates the dialog and handed to the Glide target below.
     */
    private Handler handler = new Handler();
    private String imageUrl;

    /**
     * Read only when save or share is clicked, not when set.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public RecognizeDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_recognize_layout);
        parentLayout = findViewById(R.id.parent_layout);
        saveTv = findViewById(R.id.save_photo_tv);
        quickCodeTv = findViewById(R.id.quick_code_tv);
        shareTv = findViewById(R.id.share_to_wechat_tv);
        quickCodeLayout = findViewById(R.id.quick_code_layout);
        cancelTv = findViewById(R.id.cancel_tv);
        //有二维码结果时才显示识别二维码入口
        quickCodeLayout.setVisibility(qrResult != null ? View.VISIBLE : View.GONE);

        // Taps on the outer layout close the dialog, acting as a tap outside the sheet.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The bitmap is requested at 1080 by 1920 and handed to the target's callbacks; the dialog
        // is dismissed at once without waiting, so the result toast appears after it has closed.
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //下载图片
                // imageUrl--》图片url, 1080 width 图片大小  1920 height 图片大小
                Glide.with(getContext())
                        .asBitmap()
                        .load(imageUrl)
                        .into(new RequestFutureTarget<Bitmap>(handler, 1080, 1920) {
                            // Writes the loaded bitmap through ImageUtils and confirms with a
                            // toast.
                            @Override
                            public synchronized void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                //保存图片
                                ImageUtils.saveImage(getContext(), resource);
                                ToastUtils.showToast("保存相册成功");
                            }

                            @Override
                            public synchronized void onLoadFailed(@Nullable Drawable errorDrawable) {
                                // The target's own failure callback: into() registers no request
                                // listener.
                                ToastUtils.showToast("下载图片失败，请稍后再试");
                            }
                        });
                dismiss();
            }
        });

        //处理二维码：结果为链接时用WebViewActivity打开
        quickCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A link opens only when the decoded text contains "://", e.g. an https address;
                // plain text such as a number shows the failure toast instead.
                if (qrResult != null && !TextUtils.isEmpty(qrResult.getText())
                        && qrResult.getText().contains("://")){
                    //有值 WebViewActivity显示即可
                    WebViewActivity.start(getContext(), qrResult.getText());
                }else {
                    //无值 提示识别失败
                    ToastUtils.showToast("识别失败，请稍后再试");
                }

                dismiss();
                // Runs after either branch, so the host activity closes even when recognition
                // failed.
                activity.finish();
            }
        });

        shareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the image URL is filled in before sharing to the SHARE_MEDIA.WEIXIN target
                // through the single ShareManager instance.
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.setShareImgUrl(imageUrl);
                ShareManager.getInstance().setShareInfo(shareInfo).shareImage(activity, SHARE_MEDIA.WEIXIN);
                dismiss();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
