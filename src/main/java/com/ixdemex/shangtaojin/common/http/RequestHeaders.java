/*
 * Keeps one static map of device and app details that every request shares. collectDeviceInfo
 * fills it, putHeader only writes keys that are missing or empty, and getHeaders returns the live
 * map, which HttpClient copies and signs for the headInfo header. fetchHeaders hands out a copy
 * through ThreadUtils. createAuthHeaders builds a fresh token map on each call, which HttpClient
 * merges into request bodies. Requests sent before collectDeviceInfo has run carry only whatever
 * keys have been set so far.
 */
package com.ixdemex.shangtaojin.common.http;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixdemex.shangtaojin.common.utils.AppContext;
import com.ixdemex.shangtaojin.common.utils.ChannelUtils;
import com.ixdemex.shangtaojin.common.utils.DeviceUtils;
import com.ixdemex.shangtaojin.common.utils.LogUtils;
import com.ixdemex.shangtaojin.common.utils.NetworkUtils;
import com.ixdemex.shangtaojin.common.utils.ScreenUtils;
import com.ixdemex.shangtaojin.common.utils.SystemInfo;
import com.ixdemex.shangtaojin.common.utils.ThreadUtils;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ut.device.UTDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * Maintains the set of default HTTP headers sent with requests and
 * exposes helpers to populate and build common headers.
 */
public class RequestHeaders {

    /**
     * Callback invoked when headers become available.
     */
    public interface HeaderCallback {
        /**
         * Called with the header map to use for a request.
         *
         * @param headers copy of the headers
         */
        void onHeadersReady(final Map<String, String> headers);
    }

    /**
     * A plain HashMap shared by all callers; this class never removes entries.
     */
    private static Map<String, String> headers = new HashMap<>();

    /**
     * Populates the headers map with device and application information.
     */
    public static void collectDeviceInfo() {
        try {
            Context context = AppContext.getContext();

            // The isHeaderAbsent checks only avoid computing a value that is already stored, since
            // putHeader would refuse to overwrite it anyway.
            if (isHeaderAbsent("utdid")) {
                putHeader("utdid", UTDevice.getUtdid(context));
            }
            if (isHeaderAbsent("promote_channel")) {
                putHeader("promote_channel", ChannelUtils.getChannel(context));
            }
            if (isHeaderAbsent("promote_invite")) {
                putHeader("promote_invite", ChannelUtils.getInviteCode(context));
            }

            if (isHeaderAbsent("imei")) {
                putHeader("imei", DeviceUtils.getImei());
            }
            if (isHeaderAbsent("imsi")) {
                putHeader("imsi", DeviceUtils.getSubscriberId());
            }
            if (isHeaderAbsent("deviceid")) {
                putHeader("deviceid", DeviceUtils.getDeviceId());
            }
            // These writes run on every call but only take effect on the first run, because
            // putHeader keeps any non-empty value.
            putHeader("versionName", "1.01");
            putHeader("versionCode", "1");
            putHeader("phoneModel", android.os.Build.MODEL);
            putHeader("phoneName", android.os.Build.BRAND);

            putHeader("os", "" + android.os.Build.VERSION.SDK_INT);
            putHeader("osVersion", Build.VERSION.RELEASE);
            if (isHeaderAbsent("cpu")) {
                putHeader("cpu", DeviceUtils.getCpuHardware());
            }
            putHeader("instruct", Build.CPU_ABI);

            // Because of that rule, boottime keeps the elapsed time from the first collection, not
            // the current one.
            putHeader("boottime", "" + SystemClock.elapsedRealtime());
            // charge is always sent as "0".
            int charge = 0;
            putHeader("charge", charge + "");
            putHeader("board", Build.BOARD);
            if (isHeaderAbsent("cpuNum")) {
                putHeader("cpuNum", "" + DeviceUtils.getCpuCount());
            }

            if (isHeaderAbsent("ram")) {
                putHeader("ram", DeviceUtils.getTotalStorage());
            }

            if (isHeaderAbsent("googlePlay")) {
                putHeader("googlePlay", "" + (DeviceUtils.isPackageInstalled(context, "com.android.vending") ? 1 : 0));
            }
            putHeader("pName", "com.ixdemex.shangtaojin");
            putHeader("umengChannel", DeviceUtils.getMetaData(context, "UMENG_CHANNEL"));
            putHeader("stjChannel", DeviceUtils.getMetaData(context, "STJ_CHANNEL"));

            putHeader("simulator", "0");
            putHeader("xposed", "0");
            if (isHeaderAbsent("ppi")) {
                // Screen size is joined as width*height, for example 1080*1920.
                putHeader("ppi", ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight());
            }
            if (isHeaderAbsent("network")) {
                putHeader("network", "" + NetworkUtils.getNetworkType(context));
            }
            if (isHeaderAbsent("mac")) {
                putHeader("mac", SystemInfo.getMacAddress());
            }
            if (isHeaderAbsent("sim")) {
                putHeader("sim", "" + DeviceUtils.getSimPresence());
            }
            if (isHeaderAbsent("root")) {
                putHeader("root", SystemInfo.isRooted() ? "1" : "0");
            }
            LogUtils.log("json", "http" + " xx " + "header = " + headers.toString());
        } catch (Exception ex) {
            // A value lookup that throws here skips all the remaining keys, but the values already
            // written stay. A later call fills in the rest, because keys that are present are
            // skipped.
            ex.printStackTrace();
        }
    }

    /**
     * Copies the headers on a background thread and delivers the copy.
     *
     * @param callback callback invoked with headers.
     */
    public static void fetchHeaders(final HeaderCallback callback) {
        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The copy is taken when the task runs, so it includes writes made before that
                // moment. The receiver can change it without touching the shared map.
                Map<String, String> headerCopy = new HashMap<>();
                headerCopy.putAll(getHeaders());

                if (callback != null) {
                    callback.onHeadersReady(headerCopy);
                }
            }
        });
    }

    /**
     * Adds a header if it is not already present.
     *
     * @param key header name
     * @param value header value
     */
    public static void putHeader(String key, String value) {
        try {
            // A key that holds a non-empty value keeps it, while a null or empty value may be
            // replaced. Storing an empty value leaves the key counted as absent.
            if (isHeaderAbsent(key)) {
                headers.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether a header with the given key is missing or empty.
     *
     * @param key header name
     * @return {@code true} when header is absent
     */
    public static boolean isHeaderAbsent(String key) {
        boolean flag = false;
        try {
            // A missing key and an empty string both count as absent. An exception during the
            // lookup is also treated as absent.
            flag = TextUtils.isEmpty(headers.get(key));
        } catch (Exception e) {
            e.printStackTrace();
            flag = true;
        }
        return flag;
    }


    /**
     * Returns the headers map used for requests.
     *
     * @return map of headers
     */
    public static Map<String, String> getHeaders() {
        // Returns the live shared map, not a copy, so a caller that changes it changes the headers
        // of every later request.
        return headers;
    }


    /**
     * Builds the authorization headers for the currently logged-in user.
     *
     * @return map containing access token headers
     */
    public static Map<String, String> createAuthHeaders() {
        Map<String, String> head = new HashMap<>();
        // A new map on each call, so adding it to a request body leaves the shared headers
        // untouched. The token is read at call time.
        head.put("accessToken", UserInfo.getUserInfo().getToken());
        return head;
    }

}
