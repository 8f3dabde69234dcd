/*
 * Sends and verifies SMS codes by posting the phone number under the field name mobile, together
 * with either a scene value or the code. Replies go to the callback unparsed.
 */
package com.ixdemex.shangtaojin.common.api;

import android.support.v4.util.ArrayMap;

import com.ixdemex.shangtaojin.common.http.HttpClient;
import com.ixdemex.shangtaojin.common.http.ResultCallback;

public class SmsApi {

    /**
     * 获取短信验证码
     * @param phone mobile phone num
     * @param purpose verify code usage
     */
    public void sendSmsCode(String phone, String purpose, ResultCallback<String> callback)
    {
        ArrayMap<String,String> params = new ArrayMap<>(); // 传参

        params.put("mobile", phone);
        // The purpose argument is sent as scene, and the checkcode request sends no scene.
        params.put("scene", purpose);
        HttpClient.postWithParams(params,"sms/sendcode",callback);
    }


    /**
     * 检查短信验证码
     * @param phone mobile phone num
     * @param verifyCode 验证码
     */
    public void checkSmsCode(String phone, String verifyCode, ResultCallback<String> callback)
    {
        ArrayMap<String,String> params = new ArrayMap<>(); // 传参

        params.put("mobile", phone);
        params.put("verifyCode",verifyCode);
        HttpClient.postWithParams(params, "sms/checkcode", callback);
    }

}
