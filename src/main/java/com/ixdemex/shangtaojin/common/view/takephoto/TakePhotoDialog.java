/*
 * A full-screen dialog with take-photo, gallery and cancel options. Each option dismisses it, and
 * tapping the parent layout dismisses it as well. The take-photo and gallery options start
 * TakePhotoActivity with the stored activity. The image reaches callers as a TakePhotoEvent on
 * EventBus, not through this dialog. setCropImage and setLimit must be called before the user taps
 * gallery for their values to be used.
 */
package com.ixdemex.shangtaojin.common.view.takephoto;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.view.dialog.FullScreenDialog;

public class TakePhotoDialog extends FullScreenDialog {
    private View parentLayout;
    private TextView takePhotoTv;
    private TextView cancelTv;
    private TextView galleryTv;

    private boolean cropImage = true;
    /**
     * Passed on only by the gallery option, as the image limit.
     */
    private int limit = 1;
    private Activity activity;

    public TakePhotoDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_take_photo_layout);
        parentLayout = findViewById(R.id.parent_layout);
        takePhotoTv = findViewById(R.id.take_phone_tv);
        galleryTv = findViewById(R.id.gallery_tv);
        cancelTv = findViewById(R.id.cancel_tv);

        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        takePhotoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera always starts without cropping, whatever cropImage holds.
                TakePhotoActivity.startSystemCamera(activity, false);
                dismiss();
            }
        });

        galleryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cropping is always false here. getCropImage() is passed as the useSystem
                // argument, so true opens the system gallery and false opens the Matisse picker
                // with limit.
                TakePhotoActivity.startWithOptions(activity, false, getCropImage(), limit);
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

    /**
     *
     * @param limit 同时选择的最大图片数
     */
    public void setLimit(int limit){this.limit = limit;}

    /**
     * 设置是否裁剪
     *
     * @param cropImage
     */
    public void setCropImage(boolean cropImage) {
        // The gallery option reads this value as its choice of picker (true for the system
        // gallery, false for Matisse), not as a crop switch.
        this.cropImage = cropImage;
    }
    //获得是否裁剪
    public boolean getCropImage() {
        return cropImage;
    }
}
