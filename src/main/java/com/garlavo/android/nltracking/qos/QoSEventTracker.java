package com.garlavo.android.nltracking.qos;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.nltracking.js.NLTrackLogger;
import com.garlavo.android.nltracking.qos.core.QoSHttpManager;
import com.garlavo.android.nltracking.qos.core.QoSUtil;
import com.garlavo.android.nltracking.qos.event.AppRecord;
import com.garlavo.android.nltracking.qos.event.CommonHeader;
import com.garlavo.android.nltracking.qos.event.PayLoad;
import com.garlavo.android.nltracking.qos.event.QoSEventConfig;
import com.garlavo.android.nltracking.qos.paramscomp.AppEvents.AppEventCategory;
import com.garlavo.android.nltracking.qos.paramscomp.AppEvents.AppEventName;
import com.garlavo.android.nltracking.qos.paramscomp.CommonKey;
import com.garlavo.android.nltracking.qos.paramscomp.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p><b>QoSEventTracker</b> is a class used to send qos event to qos server.<p>
 * Call the configureEventMeasurement(QoSEventConfig c, Context context) configured qos server to initialize.<p>
 *
 */
public class QoSEventTracker{

    private static CommonHeader sCommonHeader;
    private static QoSEventConfig sConfig;
    private static String sQosServerUrl;
    private static QoSEventTracker sQoSEventTracker;
    private static long sSecondsInterval;
    private static String sSessionId;
    /**
     * Written on the caller's thread and read on scheduler threads.
     */
    private volatile boolean isStopped = false;
    /**
     * Maps page name to its startPage time in milliseconds; the entry is removed by stopPage.
     */
    private HashMap<String, Long> mPages = new HashMap<String, Long>();
    private String mCurrentPageName;
    private static boolean sNeedCheckSessionId = false;
    /**
     * The crash handler installed last by this class, and the handler that was the default before it.
     */
    private static Thread.UncaughtExceptionHandler sCrashHandler;
    private static Thread.UncaughtExceptionHandler sPreviousHandler;

    /**
     * Replaced for every event; collectingEventData reads it when building the payload.
     */
    private volatile AppRecord mAppRecord;
    /**
     * Heartbeats run on this pool, and so does the delayed stop message.
     */
    ScheduledExecutorService mScheduler = Executors.newScheduledThreadPool(2);    //APP HB thread pool

    /**
     * Static entry points; all state lives in the outer class's static fields and the current
     * tracker instance.
     */
    public static final class NLQoSEventTracker {

        private NLQoSEventTracker() {
        }

        /**
         * <p>Clear event configuration, configureEventMeasurement function
         * needs to be called again afterwards.</p>
         */
        public static void clearEventMeasurement() {
            // sSessionId, sSecondsInterval and sNeedCheckSessionId are left as they are. After
            // this, every static event call logs and returns until configure runs again.
            sConfig = null;
            sQosServerUrl = null;
            sQoSEventTracker = null;
            sCommonHeader = null;
        }

        /**
         * <p>configured qos server to initialize.</p>
         *
         * @param c
         *            This qos config
         * @param context
         *            Activity context
         */
        public static void configureEventMeasurement(QoSEventConfig c, Context context) {
            // These two assignments run before the null checks. A call that fails still resets the
            // interval to 30 and replaces the header with a new, unfilled one.
            sSecondsInterval = 30; //init default interval is 30 seconds
            sCommonHeader = new CommonHeader();
            sConfig = c;
            if (sConfig == null) {
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "QosEventTracker configureEventMeasurement() function QosConfig is null, QosEvent init failed!");
                return;
            }
            if (context == null) {
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "QosEventTracker configureEventMeasurement() function context is null, QosEvent init failed!");
                return;
            }

            // The user ID starts as null; updateUserId sets it later.
            initQosTrack(context, sConfig.eventServerUrl, sConfig.eventUpdateInterval, sConfig.siteID, sConfig.productID, sConfig.appType, null);
        }

        /**
         * <p>InitQoSTrack function mainly to intialize data in Common Header.</p>
         *
         * @param qosServerUrl
         *           The system auto push qos server url.
         *
         * @param secondsInterval
         *           The system auto send qos server message time interval.
         *
         * @param siteId
         *           The site id.
         *
         * @param productId
         *           The product id.
         *
         * @param appType
         *           The app type.
         *
         * @param userId
         *           The user id.
         */
        private static void initQosTrack(Context context, String qosServerUrl, long secondsInterval, String siteId, String productId, String appType, String userId) {
            // Only an empty server URL aborts initialization. An empty siteId or productId is
            // logged and initialization continues.
            if (TextUtils.isEmpty(qosServerUrl)) {
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker initQosTrack() function qosServerUrl is empty, QosEvent init failed!");
                return;
            }

            if (TextUtils.isEmpty(siteId)) {
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker initQosTrack() function siteId is empty, QosEvent init failed!");
            }

            if (TextUtils.isEmpty(productId)) {
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker initQosTrack() function productId is empty, QosEvent init failed!");
            }

            sQosServerUrl = qosServerUrl;
            // A zero or negative interval keeps the default of 30 seconds set in
            // configureEventMeasurement.
            if (secondsInterval > 0)
            sSecondsInterval = secondsInterval;

            // The session ID is fetched once and kept in sSessionId. Later configure calls reuse
            // it instead of checking again.
            sCommonHeader.setSessionID((sSessionId == null) ? (sSessionId = SessionManager.getInstance().checkSessionID()) : (sSessionId));
            sCommonHeader.setDeviceType(QoSUtil.getDeviceType());
            sCommonHeader.setOs(QoSUtil.getOsVersion());
            sCommonHeader.setAppType(appType);
            sCommonHeader.setSiteID(siteId);
            sCommonHeader.setProductID(productId);
            sCommonHeader.setUserID(userId);
            sCommonHeader.setClientID(QoSUtil.getClientId(context));
            sCommonHeader.setAppVersion(QoSUtil.getAppVersionName(context));
            sCommonHeader.setNetworkType(QoSUtil.getNetworkType(context));
            sCommonHeader.setCarrierName(QoSUtil.getPhoneProviderName(context));

            // The tracker is created last, so the static event methods drop events until the
            // header has been filled.
            sQoSEventTracker = new QoSEventTracker();
        }


        /**
         * <p>UpdateUserId function.</p>
         * If user id null, call this function to update user id to common header.
         *
         * @param userId
         *           The user id.
         */
        public static void updateUserId(String userId) {
            // Written to the shared header, so every payload built afterwards carries this user
            // ID.
            if (sCommonHeader == null) {
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker updateUserId() function common header is null, please call configureEventMeasurement first.");
                return;
            }
            sCommonHeader.setUserID(userId);
        }

        /**
         * <p>App enter foreground send heart beat message to server.</p>
         *
         * @param context
         *           The activity context.
         */
        private static void onAppForeground(Context context) {
            if (context == null) {
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker onAppForeground() function context is empty, QosEvent will not start!");
                return;
            }

            // Each foreground builds a new instance with isStopped false. The page map and current
            // page name are carried over from the previous instance, whose scheduler is shut down.
            if (sQoSEventTracker == null) {
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker onAppForeground() function sQoSEventTracker is null, QosEvent will not start!");
                return;
            }
            QoSEventTracker previous = sQoSEventTracker;
            previous.mScheduler.shutdown();
            sQoSEventTracker = new QoSEventTracker();
            sQoSEventTracker.mPages = previous.mPages;
            sQoSEventTracker.mCurrentPageName = previous.mCurrentPageName;
            // sSessionId is refreshed here, but sCommonHeader keeps the ID set at configure time.
            // Messages carry this refreshed ID only after sNeedCheckSessionId has been set by the
            // first background.
            sSessionId = SessionManager.getInstance().checkSessionID();
            // The launch is marked only after the installation event has been passed to event().
            boolean isNewLaunch = QoSUtil.isNewLaunch(context);
            if (isNewLaunch) {
                event(AppEventName.APP_INSTALLATION.getValue());
                QoSUtil.updateLaunchApp(context);
            }
            if (sQoSEventTracker != null) {
                // Each foreground installs a new default handler; after reporting it passes the
                // crash on to the default handler that preceded this class's first one.
                sQoSEventTracker.initCrashReportsToQoS();
                sQoSEventTracker.appForeground();
            }
        }

        /**
         * <p>App enter background send stop message to server.</p>
         */
        private static void onAppBackground() {
            // Set on the first background and never cleared. From then on, every payload takes its
            // session ID from sSessionId.
            sNeedCheckSessionId = true;
            if (sQoSEventTracker != null) {
                sQoSEventTracker.appBackground();
            }
        }

        /**
         * <p> Call this function when app enters foreground.</p>
         *
         * @param context
         *           The activity context.
         */
        public static void notifyApplicationForeground(Context context) {
            onAppForeground(context);
        }

        /**
         * <p> Call this function when app enters background.</p>
         */
        public static void notifyApplicationBackground() {
            onAppBackground();
        }

        /**
         * <p>register success qos event.</p>
         *
         */
        public static void registerSuccess() {
            event(AppEventName.REGISTER_SUCCESS.getValue());
        }

        public static void errorEvent(AppEventName eventName, String errorMes) {
            if (eventName == null){
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker errorEvent(...) function eventName is null, please check.");
                return;
            }
            // Event names other than the four below are accepted and nothing is sent.
            switch (eventName) {
                case REGISTER_ERROR:
                    registerError(errorMes);
                    break;
                case LOGIN_ERROR:
                    loginError(errorMes);
                    break;
                case FEED_ERROR:
                    feedError(errorMes);
                    break;
                case PURCHASE_ERROR:
                    purchaseError(errorMes);
                    break;
            }
        }

        /**
         * <p>register error qos event.</p>
         *
         * @param  errorMes
         *         error message
         */
        private static void registerError(String errorMes) {

            // An empty message still sends the event, without the error-message category.
            if (!TextUtils.isEmpty(errorMes)) {
                Map<String, String> cat = new HashMap<String, String>();
                cat.put(AppEventCategory.EVENT_CAT_ERROR_MSG.getValue(), errorMes);
                event(AppEventName.REGISTER_ERROR.getValue(), cat);
            } else {
                event(AppEventName.REGISTER_ERROR.getValue());
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker registerError(...) function errorMes is null, please check.");
            }
        }

        /**
         * <p>login success qos event.</p>
         *
         * @param  userId
         *         user id
         */
        public static void loginSuccess(String userId) {

            if (!TextUtils.isEmpty(userId)) {
                Map<String, String> cat = new HashMap<String, String>();
                cat.put(AppEventCategory.EVENT_CAT_USER_ID.getValue(), userId);
                event(AppEventName.LOGIN_SUCCESS.getValue(), cat);
            } else {
                event(AppEventName.LOGIN_SUCCESS.getValue());
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker loginSuccess(...) function userId is null, please check.");
            }
        }

        /**
         * <p>login error qos event.</p>
         *
         * @param  errorMes
         *         error message
         */
        private static void loginError(String errorMes) {

            if (!TextUtils.isEmpty(errorMes)) {
                Map<String, String> cat = new HashMap<String, String>();
                cat.put(AppEventCategory.EVENT_CAT_ERROR_MSG.getValue(), errorMes);
                event(AppEventName.LOGIN_ERROR.getValue(), cat);
            } else {
                event(AppEventName.LOGIN_ERROR.getValue());
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker loginError(...) function errorMes is null, please check.");
            }
        }

        /**
         * <p>feedError qos event.</p>
         *
         * @param  errorMes
         *         error message
         */
        private static void feedError(String errorMes) {

            if (!TextUtils.isEmpty(errorMes)) {
                Map<String, String> cat = new HashMap<String, String>();
                cat.put(AppEventCategory.EVENT_CAT_ERROR_MSG.getValue(), errorMes);
                event(AppEventName.FEED_ERROR.getValue(), cat);
            } else {
                event(AppEventName.FEED_ERROR.getValue());
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker feedError(...) function errorMes is null, please check.");
            }
        }

        /**
         * <p>purchase selection qos event.</p>
         *
         */
        public static void purchaseSelection(String sku, boolean isppv, Number price, String currency) {

            // The event is always sent. Missing SKU, currency or price are logged and left out of
            // the category.
            Map<String, String> cat = new HashMap<String, String>();

            if (!TextUtils.isEmpty(sku)) {
                cat.put(AppEventCategory.EVENT_CAT_SKU.getValue(), sku);
            } else {
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker purchaseSelection(...) function sku is null, please check.");
            }

            if (!TextUtils.isEmpty(currency)) {
                cat.put(AppEventCategory.EVENT_CAT_CURRENCY.getValue(), currency);
            } else {
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker purchaseSelection(...) function currency is null, please check.");
            }

            // Always present, as "true" or "false".
            cat.put(AppEventCategory.EVENT_CAT_PPV.getValue(), String.valueOf(isppv));

            if (price != null) {
                // Sent as String.valueOf of the Number, e.g. Integer 5 becomes "5" and Double 4.99
                // becomes "4.99".
                cat.put(AppEventCategory.EVENT_CAT_PRICE.getValue(), String.valueOf(price));
            } else {
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker purchaseSelection(...) function price is null, please check.");
            }

            event(AppEventName.PURCHASE_SELECTION.getValue(), cat);
        }

        /**
         * <p>purchase confirmation qos event.</p>
         *
         */
        public static void purchaseConfirmation(Number amount, String sku, boolean isppv, Number price, String currency, String orderId) {

            Map<String, String> cat = new HashMap<String, String>();

            if (!TextUtils.isEmpty(sku)) {
                cat.put(AppEventCategory.EVENT_CAT_SKU.getValue(), sku);
            } else {
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker purchaseSelection(...) function sku is null, please check.");
            }

            if (!TextUtils.isEmpty(currency)) {
                cat.put(AppEventCategory.EVENT_CAT_CURRENCY.getValue(), currency);
            } else {
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker purchaseSelection(...) function currency is null, please check.");
            }

            if (!TextUtils.isEmpty(orderId)) {
                cat.put(AppEventCategory.EVENT_CAT_ORDER_ID.getValue(), orderId);
            } else {
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker purchaseSelection(...) function orderId is null, please check.");
            }

            cat.put(AppEventCategory.EVENT_CAT_PPV.getValue(), String.valueOf(isppv));

            if (price != null) {
                cat.put(AppEventCategory.EVENT_CAT_PRICE.getValue(), String.valueOf(price));
            } else {
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker purchaseSelection(...) function price is null, please check.");
            }

            // The amount becomes the event value; price stays in the category.
            event(AppEventName.PURCHASE_CONFIRMATION.getValue(), cat, amount);
        }

        /**
         * <p>purchaseError qos event.</p>
         *
         * @param  errorMes
         *         error message
         */
        private static void purchaseError(String errorMes) {

            if (!TextUtils.isEmpty(errorMes)) {
                Map<String, String> cat = new HashMap<String, String>();
                cat.put(AppEventCategory.EVENT_CAT_ERROR_MSG.getValue(), errorMes);
                event(AppEventName.PURCHASE_ERROR.getValue(), cat);
            } else {
                event(AppEventName.PURCHASE_ERROR.getValue());
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker purchaseError(...) function errorMes is null, please check.");
            }
        }

        /**
         * <p>Name, Category and Value are the properties of the event that is being tracked at your business logic.
         * The best examples are "Download", "Video", "30 seconds".</p>
         *
         * @param eventName Event Name
         * A defined name for the event, this is a string of alphanumeric characters
         */
        public static void event(String eventName) {
            // Events are dropped with only an info log before configure, or after
            // clearEventMeasurement has run.
            if (sQoSEventTracker == null) {
                NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker event() function sQoSEventTracker is null, so event will not send to qos server, please check.");
                return;
            }

            sQoSEventTracker.event(eventName);
        }

        /**
         * <p>Name, Category and Value are the properties of the event that is being tracked at your business logic.
         * The best examples are "Download", "Video", "30 seconds".</p>
         *
         * @param eventName Event Name
         * A defined name for the event, this is a string of alphanumeric characters
         *
         * @param eventValue Event Value
         * A number that may be provided or set to null
         */
        public static void event(String eventName, Number eventValue) {
            if (sQoSEventTracker == null) {
                NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker event() function sQoSEventTracker is null, so event will not send to qos server, please check.");
                return;
            }

            sQoSEventTracker.event(eventName, eventValue);
        }

        /**
         * <p>Name, Category and Value are the properties of the event that is being tracked at your business logic.
         * The best examples are "Download", "Video", 30 seconds".</p>
         *
         * @param eventName Event Name
         * A defined name for the event, this is a string of alphanumeric characters
         *
         * @param category Category
         * A category is a type of object or user action you want to track
         */
        public static void event(String eventName, Map<String, String> category) {
            if (sQoSEventTracker == null) {
                NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker event() function sQoSEventTracker is null, so event will not send to qos server, please check.");
                return;
            }

            sQoSEventTracker.event(eventName, category);
        }

        /**
         * <p>Name, Category and Value are the properties of the event that is being tracked at your business logic.
         * The best examples are "Download", "Video", 30 seconds".</p>
         *
         * @param eventName Event Name
         * A defined name for the event, this is a string of alphanumeric characters
         *
         * @param category Category
         * A category is a type of object or user action you want to track
         *
         * @param eventValue Event Value
         * A number that may be provided or set to null
         */
        public static void event(String eventName, Map<String, String> category, Number eventValue) {

            if (sQoSEventTracker == null) {
                NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker event() function sQoSEventTracker is null, so event will not send to qos server, please check.");
                return;
            }

            sQoSEventTracker.event(eventName, category, eventValue);
        }

        /**
         * <p>Name, Category and Value are the properties of the event that is being tracked at your business logic.
         * The best examples are "Download", "Video", "30 seconds".</p>
         *
         * @param eventId Event Name
         * A defined name for the event, this is a string of alphanumeric characters
         *
         * @param productId The product id
         */
        public static void eventWithProductId(String eventId, String productId) {
            if (sQoSEventTracker == null) {
                NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker event() function sQoSEventTracker is null, so event will not send to qos server, please check.");
                return;
            }

            sQoSEventTracker.eventWithProductId(eventId, productId);
        }

        /**
         * <p>Name, Category and Value are the properties of the event that is being tracked at your business logic.
         * The best examples are "Download", "Video", "30 seconds".</p>
         *
         * @param eventName Event Name
         * A defined name for the event, this is a string of alphanumeric characters
         *
         * @param eventValue Event Value
         * A number that may be provided or set to null
         *
         * @param productId The product id
         */
        public static void eventWithProductId(String eventName, Number eventValue, String productId) {
            if (sQoSEventTracker == null) {
                NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker event() function sQoSEventTracker is null, so event will not send to qos server, please check.");
                return;
            }

            sQoSEventTracker.eventWithProductId(eventName, eventValue, productId);
        }

        /**
         * <p>Name, Category and Value are the properties of the event that is being tracked at your business logic.
         * The best examples are "Download", "Video", 30 seconds".</p>
         *
         * @param eventName Event Name
         * A defined name for the event, this is a string of alphanumeric characters
         *
         * @param category Category
         * A category is a type of object or user action you want to track
         *
         * @param productId The product id
         */
        public static void eventWithProductId(String eventName, Map<String, String> category, String productId) {
            if (sQoSEventTracker == null) {
                NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker event() function sQoSEventTracker is null, so event will not send to qos server, please check.");
                return;
            }

            sQoSEventTracker.eventWithProductId(eventName, category, productId);
        }

        /**
         * <p>Name, Category and Value are the properties of the event that is being tracked at your business logic.
         * The best examples are "Download", "Video", 30 seconds".</p>
         *
         * @param eventName Event Name
         * A defined name for the event, this is a string of alphanumeric characters
         *
         * @param category Category
         * A category is a type of object or user action you want to track
         *
         * @param eventValue Event Value
         * A number that may be provided or set to null
         *
         * @param productId The product id
         */
        public static void eventWithProductId(String eventName, Map<String, String> category, Number eventValue, String productId) {

            if (sQoSEventTracker == null) {
                NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker event() function sQoSEventTracker is null, so event will not send to qos server, please check.");
                return;
            }

            sQoSEventTracker.eventWithProductId(eventName, category, eventValue, productId);
        }

        /**
         * <p>PS:
         * You must follow the code structure, bounded by the startPage and stopPage you want to track to order to use this function.
         * @param pageName page name, It is one of the quality of service NKEY
         */
        public static void startPage(String pageName) {
            if (sQoSEventTracker == null) {
                NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker event() function sQoSEventTracker is null, so event will not send to qos server, please check.");
                return;
            }

            sQoSEventTracker.startPage(pageName);
        }

        /**
         * <p>PS:
         * You must follow the code structure, bounded by the startPage and stopPage you want to track to order to use this function.
         * @param pageName page name, It is one of the quality of service NKEY.
         * @param productId product id
         */
        public static void startPage(String pageName, String productId) {
            if (sQoSEventTracker == null) {
                NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker startPage() function sQoSEventTracker is null, so event will not send to qos server, please check.");
                return;
            }

            sQoSEventTracker.startPage(pageName, productId);
        }

        /**
         * Must be used after the startPage, QosEvent will record this event and add this value to PayLoad data(CommonHeader and AppRecord).
         * @param pageName page name, It is one of the quality of service NKEY.
         */
        public static void stopPage(String pageName) {
            if (sQoSEventTracker == null) {
                NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker stopPage() function sQoSEventTracker is null, so event will not send to qos server, please check.");
                return;
            }

            sQoSEventTracker.stopPage(pageName);
        }

        /**
         * Must be used after the startPage, QosEvent will record this event and add this value to PayLoad data(CommonHeader and AppRecord).
         * @param pageName page name, It is one of the quality of service NKEY.
         * @param productId product id
         */
        public static void stopPage(String pageName, String productId) {
            if (sQoSEventTracker == null) {
                NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker stopPage() function sQoSEventTracker is null, so event will not send to qos server, please check.");
                return;
            }

            sQoSEventTracker.stopPage(pageName, productId);
        }
    }

    /**
     * <p>Name, Category and Value are the properties of the event that is being tracked at your business logic.
     * The best examples are "Download", "Video", "30 seconds".</p>
     *
     * @param eventName Event Name
     * A defined name for the event, this is a string of alphanumeric characters
     */
    public void event(String eventName) {
        // The cast selects the Map overload; a bare null would match both the Number and the Map
        // two-argument versions and not compile.
        event(eventName, (Map<String, String>)null);
    }

    /**
     * <p>Name, Category and Value are the properties of the event that is being tracked at your business logic.
     * The best examples are "Download", "Video", "30 seconds".</p>
     *
     * @param eventName Event Name
     * A defined name for the event, this is a string of alphanumeric characters
     *
     * @param eventValue Event Value
     * A number that may be provided or set to null
     */
    public void event(String eventName, Number eventValue) {
        event(eventName, (Map<String, String>)null, eventValue);
    }

    /**
     * <p>Name, Category and Value are the properties of the event that is being tracked at your business logic.
     * The best examples are "Download", "Video", 30 seconds".</p>
     *
     * @param eventName Event Name
     * A defined name for the event, this is a string of alphanumeric characters
     *
     * @param category Category
     * A category is a type of object or user action you want to track
     */
    public void event(String eventName, Map<String, String> category) {
        event(eventName, category, null);
    }

    /**
     * <p>Name, Category and Value are the properties of the event that is being tracked at your business logic.
     * The best examples are "Download", "Video", 30 seconds".</p>
     *
     * @param eventName Event Name
     * A defined name for the event, this is a string of alphanumeric characters
     *
     * @param category Category
     * A category is a type of object or user action you want to track
     *
     * @param eventValue Event Value
     * A number that may be provided or set to null
     */
    public void event(String eventName, Map<String, String> category, Number eventValue) {
        // With no config, the product ID is null, and collectingStopData falls back to the config
        // again, which is also null.
        eventWithProductId(eventName, category, eventValue, (sConfig != null)? (sConfig.productID) : (null));

    }

    /**
     * <p>Name, Category and Value are the properties of the event that is being tracked at your business logic.
     * The best examples are "Download", "Video", "30 seconds".</p>
     *
     * @param eventName Event Name
     * A defined name for the event, this is a string of alphanumeric characters
     *
     * @param productId The product id
     */
    public void eventWithProductId(String eventName, String productId) {
        // The cast is required: with a bare null, both the Number and the Map three-argument
        // versions of eventWithProductId match.
        eventWithProductId(eventName, (Map<String, String>)null, productId);
    }

    /**
     * <p>Name, Category and Value are the properties of the event that is being tracked at your business logic.
     * The best examples are "Download", "Video", "30 seconds".</p>
     *
     * @param eventName Event Name
     * A defined name for the event, this is a string of alphanumeric characters
     *
     * @param eventValue Event Value
     * A number that may be provided or set to null
     *
     * @param productId The product id
     */
    public void eventWithProductId(String eventName, Number eventValue, String productId) {
        eventWithProductId(eventName, null, eventValue, productId);
    }

    /**
     * <p>Name, Category and Value are the properties of the event that is being tracked at your business logic.
     * The best examples are "Download", "Video", 30 seconds".</p>
     *
     * @param eventName Event Name
     * A defined name for the event, this is a string of alphanumeric characters
     *
     * @param category Category
     * A category is a type of object or user action you want to track
     *
     * @param productId The product id
     */
    public void eventWithProductId(String eventName, Map<String, String> category, String productId) {
        eventWithProductId(eventName, category, null, productId);
    }

    /**
     * <p>Name, Category and Value are the properties of the event that is being tracked at your business logic.
     * The best examples are "Download", "Video", 30 seconds".</p>
     *
     * @param eventName Event Name
     * A defined name for the event, this is a string of alphanumeric characters
     *
     * @param category Category
     * A category is a type of object or user action you want to track
     *
     * @param eventValue Event Value
     * A number that may be provided or set to null
     *
     * @param productId The product id
     */
    public void eventWithProductId(String eventName, Map<String, String> category, Number eventValue, String productId) {
        // Events with an empty name are dropped before any payload is built.
        if (TextUtils.isEmpty(eventName)) {
            NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker eventWithProductId() function parameter eventId is empty, QosEvent will not record this event!");
            return;
        }

        // Only a config with eventEnabled false stops the event. With no config at all (never
        // configured or cleared), recording goes ahead.
        if ((sConfig != null) && (!sConfig.eventEnabled)) {
            NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker eventWithProductId() function qosEventEnabled is false OR eventServerUrl is NULL OR eventUpdateInterval < 0 , so Qos Event will not send any thing!");
            return;
        }

        AppRecord ar = new AppRecord();
        ar.setEventName(eventName);
        ar.setCategory(category);
        ar.setValue(eventValue);
        // mAppRecord passes the record to collectingEventData, which send calls on this same
        // thread before returning; the lock keeps other threads from replacing it in between.
        synchronized (this) {
            mAppRecord = ar;

            send(CommonKey.MessageType.APP_EVENT, productId);
        }
    }

    private void appForeground() {

        if ((sConfig != null) && (!sConfig.eventEnabled)) {
            NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker appForeground() function qosEventEnabled is false OR eventServerUrl is NULL OR eventUpdateInterval < 0 , so Qos Event will not send any thing!");
            return;
        }

        // Initial delay 0 sends the first heartbeat at once. With a fixed delay, each wait is
        // counted from the end of the previous send. sSecondsInterval is read only when the task
        // is scheduled.
        mScheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Only appBackground sets isStopped, and nothing clears it. After the first
                // background this instance sends no more heartbeats; the next foreground creates a
                // new instance.
                if(!isStopped){
                send(CommonKey.MessageType.APP_HB);
                }
            }
        }, 0, sSecondsInterval, TimeUnit.SECONDS);   //heart beat every sSecondsInterval seconds
    }

    private void appBackground() {

        if ((sConfig != null) && (!sConfig.eventEnabled)) {
            NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker appForeground() function qosEventEnabled is false OR eventServerUrl is NULL OR eventUpdateInterval < 0 , so Qos Event will not send any thing!");
            return;
        }

        // The flag is set before the stop is scheduled, so a heartbeat that fires during the
        // one-second delay below sends nothing.
        isStopped = true;   //stops further HB messages once in background.
        // The stop message is sent one second later on a scheduler thread, not on the calling
        // thread.
        mScheduler.schedule(new Runnable(){
            public void run(){
                send(CommonKey.MessageType.APP_STOP);
            }
        }, 1, TimeUnit.SECONDS);
    }

    //send all event to qos server.
    private void send(CommonKey.MessageType type) {
        send(type, null);
    }

    //send all event to qos server.
    private void send(CommonKey.MessageType type, String productId) {
        if (type == null) {
            NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker send() function sendType is null, please check.");
            return;
        }

        PayLoad pl = null;
        switch (type) {
            case APP_EVENT:
                pl = collectingEventData(productId);
                break;
            case APP_HB:
                pl = collectingHBData(productId);
                break;
            case APP_STOP:
                pl = collectingStopData(productId);
                break;
        }

        // The payload is null only if the switch above matched no case.
        if (pl != null) {
            QoSHttpManager.request(sQosServerUrl, generateNameValuePair(pl));
        } else {
            NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker send() function QosEvent collectingData function is null, so will do nothing! ");
        }
    }

    //collection stop data
    private PayLoad collectingStopData(String productId) {
        PayLoad pl = new PayLoad();
        // Product ID, session ID and message type are written to the header returned by getCopy,
        // not to sCommonHeader itself.
        CommonHeader ch = sCommonHeader.getCopy();

        // An empty productId falls back to the configured product ID. Heartbeat and stop messages
        // always pass null, so they always use the configured one.
        if (!TextUtils.isEmpty(productId)) {
            ch.setProductID(productId);
        } else {
            ch.setProductID((sConfig != null) ? (sConfig.productID) : (null));
        }
        // Until the app has gone to background once, messages keep the session ID placed in the
        // header by initQosTrack. After that they use sSessionId, or a freshly checked ID when it
        // is null.
        if (sNeedCheckSessionId) {
            ch.setSessionID((sSessionId == null) ? (SessionManager.getInstance().checkSessionID()) : (sSessionId));
        }
        ch.setMessageType(CommonKey.MessageType.APP_STOP.getValue());
        pl.setCommonHeader(ch);

        return pl;
    }

    //collection heart beat data
    private PayLoad collectingHBData(String productId) {
        // Heartbeat and event payloads reuse the stop payload and then overwrite the message type.
        // The overwrite must come after this call.
        PayLoad pl = collectingStopData(productId);
        pl.getCommonHeader().setMessageType(CommonKey.MessageType.APP_HB.getValue());
        // This makes generateNameValuePair add the configured eventUpdateInterval. That is the raw
        // config value, while the scheduler uses sSecondsInterval, which stays 30 when the config
        // value is not positive.
        pl.setUpdateInterval(true);

        return pl;
    }

    //collection event data
    private PayLoad collectingEventData(String productId) {
        PayLoad pl = collectingStopData(productId);
        pl.getCommonHeader().setMessageType(CommonKey.MessageType.APP_EVENT.getValue());
        // Only event payloads carry an AppRecord. Heartbeat and stop payloads send header fields
        // only.
        pl.setAppRecord(mAppRecord);

        return pl;
    }

    //generate nameValuePair
    private List<NameValuePair> generateNameValuePair(PayLoad pl) {
        // send never passes null here, because it calls this method only when the payload is
        // non-null.
        if (pl == null) {

            return null;
        }

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();

        if (pl.isUpdateInterval()) {
            nvps.add(new BasicNameValuePair("updateInterval", String.valueOf(sConfig.eventUpdateInterval)));
        }

        //get Common Header data
        CommonHeader ch = pl.getCommonHeader();
        if (ch != null) {

            // Convention is added unconditionally. Every other header field is skipped when it is
            // empty.
            nvps.add(new BasicNameValuePair("convention", ch.getConvention()));
            String temp = ch.getMessageType();
            if (!TextUtils.isEmpty(temp)) {
                nvps.add(new BasicNameValuePair("messageType", temp));
            } else {

                // An empty message type is sent as a heartbeat.
                nvps.add(new BasicNameValuePair("messageType", CommonKey.MessageType.APP_HB.getValue()));
            }
            temp = ch.getSiteID();
            if (!TextUtils.isEmpty(temp)) {

                nvps.add(new BasicNameValuePair("siteID", temp));
            }
            if (!TextUtils.isEmpty(ch.getProductID())) {
                nvps.add(new BasicNameValuePair("productID", ch.getProductID()));
            }
            temp = ch.getAppType();
            if (!TextUtils.isEmpty(temp)) {

                nvps.add(new BasicNameValuePair("appType", temp));
            }
            temp = ch.getNetworkType();
            if (!TextUtils.isEmpty(temp)) {

                nvps.add(new BasicNameValuePair("networkType", temp));
            }
            temp = ch.getAppVersion();
            if (!TextUtils.isEmpty(temp)) {

                nvps.add(new BasicNameValuePair("appVersion", temp));
            }
            temp = ch.getUserID();
            if (!TextUtils.isEmpty(temp)) {

                nvps.add(new BasicNameValuePair("userID", temp));
            }
            temp = ch.getClientID();
            if (!TextUtils.isEmpty(temp)) {

                nvps.add(new BasicNameValuePair("clientID", temp));
            }
            temp = ch.getDeviceType();
            if (!TextUtils.isEmpty(temp)) {

                nvps.add(new BasicNameValuePair("deviceType", temp));
            }
            temp = ch.getOs();
            if (!TextUtils.isEmpty(temp)) {

                nvps.add(new BasicNameValuePair("os", temp));
            }
            temp = ch.getCarrierName();
            if (!TextUtils.isEmpty(temp)) {

                nvps.add(new BasicNameValuePair("carrierName", temp));
            }
            temp = ch.getSessionID();
            if (!TextUtils.isEmpty(temp)) {

                nvps.add(new BasicNameValuePair("sessionID", temp));
            }
        }

        //get event data
        AppRecord ar = pl.getAppRecord();
        if (ar != null) {

            String temp = ar.getEventName();
            if (!TextUtils.isEmpty(temp)) {
                nvps.add(new BasicNameValuePair("eventName", temp));
            }
            if(ar.getValue() != null) {
                // Sent as String.valueOf of the Number, e.g. a Long 3 becomes "3" and a Double
                // 4.99 becomes "4.99".
                nvps.add(new BasicNameValuePair("eventValue", String.valueOf(ar.getValue())));
            }
            Map<String, String> categories = ar.getCategory();
            if (categories != null && categories.size() > 0) {

                Set<String> key = categories.keySet();
                // Category entries become top-level parameters next to the header fields. HashMap
                // iteration order is unspecified, and entries with empty values are dropped.
                for (String k : key) {
                    String temp1 = categories.get(k);
                    if (!TextUtils.isEmpty(temp1)) {
                        nvps.add(new BasicNameValuePair(k, temp1));
                    }
                }
            }
        }

        return nvps;
    }

    /**
     * <p>PS:
     * You must follow the code structure, bounded by the startPage and stopPage you want to track to order to use this function.
     * @param pageName page name, It is one of the quality of service NKEY
     */
    public void startPage(String pageName) {
        startPage(pageName, null);
    }

    /**
     * <p>PS:
     * You must follow the code structure, bounded by the startPage and stopPage you want to track to order to use this function.
     * @param pageName page name, It is one of the quality of service NKEY.
     * @param productId product id
     */
    public void startPage(String pageName, String productId) {
        if (TextUtils.isEmpty(pageName)){
            NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker startPage() function parameter pageName is empty, QosEvent will not record this event!");
            return;
        }

        mCurrentPageName = pageName;
        // Calling startPage again for the same name overwrites the earlier start time.
        mPages.put(pageName, System.currentTimeMillis());
        Map<String, String> cat = new HashMap<String, String>();
        cat.put(AppEventCategory.EVENT_CAT_PAGE.getValue(), pageName);
        if(TextUtils.isEmpty(productId)) {
            event(AppEventName.APP_ENTER_PAGE.getValue(),cat);
        } else {
            eventWithProductId(AppEventName.APP_ENTER_PAGE.getValue(), cat, productId);
        }
    }

    /**
     * Must be used after the startPage, QosEvent will record this event and add this value to PayLoad data(CommonHeader and AppRecord).
     * @param pageName page name, It is one of the quality of service NKEY.
     */
    public void stopPage(String pageName) {
        stopPage(pageName, null);
    }

    /**
     * Must be used after the startPage, QosEvent will record this event and add this value to PayLoad data(CommonHeader and AppRecord).
     * @param pageName page name, It is one of the quality of service NKEY.
     * @param productId product id
     */
    public void stopPage(String pageName, String productId) {
        if (TextUtils.isEmpty(pageName)){
            NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSEventTracker stopPage() function parameter mPageName is empty, QosEvent will not record this event!");
            return;
        }

        mCurrentPageName = pageName;
        // A stopPage with no matching startPage only updates mCurrentPageName and sends nothing.
        if (mPages.containsKey(pageName)){
            long duration = System.currentTimeMillis() - mPages.get(pageName);
            // Stays of 500 ms or less send no page-view event, but the start time is still removed
            // below.
            if (duration > 500){
                // The division is done in floating point before the rounding, so 1999 ms
                // records 2 seconds, 2500 ms records 3, and 800 ms records 1.
                long durationSecond = Math.round(duration/1000.0);
                Map<String, String> cat = new HashMap<String, String>();
                cat.put(AppEventCategory.EVENT_CAT_PAGE.getValue(), pageName);
                if(TextUtils.isEmpty(productId)) {
                    event(AppEventName.APP_PAGE_VIEW.getValue(), cat, durationSecond);
                } else {
                    eventWithProductId(AppEventName.APP_PAGE_VIEW.getValue(), cat, durationSecond, productId);
                }
            }
            // Removed even when no event was sent, so a repeated stopPage for the same page does
            // nothing.
            mPages.remove(pageName);
        }
    }

    public void initCrashReportsToQoS() {
        // The handler starts a new thread that queues the crash event (the HTTP send runs on
        // QoSHttpManager's pool and may not finish), waits for it, and then passes
        // the exception to the handler that was the default before this class installed one.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != sCrashHandler) {
            sPreviousHandler = current;
        }
        final Thread.UncaughtExceptionHandler previous = sPreviousHandler;
        sCrashHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, final Throwable ex) {
                Thread sender = new Thread() {
                    public void run() {
                        StringBuilder sb = new StringBuilder();
                        String exceptionStr = "Unknown Exception";
                        if(ex!=null) {
                            exceptionStr = ex.getLocalizedMessage();
                        }
                        // The error text has the form "[12345]: message", where the bracketed
                        // number is the current time in milliseconds.
                        sb.append("[").append(String.valueOf(System.currentTimeMillis())).append("]: ");
                        // Covers both a null throwable and a throwable whose localized message is
                        // null or empty.
                        sb.append(TextUtils.isEmpty(exceptionStr) ? "Unknown Exception" : exceptionStr);

                        Map<String, String> cat = new HashMap<String, String>();
                        cat.put(AppEventCategory.EVENT_CAT_ERROR_MSG.getValue(), sb.toString());
                        // mCurrentPageName is set by both startPage and stopPage, so this is the
                        // last page touched on this instance. It is "UnKnowPage" if no page was
                        // touched.
                        cat.put(AppEventCategory.EVENT_CAT_PAGE.getValue(), (TextUtils.isEmpty(mCurrentPageName)) ? ("UnKnowPage") : (mCurrentPageName));
                        // The crash is reported through this instance, so a config with
                        // eventEnabled false suppresses it like any other event.
                        event(AppEventName.APP_CRASH.getValue(), cat);
                    }
                };
                sender.start();
                try {
                    sender.join();
                } catch (InterruptedException ignored) {
                }
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(sCrashHandler);
    }
}
