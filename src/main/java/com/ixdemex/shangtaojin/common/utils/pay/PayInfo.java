/*
 * Serializable holder of one order's payment details, so it can travel in an Intent extra or a
 * Bundle. Every field is a plain string set by the caller.
 */
package com.ixdemex.shangtaojin.common.utils.pay;

import java.io.Serializable;

/**
 * What PayActivity pays for when it is started with an order made elsewhere (VIP).
 */
public class PayInfo implements Serializable {
    private String orderNo;
    private String productName;
    private String description;
    /**
     * Kept as text, not a number; MoneyUtils.parseMoney would read empty or malformed text as 0.
     */
    private String payAmount;
    private String productId;
    private String icon;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
