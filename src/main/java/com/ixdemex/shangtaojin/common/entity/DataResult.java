/*
 * Holds a response envelope with a code or status string, a message and a typed payload. Success
 * means either code or status equals "0", so a response that carries only one of the two still
 * counts.
 */
package com.ixdemex.shangtaojin.common.entity;

import android.support.annotation.Keep;
import android.text.TextUtils;

@Keep
public class DataResult<T> {
    private String code;
    private String message;
    private T data;
    private String status;

    public DataResult() {
    }

    /**
     * 是不是返回成功了
     *
     * @return 是不是返回成功了
     */
    public boolean isResponseOk() {
        return "0".equals(code)||"0".equals(status);
    }

    public boolean isDataNull() {
        return data == null;
    }

    public String getCode() {
        // Falls back to status when code is null or empty, so a status-only response still reports
        // a code.
        return TextUtils.isEmpty(code)?status:code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
