/*
 * Wraps one private SharedPreferences file, named by prefsName, in static typed getters and
 * setters reached through AppContext.getContext(), so callers need no Context of their own. Every
 * setter opens an editor and calls commit(), which writes synchronously before returning. Every
 * getter returns the caller's default when the key is absent.
 */
package com.ixdemex.shangtaojin.common.utils;

import android.content.Context;


public class ConfigPrefs {
    /**
     * Public and non-final, so reassigning it switches every later call to a different preferences
     * file.
     */
    public static String prefsName = "stj_config";

    public static void putInt(String key, int value) {
        AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static void putString(String key, String value) {
        AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void putBoolean(String key, boolean value) {
        AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static int getInt(String key, int def) {
        return AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, def);
    }

    public static String getString(String key, String def) {
        return AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, def);
    }
}
