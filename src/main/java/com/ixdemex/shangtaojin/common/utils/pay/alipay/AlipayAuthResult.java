/*
 * Turns Alipay's authorisation map into typed fields. Status and memo are copied directly, and the
 * result string is split into key=value pairs, of which only result_code, auth_code and user_id
 * are kept. The empty constructor, together with setStatus and setMessage, builds a result without
 * a map.
 */
package com.ixdemex.shangtaojin.common.utils.pay.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * The map AuthTask.authV2 returns: resultStatus ("9000"), memo, and result, which holds
 * "success=true&result_code=200&auth_code=..&user_id=..".
 */
public class AlipayAuthResult {
    private String resultStatus;
    private String resultMessage;
    private String resultCode;
    private String authCode;
    private String userId;

    public AlipayAuthResult() {
    }

    /**
     * removeBrackets strips the quotes Alipay may put around each value.
     */
    public AlipayAuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        resultMessage = rawResult.get("memo");
        String result = rawResult.get("result");
        // Without a result string, only status and memo are set; the code, auth code and user id
        // stay null.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Each pair is split at its first '=', so a value that contains '=' stays whole. Pairs
        // without '=' are skipped, and so are other keys such as success.
        for (String pair : result.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) {
                continue;
            }
            String key = pair.substring(0, i);
            String value = pair.substring(i + 1);
            if (removeBrackets) {
                // Strips any run of quotes or '{' at the start and of quotes or '}' at the end, so
                // {"abc"} becomes abc.
                value = value.replaceAll("^[\"{]+|[\"}]+$", "");
            }
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            } else if ("user_id".equals(key)) {
                userId = value;
            }
        }
    }

    public void setStatus(String status) {
        this.resultStatus = status;
    }

    public void setMessage(String message) {
        this.resultMessage = message;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
