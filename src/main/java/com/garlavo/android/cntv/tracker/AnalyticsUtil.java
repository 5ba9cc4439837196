/*
 * Builds the analytics page-name prefix and the click event parameters used elsewhere in the
 * tracker package. getPagePrefix joins the app name, the platform, the device type, the page name
 * and the account state into one slash-separated path. The event helpers each return an EventParam
 * with category "Click" and a fixed action.
 */
package com.garlavo.android.cntv.tracker;

import android.content.Context;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.bean.account.Account;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.android.cntv.tracker.params.EventParam;
import com.garlavo.android.cntv.util.DeviceUtil;

public class AnalyticsUtil {
    public static final String DEVICETYPE_PHONE = "Phone";
    public static final String DEVICETYPE_TABLET = "Tablet";

    /**
     * With no CustomData instance, or no account in it, a phone call for page "Home" gives
     * "<APP_NAME>/Android/Phone/Home/Not Authenticated/". The result always ends with a slash.
     */
    public static String getPagePrefix(Context context, String pageName) {
        CustomData cd = CustomData.getCurrentInstance();
        Account account = null;
        if (cd != null) {
            account = cd.getAccount();
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(context.getString(R.string.APP_NAME));
        buffer.append("/");
        buffer.append("Android/");
        buffer.append(DeviceUtil.isPhone(context) ? DEVICETYPE_PHONE : DEVICETYPE_TABLET);
        buffer.append("/");
        buffer.append(pageName);
        buffer.append("/");
        // An account with a subscription maps to "Purchased/", any other account to
        // "Authenticated/", and a missing account to "Not Authenticated/".
        if (account != null) {
            if (account.hasSubscription()) {
                buffer.append("Purchased/");
            } else {
                buffer.append("Authenticated/");
            }
        } else {
            buffer.append("Not Authenticated/");
        }

        return buffer.toString();
    }

    /**
     * details must be non-null. Its own tracking message becomes the label, under the same
     * "Select" action that getSelectEvent uses.
     */
    public static EventParam getDetailsSelectEvent(IDetails details) {
        return new EventParam("Click", "Select", details.getTrackSelectedEventMsg());
    }

    public static EventParam getNavEvent(String label) {
        return new EventParam("Click", "Nav", label);
    }

    public static EventParam getSwitchEvent(String label) {
        return new EventParam("Click", "Switch", label);
    }

    public static EventParam getSelectEvent(String label) {
        return new EventParam("Click", "Select", label);
    }

    public static  EventParam getSeekEvent(String label) {
        return new EventParam("Click", "Seek", label);
    }
}
