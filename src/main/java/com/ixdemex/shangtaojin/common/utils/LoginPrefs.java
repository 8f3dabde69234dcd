package com.ixdemex.shangtaojin.common.utils;

import android.content.Context;


public class LoginPrefs {
    public static String prefsName = "stj_login_config";

    public static int getInt2(String key) {
        return AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void clear2() {
        AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static void putInt2(String key, int value) {
        AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static void putString2(String key, String value) {
        AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getString2(String key, String def) {
        return AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, def);
    }
}
