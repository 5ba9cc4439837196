/*
 * Formats date strings: game dates are reparsed and rendered in a caller-given pattern, and the
 * current date is rendered as yyyy-MM-dd.
 */
package com.garlavo.android.cntv.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.garlavo.common.util.DateUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class FormatUtil {

    public static String getFormatGameDate(String gameDateGMTStr, String formatType) {
        // A null, empty or all-blank date or pattern yields an empty string rather than null.
        if (TextUtils.isEmpty(gameDateGMTStr)
                || formatType == null
                || gameDateGMTStr.trim().length() <= 0
                || formatType.trim().length() <= 0) {
            return "";
        }
        DateFormat dateFormat;
        dateFormat = DateUtil.createDateFormater(formatType);

        Date dateGMT = DateUtil.parse(gameDateGMTStr, "yyyy-MM-dd'T'HH:mm:ss.S");

        if (dateFormat != null)
            return dateFormat.format(dateGMT);
        else return "";
    }

    public static String getDate() {
        Date date = new Date();
        // Uses the device default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

}
