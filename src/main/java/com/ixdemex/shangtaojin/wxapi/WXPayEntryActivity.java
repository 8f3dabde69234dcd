/*
 * Receives WeChat's payment result: onCreate and onNewIntent hand the intent to the SDK's
 * handleIntent, which calls onResp. A pay response is turned into a code and a message, given
 * first to WxPayHelper's stored callback and then posted as a PayWxEvent. The activity finishes
 * after any response.
 */
package com.ixdemex.shangtaojin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixdemex.shangtaojin.common.utils.eventbus.PayWxEvent;
import com.ixdemex.shangtaojin.common.utils.pay.PayCallback;
import com.ixdemex.shangtaojin.common.utils.pay.PayConstants;
import com.ixdemex.shangtaojin.common.utils.pay.wxpay.WxPayHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调：errCode 0 成功，-2 取消，其余失败；交给 WxPayHelper 的回调并发出 PayWxEvent
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, PayConstants.WX_APPID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when this instance is reused for a later result.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The error code becomes a string code: 0 gives "0", and a cancel (-2) gives "-2".
            String code = String.valueOf(resp.errCode);
            String message = resp.errCode == BaseResp.ErrCode.ERR_OK ? "支付成功" : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "支付已取消" : "支付失败";
            PayCallback callback = WxPayHelper.getInstance(this).getPayCallback();
            if (callback != null) {
                callback.onPayResult(code, message);
            }
            PayWxEvent event = new PayWxEvent();
            event.code = code;
            event.message = message;
            EventBus.getDefault().post(event);
        }
        // Finishes for every response type, whether it is a pay response or not.
        finish();
    }
}
