/*
 * Copies the three entries of Alipay's payment result map into fields, leaving any missing key as
 * null; nothing is parsed or checked here.
 */
package com.ixdemex.shangtaojin.common.utils.pay.alipay;

import java.util.Map;

/**
 * The map PayTask.payV2 returns: resultStatus ("9000" paid), memo and result.
 */
public class PayResult {
    private String status;
    private String message;
    private String detail;

    public PayResult(Map<String, String> result) {
        status = result.get("resultStatus");
        message = result.get("memo");
        detail = result.get("result");
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getDetail() {
        return detail;
    }
}
