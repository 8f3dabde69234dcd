package com.ixdemex.shangtaojin.common.utils.save;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.c_2;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.a.h;
import com.bumptech.glide.request.e;
import com.ixdemex.shangtaojin.common.view.dialog.RecognizeDialog;

/**
 * Handles a long press on an image by decoding it and showing RecognizeDialog.
 */
public class QrCodeLongClickListener implements View.OnLongClickListener {

    /**
     * Bound to the looper of the thread that constructs the listener.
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
        // A new dialog is built for every long press.
        RecognizeDialog recognizeDialog = new RecognizeDialog(activity);
        recognizeDialog.setImageUrl(imageUrl);
        c_2.b(view.getContext())
                .f()
                .a(imageUrl)
                .a( new e<Bitmap>(handler, 1080, 1920){
                    @Override
                    public synchronized void a(@NonNull Bitmap bitmap, @Nullable com.bumptech.glide.request.b.b<? super Bitmap> transition) {
                        // qrResult is null when no code is found; the dialog still opens.
                        com.google.zxing.e qrResult = QrCodeDecoder.decode(bitmap);
                        recognizeDialog.setQrResult(qrResult);
                        recognizeDialog.show();
                    }

                    @Override
                    public synchronized boolean a(@Nullable GlideException e, Object model, h<Bitmap> target, boolean isFirstResource) {
                        recognizeDialog.show();
                        return super.a(e, model, target, isFirstResource);
                    }

                    @Override
                    public synchronized void c(@Nullable Drawable placeholder) {
                        recognizeDialog.show();
                        super.c(placeholder);
                    }
                });
        // Returning true consumes the long press.
        return true;
    }


}
