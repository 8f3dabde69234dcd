/*
 * Gets an image from the camera, the system gallery or the Matisse picker, hands the result to
 * subscribers as a TakePhotoEvent on the default EventBus, and then finishes. The static starters
 * put the mode into intent extras, which onInitComplete reads before it checks permissions. Once
 * all three permissions are granted, launchPicker starts a picker for result with request code 160
 * (gallery or Matisse) or 161 (camera). onActivityResult then asks for a crop (request 162),
 * compresses through Luban, or posts the chosen paths as they are. photoFile, cropFile, photoUri
 * and cropUri are shared between the launch step and the result step.
 */
package com.ixdemex.shangtaojin.common.view.takephoto;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseActivity;
import com.ixdemex.shangtaojin.common.utils.AppContext;
import com.ixdemex.shangtaojin.common.utils.DeviceUtils;
import com.ixdemex.shangtaojin.common.utils.FileStreamUtils;
import com.ixdemex.shangtaojin.common.utils.ImageUtils;
import com.ixdemex.shangtaojin.common.utils.LogUtils;
import com.ixdemex.shangtaojin.common.utils.StoragePaths;
import com.ixdemex.shangtaojin.common.utils.eventbus.TakePhotoEvent;
import com.ixdemex.shangtaojin.common.view.takephoto.matisse.GlideEngine;
import com.ixdemex.shangtaojin.common.view.takephoto.matisse.ImageSizeFilter;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Des：拍照页面，首先会检测SD权限，然后调用拍照意图
 */
public class TakePhotoActivity extends BaseActivity {
    /** 处理类型 0拍照、1本地图片 */
    private int dealType;
    /** 照片保存地址 */
    private File photoFile;
    /** 照片裁剪后保存地址 */
    private File cropFile;
    /** 照片地址 */
    private Uri photoUri;
    /** 照片裁剪后的地址 */
    private Uri cropUri;
    /** 是否裁剪图片 */
    private boolean cropImage = true;
    /** 是否使用系统的相机或者相册 */
    private boolean useSystem = true;
    /** 选中的图片最大数（只用于非系统相册时） */
    private int limit = 1;

    /**
     * The order matters: onRequestPermissionsResult reads index 0 as the storage read result and
     * index 2 as the camera result, so reordering this array changes which grants are checked.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    @Override
    public void initData() {
        // photoFile gets a millisecond timestamp name, so each instance writes its own capture
        // file. cropFile has a fixed name that is reused and deleted before every crop.
        String filePath = StoragePaths.getFilesDir();
        //初始化存取文件
        photoFile = new File(filePath + System.currentTimeMillis() + ".jpg");
        cropFile = new File(filePath + "crop_photo.jpg");
    }

    @Override
    public void onInitComplete() {
        // Missing extras fall back to these defaults: dealType 0 selects the camera.
        dealType = getIntent().getIntExtra("dealType", 0);
        cropImage = getIntent().getBooleanExtra("isCropImage", true);
        useSystem = getIntent().getBooleanExtra("useSystem", true);
        // This reads 0 when the extra is absent, which replaces the field's default of 1. limit is
        // read only on the Matisse branch of launchPicker, which is reached through
        // startWithOptions, and that method always puts the extra.
        limit = getIntent().getIntExtra("limit", 0);

        //检测权限
        checkPermissions();
    }

    //region 判断意图
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A cancelled or failed picker skips the switch and reaches
        // finish with no event posted, so subscribers must allow for no event at all.
        super.onActivityResult(requestCode, resultCode, data);
        //正常情况
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //本地目录返回
                case 160:
                    //如果使用系统选取图片
                    if (useSystem) {
                        // Deletes any crop left over from an earlier run so the crop writes into a
                        // fresh file.
                        if (cropFile.exists()) {
                            cropFile.delete();
                        }
                        cropUri = Uri.fromFile(cropFile);

                        //获取图路径
                        String path = PhotoIntents.getPath(this, data.getData());
                        // On API 24 and above, the path is wrapped in a content URI from
                        // FileProvider so another app can read it. The authority string must match
                        // the provider declared for the app.
                        Uri imageUri = Uri.parse(path);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(this, "com.ixdemex.shangtaojin.fileProvider",
                                    new File(imageUri.getPath()));
                        }

                        if (cropImage) {
                            PhotoIntents.cropImage(this, imageUri, cropUri, 1, 1, 200, 200, 162);
                            // Returning here skips finish, so the activity stays alive to receive
                            // the crop result under request 162.
                            return;
                        } else {
                            // The picked image is copied into the app files directory under a
                            // random name, and that copy is compressed. If the copy fails, the
                            // caller gets a FAIL event and nothing is compressed.
                            String filePath = StoragePaths.getFilesDir() + "/" + DeviceUtils.randomUuid() + ".jpeg";
                            File file = new File(filePath);
                            try {
                                // The copy is read from imageUri, which on API 24 and above is the
                                // FileProvider URI built above.
                                InputStream stream = this.getContentResolver().openInputStream(imageUri);
                                if (!FileStreamUtils.writeStreamToFile(new File(filePath), stream)) {
                                    throw new IOException("copy failed: " + filePath);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                TakePhotoEvent failed = new TakePhotoEvent();
                                failed.code = TakePhotoEvent.FAIL;
                                EventBus.getDefault().post(failed);
                                // After a failed copy, break goes on to finish, so the caller
                                // receives only the FAIL event.
                                break;
                            }

                            compressImage(file);
                        }
                    } else {//使用自定义相机或者相册选择图片
                        ArrayList<String> selectedPaths = (ArrayList<String>) Matisse.a(data);
                        // processImage runs only when exactly one path was chosen. Several paths,
                        // or a null list, are posted unprocessed.
                        if (null != selectedPaths && selectedPaths.size() == 1) {
                            File file = new File(selectedPaths.get(0));
                            ImageUtils.processImage(this, file);
                        }
                        TakePhotoEvent takePhotoEvent = new TakePhotoEvent();
                        // -1 is the success code for every success event posted by this class.
                        // Failures use TakePhotoEvent.FAIL.
                        takePhotoEvent.code = -1;
                        takePhotoEvent.pathList = selectedPaths;
                        EventBus.getDefault().post(takePhotoEvent);
                    }
                    break;
                //从相机回来得到的数据
                case 161:
                    // The captured file is processed in place before it is cropped or compressed.
                    ImageUtils.processImage(this, photoFile);
                    if (cropImage) {
                        if (cropFile.exists()) {
                            cropFile.delete();
                        }

                        cropUri = Uri.fromFile(cropFile);
                        // photoUri is the same URI that launchPicker gave the camera, so the crop
                        // reads the captured file.
                        PhotoIntents.cropImage(this, photoUri, cropUri, 1, 1, 200, 200, 162);
                        return;
                    } else {
                        compressImage(photoFile);
                    }
                    break;
                //如果裁剪成功的数据
                case 162:
                    // A cropped result is posted as the path of cropFile without compression,
                    // unlike the branches that do not crop.
                    LogUtils.log("json", "demo imgPath = " + cropFile.getAbsolutePath());
                    TakePhotoEvent takePhotoEvent = new TakePhotoEvent();
                    takePhotoEvent.code = -1;
                    takePhotoEvent.photoPath = cropFile.getAbsolutePath();
                    EventBus.getDefault().post(takePhotoEvent);
                    break;
                default:
                    // On RESULT_OK, an unknown request code returns without finish, so the
                    // activity stays open.
                    return;
            }
        }
        // This is also reached right after compressImage is called, so the compression result
        // reaches subscribers only through the event it posts later.
        finish();
    }
    //endregion

    /**
     * 无参数   使用系统图库 需要裁剪
     */
    public static void start(Context context) {
        // Gallery mode with cropping, the system picker and a limit of one image.
        startWithOptions(context, true, true, 1);
    }

    /**
     * 相机拍摄 是否裁剪
     *
     * @param context
     * @param cropImage 是否需要裁剪图片
     */
    public static void startSystemCamera(Context context, boolean cropImage) {
        Intent intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("isCropImage", cropImage);
        // dealType 0 makes launchPicker open the camera whatever useSystem holds. No limit extra
        // is put, so onInitComplete reads 0, which is not used on this path.
        intent.putExtra("dealType", 0);
        intent.putExtra("useSystem", true);
        context.startActivity(intent);
    }

    /**
     * @param context
     * @param cropImage  是否需要裁剪图片
     * @param useSystem  是否使用系统相册，不使用系统相册则会使用matisse图片选择
     * @param imageLimit 最大图片选择数
     */
    public static void startWithOptions(Context context, boolean cropImage, boolean useSystem, int imageLimit) {
        Intent intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("isCropImage", cropImage);
        // dealType 1 chooses between pickers: useSystem true opens the system gallery, and false
        // opens Matisse with imageLimit as its limit.
        intent.putExtra("dealType", 1);
        intent.putExtra("useSystem", useSystem);
        intent.putExtra("limit", imageLimit);
        context.startActivity(intent);
    }

    /**
     * 对图片进行压缩
     *
     * @param file
     */
    private void compressImage(File file) {
        // The same event object is used by both callbacks. Success sets code -1 and photoPath;
        // error sets code FAIL and leaves photoPath unset.
        final TakePhotoEvent takePhotoEvent = new TakePhotoEvent();
        // The output is written to the app files directory. On success the listener posts the
        // compressed file's path, not the input path.
        Luban.with(getApplicationContext())
                .a(file.getAbsolutePath())
                .a(1024)
                .b(StoragePaths.getFilesDir())
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Returns false for an empty path and for any name ending in .gif in any
                        // letter case; for example, "a.GIF" becomes "a.gif" and returns false.
                        return !TextUtils.isEmpty(path) &&
                                !path.toLowerCase().endsWith(".gif");
                    }
                }).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(Throwable e) {
                // On an error the caller gets only the FAIL code, with no path.
                takePhotoEvent.code = TakePhotoEvent.FAIL;
                EventBus.getDefault().post(takePhotoEvent);

            }

            @Override
            public void onSuccess(File file) {
                takePhotoEvent.code = -1;
                takePhotoEvent.photoPath = file.getAbsolutePath();
                EventBus.getDefault().post(takePhotoEvent);
            }
        }).launch();
    }

    //region 检测权限

    /**
     * 获取权限
     */
    private void checkPermissions() {
        // If any single permission is missing, all three are requested together with request code
        // 0. If none is missing, the picker opens at once.
        boolean needRequestPermission = false;
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermission = true;
                break;
            }
        }
        if (needRequestPermission) {
            ActivityCompat.requestPermissions(getActivity(), permissions, 0);
        } else {
            launchPicker();
        }
    }

    private void launchPicker() {
        if (dealType == 0) {
            photoUri = Uri.fromFile(photoFile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoUri = FileProvider.getUriForFile(getActivity(), "com.ixdemex.shangtaojin.fileProvider", photoFile);
            }
            PhotoIntents.openCamera(getActivity(), photoUri, 161);
        } else if (useSystem) {
            PhotoIntents.openGallery(getActivity(), 160);
        } else {
            // The result comes back under request 160, the same code as the system gallery, and
            // useSystem sends it to the Matisse branch of onActivityResult. ImageSizeFilter gets a
            // 320 by 320 minimum and 5 * 1024 * 1024 = 5,242,880 as its maximum. The two listeners
            // only write to the log.
            Matisse.from(getActivity())
                    .choose(MimeType.ofImage())
                    .b(true)
                    .c(true)
                    .captureStrategy(new CaptureStrategy(true, "com.ixdemex.shangtaojin.fileProvider", ""))
                    .b(limit)
                    .addFilter(new ImageSizeFilter(320, 320, 5 * 1024 * 1024))
                    .e(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                    .d(1)
                    .thumbnailScale(0.85f)
                    .imageEngine(new GlideEngine())
                    .setOnSelectedListener(new OnSelectedListener() {
                        @Override
                        public void onSelected(@NonNull List<Uri> uriList, @NonNull List<String> pathList) {
                            Log.e("onSelected", "onSelected: pathList=" + pathList);
                        }
                    })
                    .d(true)
                    .c(10)
                    .e(true)
                    .a(true)
                    .a(R.style.Matisse_Dracula_New)
                    .setOnCheckedListener(new OnCheckedListener() {
                        @Override
                        public void onCheck(boolean isChecked) {
                            Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                        }
                    })
                    .f(160);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Camera permission is required on every path, including picking from the gallery. When
        // the storage read permission is denied, the user only sees the storage dialog.
        // An interrupted request delivers empty arrays, which count as a cancellation.
        if (permissions == null || grantResults == null || grantResults.length == 0) {
            return;
        }
        // When storage read is denied, a dialog that cannot be dismissed offers two choices:
        // refuse, which finishes the activity, or open the app settings, which leaves this
        // activity open without starting a picker.
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[0])) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setCancelable(false)
                        .setMessage("示例应用需要存储的权限，不开启将无法发布任务！")
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TakePhotoActivity.this.finish();
                            }
                        })
                        .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppContext.openAppSettings();
                            }
                        })
                        .show();
                return;
            }
        }
        // Only the results at index 0 and index 2 are examined. The picker starts only when index
        // 2 is the camera permission and it was granted. Otherwise the same two-choice dialog
        // appears, worded for the camera.
        if (Manifest.permission.CAMERA.equals(permissions[2]) && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            launchPicker();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle("提示")
                    .setMessage("示例应用需要打开相机的权限，不开启将无法发布任务！")
                    .setCancelable(false)
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TakePhotoActivity.this.finish();
                        }
                    })
                    .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppContext.openAppSettings();
                        }
                    })
                    .show();
        }
    }
    //endregion
}
