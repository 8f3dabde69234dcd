/*
 * Static helpers that read device state (SIM, battery, telephony identifiers, CPU, storage,
 * installed packages, manifest metadata) and launch system actions (URIs, browser, chat,
 * clipboard, keyboard). Most methods catch exceptions and return a fallback such as 0, false, an
 * empty string or null instead of throwing, so callers must check for these values rather than
 * rely on exceptions.
 */
package com.ixdemex.shangtaojin.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

public class DeviceUtils {
    /**
     * @return 0 sim卡不存在 1sim卡存在
     */
    public static int getSimPresence(){
        // Starts at 1, so any state other than absent or unknown counts as present, including not
        // ready or locked. A failure to read the state also leaves 1.
        int simPresence =1;
        try {
            TelephonyManager manager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            int simState = manager.getSimState();
            switch (simState) {
                case TelephonyManager.SIM_STATE_ABSENT:
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    simPresence = 0;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simPresence;
    }
    /**
     * @return 1=充电 0=未充电
     */
    public static int getChargingState(Activity activity) {
        int charging = 0;
        try {
            // Registering a null receiver for the sticky battery broadcast returns the last
            // battery intent without subscribing, so there is nothing to unregister.
            Intent intent = activity.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int status;
            if (intent != null) {
                status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // A full battery counts as charging too. A missing status extra gives -1 and
                // therefore 0.
                if (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL) {
                    charging = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return charging;
    }

    /**
     * 获取apk文件的包名
     *
     * @param context
     * @param apkFilePath apk文件的绝对路径：/sdcard/app.apk
     */
    public static String getApkPackageName(Context context, String apkFilePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        try {
            // getPackageArchiveInfo returns null for a file it cannot parse. The resulting
            // NullPointerException is caught and an empty string is returned.
            info = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
            return info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean openUri(Activity activity, String uri) {
        Intent intent = new Intent();
        // Parsing happens before the try, so uri must not be null. No action is set; if nothing
        // resolves the intent, startActivity throws and the method returns false.
        intent.setData(Uri.parse(uri));
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getPackageName(){
        return AppContext.getApplication().getPackageName();
    }

    public static String getMetaData(Context context, String key) {
        String metaData = null;
        try {
            // Returns null for a null context, an empty key, a missing metadata bundle or key, or
            // any lookup failure. Otherwise it returns the value's toString(), so numeric or
            // boolean metadata also comes back as text.
            if ((context == null) || (TextUtils.isEmpty(key))) {
                return null;
            }
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.
                        getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if ((applicationInfo != null)
                        && (applicationInfo.metaData != null) && (applicationInfo.metaData.get(key) != null)) {
                    return applicationInfo.metaData.get(key).toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaData;
    }

    public static void  hideKeyboard(Activity activity){
        try {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus() is null when no view has focus. The NullPointerException is
            // caught, so the call then does nothing.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // From API 26 the IMEI getter is used, before that getDeviceId. Without phone-state
            // permission either call throws and an empty string is returned; the call itself may
            // also return null.
            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O){
                return  tm.getImei();
            }else {
                return tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        // A null or empty name returns null without a lookup. Any lookup failure, including a
        // package that is not installed, also returns null, which isPackageInstalled reads as
        // false. context is used outside the try, so it must not be null.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(packageName, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getDeviceId() {
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                // Unlike getImei, this calls getDeviceId whatever the API level.
                return tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getSubscriberId() {
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void openQqChat(Context context,String qq){
        try {
            // The app counts as installed if any one of the three listed packages is present.
            if (!DeviceUtils.isPackageInstalled(context, "com.tencent.qqlite") &&
                    !DeviceUtils.isPackageInstalled(context, "com.tencent.mobileqq") &&
                    !DeviceUtils.isPackageInstalled(context, "com.tencent.tim")){
                ToastUtils.showToast("请先安装QQ客户端");
            }else{
                // An empty number falls back to a fixed default before the chat URI is built. If
                // no app handles the URI, the catch shows the same install prompt.
                qq = TextUtils.isEmpty(qq)?"123456789":qq;
                String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin="+qq;
                context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(qqUrl)));
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast("请先安装QQ客户端");
        }
    }

    public static String getCpuHardware() {

        try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String text;
            while ((text = br.readLine()) != null) {
                // Returns the text after the first colon of the first line containing "Hardware",
                // leading space included, so "Hardware : X" gives " X". A matching line with no
                // colon throws an index error, which becomes an empty string, as do a missing line
                // and an unreadable file.
                if (text.contains("Hardware"))
                    return text.split(":")[1];
            }
            return "";
        } catch (Exception ex) {
            return "";
        }
    }

    public static void openBrowser(Context context,String netUrl){
        try {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(TextUtils.isEmpty(netUrl)||!netUrl.contains("://")?"http://"+netUrl:netUrl));
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast("无法打开地址，请复制自行打开");
        }
    }

    private static final FileFilter cpuDirFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // Accepts a name of "cpu" followed only by digits, so "cpu0" and "cpu12" pass while
            // "cpufreq" and "cpuidle" fail.
            String path = pathname.getName();
            // matches "cpu" followed only by digits
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };
    /**
     * Gets the number of cores available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     *
     * @return The number of cores, 1 on very old devices, or -1 if failed to get result
     */
    public static int getCpuCount() {
        // Up to API 10 the count is fixed at 1 without reading the file system.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        }
        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(cpuDirFilter);
            //Return the number of cores (virtual CPU devices)
            return files.length;
        } catch (SecurityException | NullPointerException e) {
            // listFiles returns null when the directory cannot be read, and the
            // NullPointerException from files.length then gives -1.
            return -1;
        }
    }
    public static void  copyToClipboard(Context context,String text){
        try {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The label is only a description of the clip; other apps read the copied text.
            ClipData clipData = ClipData.newPlainText("上淘金复制",text);
            manager.setPrimaryClip(clipData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public  static String getTotalStorage(){
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            // Block size times block count gives the data partition's total bytes, which Formatter
            // turns into a localized size string. Both values are held as long before multiplying,
            // so the product does not overflow int. Returns null on failure.
            final long blockSizeLong     = statFs.getBlockSize();
            final long blockCountLong    = statFs.getBlockCount();
            return Formatter.formatFileSize(AppContext.getContext(), blockSizeLong    * blockCountLong);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String randomUuid(){
        try {
            // Removing the dashes leaves 32 hex characters. The timestamp fallback applies only if
            // UUID generation throws.
            return UUID.randomUUID().toString().replaceAll("-","");
        } catch (Exception e) {
            e.printStackTrace();
            return ""+System.currentTimeMillis();
        }
    }

    public static void disableHiddenApiWarning() {
        try {
            // Only makes a constructor of the hidden package-parser class accessible. Failures are
            // printed and ignored, and the second block runs regardless.
            Class cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = cls.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Gets the current ActivityThread through its static accessor and sets its
            // mHiddenApiWarningShown field to true. Any reflection failure is printed and ignored.
            Class<?> aClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = aClass.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = aClass.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
