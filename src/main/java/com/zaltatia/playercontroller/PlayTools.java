/*
 * Launches the player activity with what it needs: a stream type, a 3D-device flag and a pair of
 * side-by-side viewport rectangles sized from the screen. Before each launch, startPlay calls
 * sendPlayTimes, which queues a GET request reporting a play count tagged with a device
 * identifier. That identifier comes from getSerialNo, which tries IMEI, Android ID, Wi-Fi MAC and
 * the ro.serialno system property in turn, each only when the one before came back empty. The IMEI
 * step depends on selfPermissionGranted, which checks READ_PHONE_STATE differently by platform and
 * target SDK level.
 */
package com.zaltatia.playercontroller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaltatia.playerinterface.MoviePlayerGLActivity;
import com.calbelio.net.PostFormRequest;
import com.calbelio.net.VolleyManager;
import com.ysect.utils.EncryptUtils;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayTools {
    // 开始播放dash流
    public static final int TYPE_DASH = 0;
    // 开始smooth流
    public static final int TYPE_SS = 1;
    // 开始HLS流
    public static final int TYPE_HLS = 2;
    // 开始OTHER流
    public static final int TYPE_OTHER = 3;
    // 播放视频
    public static void startPlay(Activity act, String name,
                                 String videourl) {
        // Callers that don't name a stream type get TYPE_HLS.
        startPlay(act,name,videourl,TYPE_HLS);
    }

    // 播放视频
    public static void startPlay(Activity act, String name,
                                 String videourl,int streamype) {

        // The play-count report is queued first; its reply or error is only logged and does not
        // change the launch below.
        sendPlayTimes(act);

        Intent i = new Intent(act, MoviePlayerGLActivity.class);
        // supportDC goes straight onto the Intent while the rest travels in the Bundle; putExtras
        // at the end merges both into the same extras.
        i.putExtra("supportDC", true);
        Bundle b = new Bundle();
        b.putString("VideoInfoVideoUrl", videourl);
        b.putString("VideoInfoVideoName", name);
        b.putInt("VideoInfoStreamType", streamype);

        // 区分3D与非3D   3D为true，非3D为false
        b.putBoolean("is3DPhone",is3DPhone());

        // vr/ar显示的位置大小
        WindowManager wm = (WindowManager)act.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int width2 = wm.getDefaultDisplay().getWidth();
        int height2= wm.getDefaultDisplay().getHeight();
        // Taking the longer side as width and the shorter as height gives a landscape layout
        // whatever the current orientation, e.g. a 1080x1920 report becomes width 1920, height
        // 1080.
        int width=Math.max(width2,height2);
        int height=Math.min(width2,height2);
        float w=width*640/1920;
        float h=height*320/1080;
        float jiange=width*60/1920;
        float mXStartL=width/2-jiange-w;
        float tmpY=(height-h)/2;
        float tmpW=0+w;
        float tmpH=0+h;
        float tmpXStartR=width-mXStartL-w;


        // Picks each eye's viewport size and jiange, the gap on each side of the screen centre. At
        // width 1920, width/2-640 is 320 (at least 60), giving 640x320 with jiange 60. At width
        // 1300 it is 10, so jiange is 10. At width 1024 it is negative, so each viewport is
        // 512x256 with no gap.
        if(width/2-640<0){
            w=width/2;
            h=width/4;
            jiange=0;
        }else if(width/2-640>=60){
            w=640;
            h=320;
            jiange=60;
        }else if(width/2-640>=0){
            w=640;
            h=320;
            jiange=width/2-w;
        }
        // The left viewport ends jiange pixels left of centre and the right one mirrors it. For
        // 1920x1080, mXStartL=960-60-640=260, mYStartL=(1080-320)/2=380 and
        // mXStartR=1920-260-640=1020, leaving 120 pixels between them.
        mXStartL=width/2-jiange-w;
        float mYStartL=(height-h)/2;
        float mWidthL=0+w;
        float mHeightL=0+h;

        float mXStartR=width-mXStartL-w;
        float mYStartR=mYStartL;
        float mWidthR=mWidthL;
        float mHeightR=mHeightL;

        // A 50dp size scaled by the viewport's share of screen width. At density 2 and width 1920,
        // 100*640/1920 gives wdp 33, and 33*385/500 gives hdp 25 by integer division.
        int wdp=(int)(dp2px(act,50)*mWidthL/width);
        int hdp=wdp*385/500;//图片外小

        // Ten ints in fixed order: left x, y, width and height, then the same four for the right
        // viewport, then wdp and hdp.
        int vrposition[]=new int[10];
        vrposition[0]=(int)mXStartL;
        vrposition[1]=(int)mYStartL;
        vrposition[2]=(int)mWidthL;
        vrposition[3]=(int)mHeightL;
        vrposition[4]=(int)mXStartR;
        vrposition[5]=(int)mYStartR;
        vrposition[6]=(int)mWidthR;
        vrposition[7]=(int)mHeightR;
        vrposition[8]=wdp;
        vrposition[9]=hdp;
        i.putExtra("vrposition",vrposition);
        i.putExtras(b);
        act.startActivity(i);

    }

    //dp转px
    public static int dp2px(Context context, int dpValue){
        final float scale=context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest instead of truncating, so 10dp at density 0.75 gives 8
        // rather than 7.
        return (int)(dpValue*scale+0.5f);
    }

    public static boolean is3DPhone(){
        String fingerprint = android.os.Build.FINGERPRINT;
        String product= android.os.Build.PRODUCT;
        // A missing PRODUCT is replaced so that the contains check below has a non-null string; a
        // missing FINGERPRINT alone means not 3D.
        if (TextUtils.isEmpty(product)){
            product="android";
        }
        if (TextUtils.isEmpty(fingerprint)){
            return false;
        }else {
            // Compares against fixed product and fingerprint markers; any one match is enough.
            if (product.contains("3Di_")||fingerprint.contains("yunshi")||fingerprint.contains("qishang6752_lwt_kk:4.4.4/KTU84P/1436956128")){
                return true;
            }
            return false;
        }
    }

    /**
     * 发送播放次数统计
     * @param context
     */
    public static void sendPlayTimes(Activity context){
        StringBuilder params=new StringBuilder();
        // The query starts with an empty value and an empty username, so it begins with '&'.
        // deviceInfo is a fixed prefix plus the identifier from getUserNameIfIMEI; cont_id, type
        // and platType are fixed.
        params.append("")
                .append("&username=")
                .append("")
                .append("&deviceInfo=")
                .append("CNTV-"+getUserNameIfIMEI(context))
                .append("&cont_id=")
                .append(0)
                .append("&type=")
                .append(1)
                .append("&platType=")
                .append(2);
        Log.e("way","播放次数:"+params.toString());
        String action= VolleyManager.getActionGet(context,"clientI!saveVCount.do",params.toString());
        Log.e("way", "action=" + action);
        PostFormRequest rq=new PostFormRequest(Request.Method.GET,action, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                   // The reply's data field is passed through EncryptUtils.decryptUrlParam2 and
                   // only logged; a reply without data raises JSONException, which is caught and
                   // logged.
                   String resultjiemi=jsonObject.getString("data");
                    String response= EncryptUtils.getInstance().decryptUrlParam2(resultjiemi);
                    Log.e("way", "播放次数申请=" + response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("way","播放次数统计异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("way","error");

            }
        });
        VolleyManager.getInstance(context).add(rq);
    }

    /**
     * 当取不到imei时，根据设备信息取到它的序列号
     */
    public static String getUserNameIfIMEI(Context context){
        String name="";
        name=getSerialNo(context);
        // Turns a null result into an empty string, so the caller's concatenation never prints
        // "null".
        if (TextUtils.isEmpty(name)){
            name="";
        }
        return name;
    }
    /**
     * 获取设备独有的序列号
     *
     * @param context
     * @return
     */
    public static String getSerialNo(Context context) {
        String serialNo = "";
        // Each fallback below runs only when everything before it came back null or empty.
        serialNo = getImei(context);
        Log.e("way", "serialNo=" + serialNo);
        if (TextUtils.isEmpty(serialNo)) {
            serialNo = getDeviceId(context);
            Log.e("way","getDeviceId=" + serialNo);
            if (TextUtils.isEmpty(serialNo)) {
                serialNo = getLocalMacAddress(context);
                if (TextUtils.isEmpty(serialNo)) {
                    try {
                        // SystemProperties is reached by reflection; the first invoke argument is
                        // ignored for a static method, and any failure is swallowed and ends in
                        // the empty-string default below.
                        Class<?> c = Class.forName("android.os.SystemProperties");
                        Method get = c.getMethod("get", String.class);
                        serialNo = (String) get.invoke(c, "ro.serialno");
                        Log.e("way", "invoke=" + serialNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(serialNo)) {
                        serialNo = "";
                        Log.e("simon", "get serialNo failed!!!");
                    }
                }
            }
        }
        return serialNo;
    }

    //获取设备mac
    public static String getLocalMacAddress(Context context) {
        String macAddress = "";
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // Returns empty when the connection info reports no MAC address.
        if (info.getMacAddress() != null)
            macAddress = info.getMacAddress();
        return macAddress;
    }


    public static String getDeviceId(Context context) {

        // The result may be null; getSerialNo treats that as empty and moves on to the MAC
        // address.
        return Settings.System.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    //获取设备的IMEI
    private static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        boolean result = selfPermissionGranted(Manifest.permission.READ_PHONE_STATE,context);
        Log.e("way", "result=" + result);
        // Returns empty when there is no telephony service or READ_PHONE_STATE is not granted,
        // which lets getSerialNo fall back.
        return tm != null && result ?tm.getDeviceId():"";
    }

    // 6.0 权限判断
    public static boolean selfPermissionGranted(String permission,Context context) {
        boolean result=false;
        int targetSdkVersion=0;
        try {
            // The app's own target SDK is needed; if its package can't be found, the permission
            // counts as not granted.
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 23
            // 大于等于23 检测
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                // Android 6.0 以上
                result= context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                // Apps targeting below 23 on a 23+ platform use the support PermissionChecker,
                // which also consults the app-op state.
                result= PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
            }
        } else {
            // Below 6.0, permissions are granted at install time, so they count as granted.
            result=true;
            // Android 6.0 以下
        }
        return result;
    }


}
