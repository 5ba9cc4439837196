// Stand-in for the Tencent WeChat SDK (not available here): WeChat counts as not installed unless
// a test calls setWXAppInstalled(true); requests then go nowhere.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    private static boolean sInstalled;

    public static void setWXAppInstalled(boolean installed) {
        sInstalled = installed;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return sInstalled;
            }

            @Override
            public boolean registerApp(String id) {
                return sInstalled;
            }

            @Override
            public boolean sendReq(SendAuth.Req req) {
                return false;
            }
        };
    }
}
