/*
 * Builds the single QoS tracker the app uses and routes its events to event and media measurement.
 * createInstance stores in sQOS_TRACKER either the shared QoSTrackerWrapper, when no script file
 * name is given, or an NLQoSTracker driven by a script module loaded from the app's assets; the
 * first call decides which, and later calls return that same object. updateConfigure must run
 * after creation: it pushes the config to the media tracker and, only for the script-backed
 * tracker, resets and reconfigures event measurement. Events raised by the script arrive in
 * onTrack, which pulls known fields out of the event map and calls the matching
 * QoSEventTracker.NLQoSEventTracker method.
 */
package com.garlavo.android.nltracking.qos;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.garlavo.android.nltracking.NLTracking.ITracker;
import com.garlavo.android.nltracking.bean.TrackMedia;
import com.garlavo.android.nltracking.js.JSEngine;
import com.garlavo.android.nltracking.js.JSModule;
import com.garlavo.android.nltracking.js.JSObject;
import com.garlavo.android.nltracking.js.JSTracker;
import com.garlavo.android.nltracking.js.NLTrackLogger;
import com.garlavo.android.nltracking.qos.bean.QoSConfig;
import com.garlavo.android.nltracking.qos.event.QoSEventConfig;
import com.garlavo.android.nltracking.qos.paramscomp.AppEvents;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaRequest;

import java.util.HashMap;
import java.util.Map;

public class NLQoSTracker extends JSTracker implements ITracker {

    /**
     * Keys read from the event map in onTrack; matching ignores case, so "PageName" and "pagename"
     * both fill the page name.
     */
    public interface QoSEventParameters {
        String PAGE_NAME = "pageName";
        String PRODUCT_ID = "productId";
        String USER_ID = "userId";
        String ERROR_MES = "errorMes";
        String EVENT_NAME = "eventName";         //Error 事件名称: REGISTER_ERROR、LOGIN_ERROR、FEED_ERROR、PURCHASE_ERROR
        String SKU = "sku";             //Purchase Selection / Purchase Confirmation
        String IS_PPV = "isppv";        //Purchase Selection / Purchase Confirmation
        String PRICE = "price";         //Purchase Selection / Purchase Confirmation
        String CURRENCY = "currency";   //Purchase Selection / Purchase Confirmation
        String AMOUNT = "amount";       //Purchase Confirmation 该 order 的金额
        String ORDERID = "orderId";     //Purchase Confirmation 该 order 的 ID
    }


    /**
     * Shared instance returned by every createInstance overload and by getInstance; null until a
     * createInstance call runs, and once set it is never replaced or cleared in this class.
     */
    private static ITracker sQOS_TRACKER;


    /**
     * Also makes sure the QoSTrackerWrapper singleton exists, since updateConfigure and the media
     * callbacks reach it through QoSTrackerWrapper.getMediaTracker(), which returns null before
     * newTracker has run.
     */
    private NLQoSTracker(JSModule jsModule) {
        super(jsModule);
        QoSTrackerWrapper.newTracker();
    }

    /**
     * Copies the server URL, update interval, site ID, product ID and enabled flag into an event
     * config; config must not be null, because its fields are read directly.
     */
    private static QoSEventConfig createQoSEventConfig(Context context, QoSConfig config){
        QoSEventConfig.Builder qosEventConfig_builder = new QoSEventConfig.Builder(context);
        qosEventConfig_builder.setEventServerUrl(config.serverUrl)
                .setEventUpdateInterval(config.updateInterval)
                .setSiteID(config.siteID)
                .setProductID(config.productID)
                .setEventEnabled(config.eventEnabled);
        return qosEventConfig_builder.build();
    }

    public static ITracker createInstance(Context context){
        return createInstance(context, null);
    }

    public static ITracker createInstance(QoSConfig config, Context context){
        return createInstance(config, context ,null);
    }

    /**
     * Creates or reuses the instance first and only then applies config, because updateConfigure
     * just logs an error while sQOS_TRACKER is still null.
     */
    public static ITracker createInstance(QoSConfig config, Context context, String remote_JS_File){
        ITracker instance =  createInstance(context, remote_JS_File);
        updateConfigure(context, config);
        return instance;
    }

    /**
     * With useRemote_JS_File true this defers to the public three-argument form; otherwise it uses
     * the wrapper and configures both media and event measurement without checking which kind of
     * tracker sQOS_TRACKER holds.
     */
    private static ITracker createInstance(QoSConfig config, Context context, boolean useRemote_JS_File,String remote_JS_File){
        if(useRemote_JS_File) {
            return createInstance(config, context ,remote_JS_File);
        } else {
            if(sQOS_TRACKER == null){
                sQOS_TRACKER = QoSTrackerWrapper.newTracker();
            }
            updateConfigure(context, config, false);
            return sQOS_TRACKER;
        }
    }

    /**
     * A null or empty file name selects the plain wrapper, which records media QoS without a
     * script; otherwise the named asset is loaded into the script engine as module
     * "qos_custom_tracker" and wrapped in an NLQoSTracker.
     */
    public static ITracker createInstance(Context context, String remote_JS_File) {
        if (TextUtils.isEmpty(remote_JS_File)) {
            NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG,"NLQoSTracker will only use QoS Media Tracker!");
            if (sQOS_TRACKER == null) {
                sQOS_TRACKER = QoSTrackerWrapper.newTracker();
            }
        } else {
            JSEngine jsEngine = JSEngine.enter();
            AssetManager assetManager = context.getApplicationContext().getAssets();

            // The script is required on every call that passes a file name, even when an instance
            // already exists, but only the module from the first such call becomes the tracker.
            jsEngine.require("qos_custom_tracker", assetManager, remote_JS_File);

            final JSModule jsModule = jsEngine.getModule("qos_custom_tracker");
            if (sQOS_TRACKER == null) {
                sQOS_TRACKER = new NLQoSTracker(jsModule);
            }
            NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "JS file init from LOCAL");
        }
        return sQOS_TRACKER;
    }

    /**
     * Returns null, with an error log, until some createInstance call has run.
     */
    public static ITracker getInstance(){
        if (sQOS_TRACKER == null) {
            NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSTracker getInstance is null, please call createInstance(...) first!");
            return null;
        } else
            return sQOS_TRACKER;
    }

    private static void updateConfigure(Context context, QoSConfig config , boolean useRemote_JS_File) {
        if(useRemote_JS_File) {
            updateConfigure(context, config);
        } else {
            QoSTrackerWrapper.getMediaTracker().configureMeasurement(config);
            QoSEventTracker.NLQoSEventTracker.clearEventMeasurement();
            QoSEventTracker.NLQoSEventTracker.configureEventMeasurement(createQoSEventConfig(context, config), context);
        }
    }

    /**
     * Needs a prior createInstance. Media measurement is reconfigured for either tracker kind; a
     * null config there resets the wrapper's timer, listener and interval rather than replacing
     * its config.
     */
    public static void updateConfigure(Context context, QoSConfig config) {
        if (sQOS_TRACKER == null) {
            NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSTracker instance is null, please call NLQoSTracker.createInstance(...) first!");
        } else {
            QoSTrackerWrapper.getMediaTracker().configureMeasurement(config);
            // event measurement is only configured for the JS-backed tracker
            if(sQOS_TRACKER instanceof NLQoSTracker) {
                QoSEventTracker.NLQoSEventTracker.clearEventMeasurement();
                QoSEventTracker.NLQoSEventTracker.configureEventMeasurement(createQoSEventConfig(context, config), context);
            }
        }
    }

    /**
     * Called for each event raised by the script. Entries with a null or empty key or a null value
     * are skipped; the rest go into par under their own key and, when the key names a known
     * parameter, into the matching local. If two keys differ only in case, the later one in
     * iteration order wins.
     */
    @Override
    protected void onTrack(EventType eventType, JSObject fullMap) {
        super.onTrack(eventType, fullMap);
        HashMap<String, Object> par = new HashMap<>();
        // Unset fields stay empty strings, which the checks below treat as absent.
        String pageName = "";
        String productId = "";
        String errorMes = "";
        String userId = "";
        String sku = "";
        String isppv = "";
        String price = "";
        String currency = "";
        String amount = "";
        String orderId = "";
        String eventName = "";

        for (Map.Entry<Object, Object> entry : fullMap.entrySet()) {
            String key = "";
            String val = null;

            Object temp = entry.getKey();
            if(temp != null)
                key = temp.toString();

            temp = entry.getValue();
            if(temp != null)
                val = temp.toString();

            if (!TextUtils.isEmpty(key) && val != null) {
                if (QoSEventParameters.PAGE_NAME.equalsIgnoreCase(key)) {
                    pageName = val;
                } else if (QoSEventParameters.PRODUCT_ID.equalsIgnoreCase(key)) {
                    productId = val;
                } else if (QoSEventParameters.ERROR_MES.equalsIgnoreCase(key)) {
                    errorMes = val;
                } else if (QoSEventParameters.USER_ID.equalsIgnoreCase(key)) {
                    userId = val;
                } else if (QoSEventParameters.SKU.equalsIgnoreCase(key)) {
                    sku = val;
                } else if (QoSEventParameters.IS_PPV.equalsIgnoreCase(key)) {
                    isppv = val;
                } else if (QoSEventParameters.PRICE.equalsIgnoreCase(key)) {
                    price = val;
                } else if (QoSEventParameters.CURRENCY.equalsIgnoreCase(key)) {
                    currency = val;
                } else if (QoSEventParameters.AMOUNT.equalsIgnoreCase(key)) {
                    amount = val;
                } else if (QoSEventParameters.ORDERID.equalsIgnoreCase(key)) {
                    orderId = val;
                } else if (QoSEventParameters.EVENT_NAME.equalsIgnoreCase(key)) {
                    eventName = val;
                }
                par.put(key, val);
            }
        }

        // A map with no usable entries sends nothing, whatever the event type.
        if(par.isEmpty()) {
            NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "Parameters is Empty!");
        } else {
            // A product ID is only sent together with a page name; with no page name nothing is
            // sent and the early return also skips the info log.
            if (eventType instanceof EventType.PageStart) {
                if (!TextUtils.isEmpty(pageName) && !TextUtils.isEmpty(productId)) {
                    QoSEventTracker.NLQoSEventTracker.startPage(pageName, productId);
                } else if (!TextUtils.isEmpty(pageName)) {
                    QoSEventTracker.NLQoSEventTracker.startPage(pageName);
                } else {
                    NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "QoS PageStart:pageName is null");
                    return;
                }
                NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "QoS PageStart: " + par.toString());
            } else if (eventType instanceof EventType.PageStop) {
                if (!TextUtils.isEmpty(pageName) && !TextUtils.isEmpty(productId)) {
                    QoSEventTracker.NLQoSEventTracker.stopPage(pageName, productId);
                } else if (!TextUtils.isEmpty(pageName)) {
                    QoSEventTracker.NLQoSEventTracker.stopPage(pageName);
                } else {
                    NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "QoS PageStop:pageName is null");
                    return;
                }
                NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "QoS PageStop: " + par.toString());
            } else if (eventType instanceof EventType.Success) {
                // A success that carries a user ID is recorded as a login, and one without as a
                // registration.
                if (TextUtils.isEmpty(userId)) {
                    QoSEventTracker.NLQoSEventTracker.registerSuccess();
                } else {
                    QoSEventTracker.NLQoSEventTracker.loginSuccess(userId);
                }
                NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "QoS SuccessEvent: " + par.toString());
            } else if (eventType instanceof EventType.Error) {
                // Only these four names, compared case-sensitively, send an error event; any other
                // name, including an empty one, is still logged below but nothing is sent.
                if ("REGISTER_ERROR".equals(eventName)) {
                    QoSEventTracker.NLQoSEventTracker.errorEvent(AppEvents.AppEventName.REGISTER_ERROR, errorMes);
                } else if ("LOGIN_ERROR".equals(eventName)) {
                    QoSEventTracker.NLQoSEventTracker.errorEvent(AppEvents.AppEventName.LOGIN_ERROR, errorMes);
                } else if ("FEED_ERROR".equals(eventName)) {
                    QoSEventTracker.NLQoSEventTracker.errorEvent(AppEvents.AppEventName.FEED_ERROR, errorMes);
                } else if ("PURCHASE_ERROR".equals(eventName)) {
                    QoSEventTracker.NLQoSEventTracker.errorEvent(AppEvents.AppEventName.PURCHASE_ERROR, errorMes);
                }
                NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "QoS ErrorEvent: " + par.toString());
            } else if (eventType instanceof EventType.PurchaseSelection) {
                // Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "1"
                // becomes false. An absent price is sent as 0, while a price that is not a number
                // makes Double.valueOf throw NumberFormatException out of onTrack.
                boolean isppvConvert = false;
                if (!TextUtils.isEmpty(isppv)) {
                    isppvConvert = Boolean.valueOf(isppv);
                }
                Number priceConvert = 0;
                if (!TextUtils.isEmpty(price)) {
                    priceConvert = Double.valueOf(price);
                }
                QoSEventTracker.NLQoSEventTracker.purchaseSelection(sku, isppvConvert, priceConvert, currency);
                NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "QoS PurchaseSelectionEvent: " + par.toString());
            } else if (eventType instanceof EventType.PurchaseConfirmation) {
                // Same conversions as the selection branch, plus amount: for example "9.99"
                // becomes 9.99 and an empty amount 0. sku, currency and orderId pass through as
                // strings, empty when absent.
                Number amountConvert = 0;
                if (!TextUtils.isEmpty(amount)) {
                    amountConvert = Double.valueOf(amount);
                }
                boolean isppvConvert = false;
                if (!TextUtils.isEmpty(isppv)) {
                    isppvConvert = Boolean.valueOf(isppv);
                }
                Number priceConvert = 0;
                if (!TextUtils.isEmpty(price)) {
                    priceConvert = Double.valueOf(price);
                }
                QoSEventTracker.NLQoSEventTracker.purchaseConfirmation(amountConvert, sku, isppvConvert, priceConvert, currency, orderId);
                NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "QoS PurchaseConfirmationEvent: " + par.toString());
            }
        }
    }


    /**
     * Fills the request through TrackMediaAssistant only once an instance has been created.
     */
    @Override
    public void initMediaRequest(MediaRequest request, TrackMedia media) {
        if (sQOS_TRACKER == null) {
            NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "NLQoSTracker initMediaRequest(...) method sQOS_TRACKER is null,  please call createInstance(...) first!");
        } else {
            TrackMediaAssistant.initMediaRequest(request, media);
        }
    }

    /**
     * Both the event and the media side are notified, whereas QoSTrackerWrapper's own overrides of
     * these calls do nothing.
     */
    @Override
    public void notifyApplicationForeground(Context context) {
        QoSEventTracker.NLQoSEventTracker.notifyApplicationForeground(context);
        QoSMediaTracker.NLQoSMediaTracker.notifyApplicationForeground(context);
    }

    @Override
    public void notifyApplicationBackground() {
        QoSEventTracker.NLQoSEventTracker.notifyApplicationBackground();
        QoSMediaTracker.NLQoSMediaTracker.notifyApplicationBackground();
    }

    /**
     * Same analytics object that QoSTrackerWrapper returns, so either tracker kind feeds player
     * events into one implementation.
     */
    @Override
    public MediaAnalytics getMediaAnalytics() {
        return QoSMediaTracker.QOS_MEDIA_ANALYTICS;
    }
}
