/*
 * Stores login values in a private SharedPreferences file kept apart from ConfigPrefs, so clear()
 * can wipe them without touching other settings. Writes commit synchronously. getInt returns 0 for
 * a missing key.
 */
package com.ixdemex.shangtaojin.common.utils;

import android.content.Context;


public class LoginPrefs {
    public static String prefsName = "stj_login_config";

    public static int getInt(String key) {
        return AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void clear() {
        // Removes every key in this file only, and commit blocks until the change is written.
        AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static void putInt(String key, int value) {
        AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static void putString(String key, String value) {
        AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getString(String key, String def) {
        return AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, def);
    }
}
