/*
 * Builds a QoS tracker configuration from config values, choosing the app type by whether the
 * device is a phone. The period is read in seconds and passed as milliseconds in a string, so 30
 * becomes "30000"; a missing or non-numeric value keeps 60, giving "60000".
 */
package com.garlavo.android.cntv.tracker;

import android.content.Context;

import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.android.tracker.qos.bean.QosConfig;
import com.garlavo.framework.application.config.ConfigManager;

public class ConfigurationFactory {
    public static QosConfig create( Context context ){
        QosConfig.Builder builder =new QosConfig.Builder(context);
        builder.setAppType(DeviceUtil.isPhone(context) ? "android_phone" : "android_pad");
        builder.setServerUrl(ConfigManager.getValue("qosServer"));
        int time = 60;
        try{
            time = Integer.parseInt(ConfigManager.getValue("qosPeriodTime"));
        }catch (Exception e){
            // keep the default period when the value is missing or invalid
        }
        builder.setUpdateInterval(String.valueOf(time*1000));
        builder.setSiteID(ConfigManager.getValue("qosSiteID"));
        builder.setProductID(ConfigManager.getValue("qosProductID"));
        // Reporting and debug mode are always switched on here, whatever the config says.
        builder.setEnabled(true);
        builder.setDebug(true);
        return builder.build();
    }
}
