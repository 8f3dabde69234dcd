/*
 * Handles a long press on an image. It loads the image URL as a bitmap with Glide, decodes any QR
 * code through QrCodeDecoder, and shows a RecognizeDialog holding the URL and the decode result. A
 * new dialog is built for each press and is shown whether the load succeeds or fails; on failure
 * no QR result is set. The Handler field, created with the listener, is passed to the future
 * target.
 */
package com.ixdemex.shangtaojin.common.utils.save;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestFutureTarget;
import com.ixdemex.shangtaojin.common.view.dialog.RecognizeDialog;

public class QrCodeLongClickListener implements View.OnLongClickListener {

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the listener, so
     * construction needs a thread with a Looper.
     */
    private Handler handler = new Handler();
    private Activity activity;
    private String imageUrl;

    public QrCodeLongClickListener(Activity activity, String imageUrl){
        this.activity = activity;
        this.imageUrl = imageUrl;
    }

    @Override
    public boolean onLongClick(View view) {
        // The dialog is bound to the stored activity, not the pressed view's context.
        RecognizeDialog recognizeDialog = new RecognizeDialog(activity);
        recognizeDialog.setImageUrl(imageUrl);
        Glide.with(view.getContext())
                .asBitmap()
                .load(imageUrl)
                .into( new RequestFutureTarget<Bitmap>(handler, 1080, 1920){
                    @Override
                    public synchronized void onResourceReady(@NonNull Bitmap bitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        // decode may return null; the dialog receives that value unchanged.
                        com.google.zxing.Result qrResult = QrCodeDecoder.decode(bitmap);
                        recognizeDialog.setQrResult(qrResult);
                        recognizeDialog.show();
                    }

                    @Override
                    public synchronized boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // A failed load still shows the dialog, with only the image URL set.
                        recognizeDialog.show();
                        // Delegating to super keeps the future target's own failure handling and
                        // return value.
                        return super.onLoadFailed(e, model, target, isFirstResource);
                    }

                    @Override
                    public synchronized void onLoadFailed(@Nullable Drawable placeholder) {
                        recognizeDialog.show();
                        super.onLoadFailed(placeholder);
                    }
                });
        // Returning true consumes the long press, so no further click handling follows.
        return true;
    }


}
