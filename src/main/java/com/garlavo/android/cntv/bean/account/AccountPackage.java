package com.garlavo.android.cntv.bean.account;

import android.content.Context;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The package the account subscribes to: {"serviceName":"...","expireTime":"2015-12-31T23:59:59"}.
 */
public class AccountPackage implements Serializable {

    private static final long serialVersionUID = -1457385630118532094L;

    private String serviceName, expireTime;

    public String getServiceName() {
        return serviceName;
    }

    /**
     * The expiry date in the device's date format; the raw text when it cannot be read.
     */
    public String getPackageExpireTime(Context context) {
        try {
            return android.text.format.DateFormat.getDateFormat(context)
                    .format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(expireTime));
        } catch (Exception e) {
            return expireTime;
        }
    }
}
