/*
 * sign changes the caller's map by adding a sign entry computed over the other parameters, so it
 * must be called after every other parameter is in. encrypt separately Base64-encodes a JSON
 * string.
 */
package com.ixdemex.shangtaojin.common.utils.crypto;

import com.ixdemex.shangtaojin.common.utils.Md5Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signing: "sign" is the MD5 of the sorted non-empty key=value pairs joined by '&';
 * encrypt is Base64 of the UTF-8 JSON.
 */
public class RequestSigner {

    public static void sign(Map<String, String> params) {
        // An earlier sign must not feed into its own digest; removing it also makes repeated calls
        // give the same value.
        params.remove("sign");
        StringBuilder text = new StringBuilder();
        // The TreeMap copy orders keys by string order, so {b=2, a=1, c=""} becomes "a=1&b=2".
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty()) {
                text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        // If MD5 is unavailable, the exception is printed and params is left without a sign entry.
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            params.put("sign", Md5Utils.toHex(digest.digest(text.toString().getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String encrypt(String json) {
        return android.util.Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }
}
