/*
 * Reports whether the system lists any storage volume by calling StorageManager's getVolumePaths
 * method through reflection. StoragePaths.init uses the answer to choose between external and
 * internal folders.
 */
package com.ixdemex.shangtaojin.common.utils;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class StorageUtils {

    public static boolean hasExternalStorage() {
        return !getVolumePaths().isEmpty();
    }

    public static List<String> getVolumePaths() {
        StorageManager storageManager =
                (StorageManager) AppContext.getContext().getSystemService(Context.STORAGE_SERVICE);

        List<String> volumePaths = new ArrayList<>();

        Method getVolumePathsMethod = null;
        try {
            // The method is looked up by name at runtime because it is outside the public SDK. If
            // it is missing or the call fails, the exception is printed and the empty list is
            // returned, which makes hasExternalStorage false.
            getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
            getVolumePathsMethod.setAccessible(true);
            String[] paths = (String[]) getVolumePathsMethod.invoke(storageManager);
            // The returned list is fixed-size and backed by the array the call produced.
            return Arrays.asList(paths);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return volumePaths;
    }
}
