/*
 * Holds the app's root, files and cache folder paths, computed by init() and created on demand by
 * each getter. init must run before any getter, because until then the fields are null. With
 * external storage the folders sit under a package-named folder on the external storage root;
 * otherwise they sit under the app's data directory.
 */
package com.ixdemex.shangtaojin.common.utils;

import android.app.Application;
import android.os.Environment;

import java.io.File;

public class StoragePaths {
    private static String rootDir;
    private static String filesDir;
    private static String cacheDir;
    public static String appRootDir;

    /**
     * Calls each getter only for its side effect of creating the folder.
     */
    public static void ensureDirs() {
        getRootDir();
        getFilesDir();
        getCacheDir();
    }

    public static void init(Application application) {
        if (StorageUtils.hasExternalStorage()) {

            // rootDir here ends with a slash, while the internal fallback below has none.
            rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + application.getPackageName() + "/";
            filesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + application.getPackageName() + "/files/";
            cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + application.getPackageName() + "/cache/";
        } else {
            cacheDir = application.getApplicationInfo().dataDir + "/cache/";
            filesDir = application.getApplicationInfo().dataDir + "/files/";
            rootDir = application.getApplicationInfo().dataDir;
        }
    }

    /**
     * mkdirs also creates missing parent folders. A null path throws inside the try, and like any
     * other error it is only printed.
     */
    public static void ensureDirExists(String path) {
        try {
            File fpath = new File(path);
            if (!fpath.exists()) {
                fpath.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getRootDir() {
        ensureDirExists(rootDir);
        return rootDir;
    }

    public static String getCacheDir() {
        ensureDirExists(cacheDir);
        return cacheDir;
    }

    public static String getFilesDir() {
        ensureDirExists(filesDir);
        return filesDir;
    }

}
