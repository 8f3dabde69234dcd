/*
 * Wraps the Alipay SDK's authorization and payment calls for the app's screens. Both entry points
 * answer empty info at once with status "-1", run the blocking SDK call on a new background
 * thread, and hand the outcome back on the activity's UI thread. auth first calls
 * AppContext.checkAppInstalled for the Alipay package and posts its work through the shared
 * Handler with a 50 ms delay, while pay starts its thread immediately. Callers reach both methods
 * through one lazily created instance.
 */
package com.ixdemex.shangtaojin.common.utils.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.ixdemex.shangtaojin.common.utils.AppContext;
import com.ixdemex.shangtaojin.common.utils.pay.PayCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * 支付宝助手
 */
public class AlipayHelper {

    /**
     * Created on the first getInstance call and then kept in this static field.
     */
    private static AlipayHelper instance;
    private Handler handler;

    private AlipayHelper() {
        // The no-argument Handler binds to the Looper of the constructing thread, so the delayed
        // auth work is posted to that thread.
        handler = new Handler();
    }

    public static AlipayHelper getInstance() {
        if (instance == null) {
            instance = new AlipayHelper();
        }

        return instance;
    }

    /**
     * 支付宝授权
     *
     * @param activity 上下文对象
     * @param info     授权信息
     * @param callback 回调方法
     */
    public void auth(final Activity activity, final String info, final AuthCallback callback) {
        // A null or empty info is answered synchronously with status "-1" before any thread
        // starts; without a callback the call just returns.
        if (TextUtils.isEmpty(info)) {
            if (callback != null) {
                AlipayAuthResult authResult = new AlipayAuthResult();
                authResult.setStatus("-1");
                authResult.setMessage("数据为空");
                callback.onAuthResult(authResult);
            }
            return;
        }

        AppContext.checkAppInstalled(activity, "com.eg.android.AlipayGphone");

        // After the 50 ms delay a new thread is started, because authV2 blocks and must not run on
        // the posting thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Runnable authRun = new Runnable() {
                    @Override
                    public void run() {
                        AuthTask authTask = new AuthTask(activity);
                        Map<String, String> authResult = authTask.authV2(info, true);
                        final AlipayAuthResult alipayAuthResult = new AlipayAuthResult(authResult, true);
                        if (callback != null) {
                            // The result goes through runOnUiThread, so callback implementations
                            // may update views.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onAuthResult(alipayAuthResult);
                                }
                            });
                        }
                    }
                };

                Thread authThread = new Thread(authRun);
                authThread.start();
            }
        }, 50);
    }

    /**
     * 调起支付宝进行支付
     *
     * @param activity 上下文对象
     * @param info     订单信息
     * @param callback 回调方法
     */
    public void pay(final Activity activity, String info, final PayCallback callback) {
        // Unlike auth, pay also rejects a null activity.
        if (TextUtils.isEmpty(info) || activity == null) {
            if (callback != null) {
                callback.onPayResult("-1", "数据为空");
            }
            return;
        }

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the payment flow ends, which is why this runs on payThread.
                final Map<String, String> result = alipay.payV2(info, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            PayResult payResult = new PayResult(result);
                            try {
                                JSONObject resultObj = new JSONObject();
                                // Status "9000" becomes code "0" with a success message; any other
                                // status, for example "4000", is passed through as the code, and
                                // its message is getMessage() followed directly by getDetail().
                                if ("9000".equals(payResult.getStatus())) {
                                    resultObj.put("code", "0");
                                    resultObj.put("message", "支付成功");
                                } else {
                                    resultObj.put("code", payResult.getStatus());
                                    resultObj.put("message", payResult.getMessage() + payResult.getDetail());
                                }
                                // The first argument is the code and the second is the whole JSON
                                // text, for example {"code":"0","message":"支付成功"}.
                                callback.onPayResult(resultObj.optString("code"), resultObj.toString() + "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
