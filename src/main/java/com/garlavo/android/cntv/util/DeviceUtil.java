/*
 * Extends the shared device helpers with app-specific checks: the device type comes from an
 * integer resource, where 0 means phone, and drives orientation locking and image choice.
 */
package com.garlavo.android.cntv.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;

import com.garlavo.android.cntv.R;

import java.io.File;

public class DeviceUtil extends com.garlavo.common.util.DeviceUtil{

    public static final int  DEVICE_PHONE = 0;
    public static void adjustOrientation(Activity activity) {
        // Phones lock to sensor portrait, any other type to sensor landscape.
        activity.setRequestedOrientation(isPhone(activity) ?
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT :
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public static int getDeviceType(Context context) {
        return context.getResources().getInteger(R.integer.deviceType);
    }

    public static boolean isPhone(Context context) {
        return getDeviceType(context) == DEVICE_PHONE;
    }

    /**
     * 返回设备型号，例如Google Nexus 7-2013
     */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static boolean useLandImage(Context context) {
        // Only non-phones in landscape use landscape images.
        return !isPhone(context) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String getSavePath(){
      // Creates only the last folder level if missing and returns the path either way.
      String path = Environment.getExternalStorageDirectory() + "/download";
      File file = new File(path);
      if(!file.exists()){
          file.mkdir();
      }
      return path;

    }
}
