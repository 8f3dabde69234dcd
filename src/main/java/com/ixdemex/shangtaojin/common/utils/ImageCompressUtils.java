/*
 * Starts an asynchronous Luban compression of one image file, writes the output into
 * StoragePaths.getFilesDir(), and reports progress and the result to the caller's listener.
 */
package com.ixdemex.shangtaojin.common.utils;

import android.app.Activity;
import android.text.TextUtils;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;


public class ImageCompressUtils {
    public static void compressImage(Activity activity, String filePath,
                                     OnCompressListener listener) {
        // ignoreBy(1024) sets Luban's size threshold in kilobytes. getFilesDir() also creates the
        // target folder if it is missing.
        Luban.with(activity).load(filePath).ignoreBy(1024)
                .setTargetDir(StoragePaths.getFilesDir())
                .filter(new CompressionPredicate() {
                    // GIFs and empty paths are not compressed
                    @Override
                    public boolean apply(String path) {
                        // The GIF test lowercases the path first, so an upper-case .GIF extension
                        // is skipped too.
                        if (TextUtils.isEmpty(path)) {
                            return false;
                        } else if (path.toLowerCase().endsWith(".gif")) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                }).setCompressListener(listener).launch();
    }
}
