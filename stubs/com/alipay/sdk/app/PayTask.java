// Stand-in for the Alipay SDK (billing, not available here): every payment answers not paid
// (status 6001), unless a test sets another answer with setResult.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String NOT_PAID = "resultStatus={6001};memo={payment not made};result={}";
    private static String sResult = NOT_PAID;

    public PayTask(Activity activity) {
    }

    /** For tests only; null restores the not-paid answer. */
    public static void setResult(String result) {
        sResult = result != null ? result : NOT_PAID;
    }

    public String pay(String orderInfo, boolean showLoading) {
        return sResult;
    }
}
