package com.garlavo.android.cntv.bean.account;

import com.garlavo.common.parser.CommonParser;

/**
 * The promo-code check (JSON): {"code":"200"} for a valid code. The product name and the period
 * are filled in afterwards from the product list.
 */
public class CheckPromoCodeResult implements CommonParser.IJSONObject {

    private String code;
    private String startTime, endTime, productName;

    public String getCode() {
        return code;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
