/*
 * Process-wide holder of one Volley RequestQueue plus the server action names and query keys.
 * getActionGet builds GET urls whose only query parameter, ct, carries the encrypted form of a
 * time stamp, the device serial, a username and caller parameters. Requests added with a tag can
 * later be cancelled by that tag, or all at once.
 */
package com.calbelio.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zaltatia.playercontroller.PlayTools;
import com.ysect.utils.EncryptUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VolleyManager {

    /**
     * Created lazily by getInstance; the Context from the first call is the one whose queue is
     * kept.
     */
    private static VolleyManager sInstance;
    /*
     * The RequestQueue for the application.
     */
    public RequestQueue mRequestQueue;

    /**
     * Prefix put before every action name in getActionGet.
     */
    public static final String debugIP = "http://server.example:8081/cms2/";
    public static final String UPDATE = "update";//更新
    public static final String REGISTER = "add";//注册
    public static final String LOGN = "login";//登陆



    public static final String USER = "clientI!getDoUser.do";
    public static final String REQUSERNAME = "requsername";// 请求用户名接口
    public static final String SMSVALIDATE = "clientI!getReqSms.do";// 短信验证接口
    public static final String CHANGEUSERINFO = "clientI!updateUser.do";// 修改用户信息接口
    public static final String GETUSERINFO = "clientI!getUserCondition.do";// 获取用户信息接口
    public static final String USERSET = "clientI!getSystemSetting.do";// 获取系统设置信息接口
    public static final String USERREFLECT = "clientI!saveFeedbackInfo.do";// 提交用户反馈信息接口
    public static final String APPUPDATE = "clientI!AppUpgrade.do";// 提交应用升级信息接口
    public static final String HOTSEARCH = "clientI!getSearchedTerms.do";// 提交热搜信息接口
    public static final String CONTENTFIRST = "clientI!getColmunTypePList.do";// 获取界面标题分类接口
    public static final String VIDEODETAIL = "clientI!getVCondition.do";// 获取视频详细信息接口
    public static final String PRAISECOMMENT = "clientI!saveVCommentZan.do";// 点赞接口
    public static final String COMMENTVIDEO = "clientI!saveVComment.do";// 评论视频接口
    public static final String VIDEOLIST = "clientI!getVideoPList.do";// 视频播放列表接口
    public static final String VIDEOCOMMENT = "clientI!getVCommentPList.do";// 视频播放评论列表接口

    public static final String VIDEOCOUNT = "clientI!saveVCount.do";// 视频点击统计
    public static final String APPLOGIN = "clientI!getLogin.do";// app登录
    public static final String ALLTAGS = "clientI!getSerachTag.do";// 所有的标签
    public static final String ALLVIDEO = "clientI!searchVideo.do";// 搜索根据点击详情显示
    /**
     * Name of the single query parameter that carries the encrypted payload.
     */
    public static final String KEY = "ct";
    public static final String CODE = "code";
    public static final String CONTENT = "content";
    public static final String CONT_ID = "cont_id";
    public static final String PASSWORD = "password";
    public static final String TYPE = "type";
    public static final String USERNAME = "username";

    private VolleyManager(Context context) {
        // Volley.newRequestQueue builds and starts the queue, so it can take requests as soon as
        // getInstance returns.
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Builds the GET url for an action, with time, device serial and the
     * given params encrypted into the ct parameter.
     */
    public static String getActionGet(Context context,
                                      String action, String params) {
        String data = "";
        // params is appended verbatim, so it must be non-null and start with "&"; for example
        // "&type=1" without a username yields "time=<stamp>&imei=<serial>&username=test&type=1",
        // while params already holding "&username=" get no default.
        if (params.contains("&username=")) {
            data = "time=" + getTimeMS() + "&imei="
                    + PlayTools.getSerialNo(context) + params;
        } else {
            data = "time=" + getTimeMS() + "&imei="
                    + PlayTools.getSerialNo(context)
                    + "&username=test"
                    + params;
        }

        // Only the assembled data string is encrypted; base address, action and key stay in clear
        // text.
        return debugIP + action + "?" + KEY + "="
                + EncryptUtils.getInstance().encryptUrlParam1(data);

    }

    /**
     * Synchronised so that concurrent first calls cannot create two queues.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VolleyManager(context);
        }
        return sInstance;
    }

    public static String getTimeMS() {
        // A new formatter per call keeps no formatter state shared between threads; the pattern
        // yields 17 digits of local time down to milliseconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmssSSS");
        Date curDate = new Date();
        return simpleDateFormat.format(curDate);
    }

    public <T> void add(Request<T> req) {
        mRequestQueue.add(req);
    }

    /**
     * The tag is set before queuing so that cancel(tag) can find the request.
     */
    public <T> void add(Request<T> req, Object tag) {
        req.setTag(tag);
        add(req);
    }

    public void cancel(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    public void cancelAll() {
        // A filter accepting every request cancels everything in the queue, whatever its tag.
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

}
