/*
 * Builds and sends xUtils requests for the api classes. Each GET or POST resolves the address to a
 * full URL and installs RedirectHandler. applyParams then adds a signed headInfo header built from
 * the shared RequestHeaders map, and fills the body from the caller's map after adding the access
 * token and signing it. Results pass through LoginAwareCallback before they reach the caller's
 * ResultCallback. initialize must run once with the Application before any request, because
 * x.http() depends on xUtils having been initialised.
 */
package com.ixdemex.shangtaojin.common.http;

import android.app.Application;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.ixdemex.shangtaojin.common.utils.LogUtils;
import com.ixdemex.shangtaojin.common.utils.crypto.RequestSigner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * Thin wrapper around xUtils that sets up request headers, resolves URLs,
 * and forwards results to application-defined callbacks.
 */


public class HttpClient {

    /**
     * Normalizes a request address to an absolute URL.
     */
    private static String resolveUrl(String rawPath) {
        if (TextUtils.isEmpty(rawPath)) {
            // Empty or null addresses are returned unchanged. A relative path such as
            // "member/update" is appended to the API base by UrlBuilder.
            return rawPath;
        }

        if (rawPath.startsWith("http://") || rawPath.startsWith("https://")) {
            return rawPath;
        }

        return UrlBuilder.buildApiUrl(rawPath);
    }

    /**
     * Performs a GET request with no parameters.
     *
     * @param address request path or absolute url
     * @param callback result callback
     * @return http handler instance
     */
    public static Callback.Cancelable get(String address, final ResultCallback callback) {
        // A fresh map is passed because applyParams reads and changes the map it receives.
        return getWithParams(new ArrayMap<String, String>(), address, callback);
    }
    /**
     * Performs a GET request with parameters map.
     */
    public static Callback.Cancelable getWithParams(Map<String, String> pmap, String address, final ResultCallback callback) {
        RequestParams parameters = new RequestParams();
        String requrl = resolveUrl(address);
        parameters.setUri(requrl);
        parameters.setRedirectHandler(new RedirectHandler());
        applyParams(pmap, parameters);
        if (parameters.getHeaders() != null) {
            LogUtils.log("json", "请求地址 = " + requrl + " **** " + "请求传参 header = " + parameters.getHeaders().toString());
        }
        LogUtils.log("json", "请求地址 = " + requrl + " **** " + "请求传参 = " + parameters.toString());
        return org.xutils.x.http().get(parameters, new LoginAwareCallback(callback));
    }



    public static void initialize(Application application) {
        org.xutils.x.Ext.init(application);
    }



    private static void applyParams(Map<String, String> pmap, RequestParams params) {
        if (params != null) {
            try {
                  Map<String, String> headerMap = new HashMap<>();
                  // The shared map is copied first, so whatever RequestSigner.sign does to it
                  // never reaches the global headers.
                  headerMap.putAll(RequestHeaders.getHeaders());
                  RequestSigner.sign(headerMap);
                  LogUtils.log("json", "请求地址 =  **** " + "请求传参 = " + headerMap.toString());
                  JSONObject headerJson = new JSONObject();
                  // The header value is a JSON object whose single content field holds the header
                  // map as a JSON string, for example {"content":"{\"imei\":...}"}.
                  headerJson.put("content",new JSONObject(headerMap).toString());
                  params.addHeader("headInfo",headerJson.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // The encrypt entry is a flag for this method only. It is removed before signing so it is
        // never sent, and only the value "true", in any letter case, turns encryption on.
        String isEncrypt = pmap.get("encrypt");
        pmap.remove("encrypt");
        if (pmap != null) {
            // The caller's map is changed in place: accessToken is added here, and the map is then
            // passed to RequestSigner.sign.
            pmap.putAll(RequestHeaders.createAuthHeaders());
        }
        if (pmap != null) {
            RequestSigner.sign(pmap);
        }
        if (pmap != null && params != null) {
            try {
                JSONObject mingwen = new JSONObject(pmap);
                LogUtils.log("json", "请求地址 " + "明文 = " + mingwen.toString());
                if (!TextUtils.isEmpty(isEncrypt) && isEncrypt.equalsIgnoreCase("true")) {
                    String en = RequestSigner.encrypt(mingwen.toString());
                    // An encrypted request carries the whole signed map as one body field, t.
                    // Otherwise each entry becomes its own body field.
                    params.addBodyParameter("t", en);
                } else {
                    Iterator<String> iterator = pmap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        params.addBodyParameter(key, pmap.get(key));
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public static Callback.Cancelable postWithParams(Map<String, String> pmap, String address, final ResultCallback callback) {
        RequestParams parameters = new RequestParams();
        String requrl = resolveUrl(address);
        parameters.setUri(requrl);
        parameters.setRedirectHandler(new RedirectHandler());
        parameters.setMethod(HttpMethod.POST);
        applyParams(pmap, parameters);
        if (parameters.getHeaders() != null) {
            LogUtils.log("json", "请求地址 = " + requrl + " **** " + "请求传参 header = " + parameters.getHeaders().toString());
        }
        LogUtils.log("json", "请求地址 = " + requrl + " **** " + "请求传参 = " + parameters.toString());
        return org.xutils.x.http().post(parameters, new LoginAwareCallback(callback));
    }
}
