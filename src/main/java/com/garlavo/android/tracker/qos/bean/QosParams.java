/*
 * Keeps the form parameters of the three QoS messages in separate string maps: heartbeat, stop and
 * error. The identity values from QosConfig, the message ID and the view ID go into all three
 * maps. The stream URL, description and type go into the heartbeat and error maps, and every other
 * value goes into the heartbeat map only. NLQosTracker writes the current measurements before each
 * send and then reads one map as a list of name-value pairs. clear() empties the maps, while
 * reset() also restores each map's eventType entry.
 */
package com.garlavo.android.tracker.qos.bean;

import android.content.Context;

import com.garlavo.android.tracker.qos.core.QoSUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Qos measure params
 */
public class QosParams {
    public static final String KEY = QosParams.class.getName();

    /**
     * Heartbeat map; also the only map that get, put, isFullscreen and the delta calculations read
     * or write.
     */
    private final HashMap<String, String> mMaps = new HashMap<String, String>();
    private final HashMap<String, String> mStopMaps = new HashMap<String, String>();
    private final HashMap<String, String> mErrorMaps = new HashMap<String, String>();
    /**
     * Drop-frame total passed to the previous putDropFrameCount call, used to turn running totals
     * into per-message differences.
     */
    private int mLastDropFrameCount = 0;

    public QosParams() {
        // Starts each map with its eventType, so each message names its own type.
        reset();
    }

    public void clear() {
        mMaps.clear();
        mStopMaps.clear();
        mErrorMaps.clear();
        mLastDropFrameCount = 0;
    }

    public void reset() {
        clear();
        mMaps.put("eventType", "HEARTBEAT");
        mStopMaps.put("eventType", "STOP");
        mErrorMaps.put("eventType", "ERROR");
    }

    public QosParams fill(QosConfig configuration) {
        innerPutConfig(mMaps, configuration);
        innerPutConfig(mStopMaps, configuration);
        innerPutConfig(mErrorMaps, configuration);
        return this;
    }

    public boolean isFullscreen() {
        String mode = mMaps.get("windowMode");
        // A missing windowMode gives false.
        return "fullscreen".equalsIgnoreCase(mode);
    }

    public List<NameValuePair> getHeartBeat() {
        // Builds a new list on each call; the order follows HashMap iteration and is not fixed.
        // getStop and getError work the same way on their maps.
        List<NameValuePair> nvs = new ArrayList<NameValuePair>(mMaps.size());

        Set<String> keys = mMaps.keySet();
        for (String key : keys) {
            nvs.add(new BasicNameValuePair(key, mMaps.get(key)));
        }

        return nvs;
    }

    public List<NameValuePair> getStop() {
        List<NameValuePair> nvs = new ArrayList<NameValuePair>(mStopMaps.size());

        Set<String> keys = mStopMaps.keySet();
        for (String key : keys) {
            nvs.add(new BasicNameValuePair(key, mStopMaps.get(key)));
        }

        return nvs;
    }

    public List<NameValuePair> getError() {
        List<NameValuePair> nvs = new ArrayList<NameValuePair>(mErrorMaps.size());

        Set<String> keys = mErrorMaps.keySet();
        for (String key : keys) {
            nvs.add(new BasicNameValuePair(key, mErrorMaps.get(key)));
        }

        return nvs;
    }

    public String get(String key) {
        return mMaps.get(key);
    }

    public void put(String key, String value) {
        if (key == null || key.length() <= 0)
            return;

        // A null or empty value removes the key, so put can also delete an entry.
        if (value == null || value.length() <= 0) {
            mMaps.remove(key);
        } else {
            mMaps.put(key, value);
        }
    }

    /****************************************************************************************
     *
     * custom utils
     *
     ****************************************************************************************/

    public void putMsgID(int msgID) {
        // Negative IDs are ignored, which leaves the previous msgID in place.
        if (msgID < 0)
            return;

        mMaps.put("msgID", String.valueOf(msgID));
        mStopMaps.put("msgID", String.valueOf(msgID));
        mErrorMaps.put("msgID", String.valueOf(msgID));
    }

    public void putViewID(String viewID) {
        if (viewID == null)
            return;

        mMaps.put("viewID", viewID);
        mStopMaps.put("viewID", viewID);
        mErrorMaps.put("viewID", viewID);
    }

    /**
     * Stores the start-up time; values that are not positive are ignored.
     */
    public void putStartupTime(long startupTime) {
        if (startupTime > 0) {
            mMaps.put("startupTime", String.valueOf(startupTime));
        }
    }


    /**
     * Stores the bitrate switch method ("1" manual, "0" auto).
     */
    public void putSwitchMethod(String method) {
        if (method != null)
            mMaps.put("switchMethod", method);
    }

    public QosParams putStreamURL(String streamURL) {
        if (streamURL != null) {
            mMaps.put("streamURL", streamURL);
            mErrorMaps.put("streamURL", streamURL);

            try {
                URL url = new URL(streamURL);
                String host = url.getHost();
                // cdnName is the URL host and goes to the heartbeat map only. If the URL is
                // malformed, streamURL is still stored but cdnName is removed.
                mMaps.put("cdnName", host);
            } catch (MalformedURLException e) {
                mMaps.remove("cdnName");
                e.printStackTrace();
            }
        }
        return this;
    }

    public QosParams putStreamDescription(String streamDes) {
        if (streamDes != null) {
            mMaps.put("streamDescription", streamDes);
            mErrorMaps.put("streamDescription", streamDes);
        }
        return this;
    }

    public QosParams putStreamType(boolean isLiveStream) {
        // Live streams are encoded as "0" and on-demand streams as "1".
        String temp = String.valueOf(isLiveStream ? 0 : 1);
        mMaps.put("streamType", temp);
        mErrorMaps.put("streamType", temp);
        return this;
    }

    public QosParams putStreamLength(long streamLength) {
        mMaps.put("streamLength", String.valueOf(streamLength));
        return this;
    }

    /*******************************************************************************************
     *
     * for heart beat
     *
     *******************************************************************************************/

    public QosParams putPlaytime(long playTime) {
        mMaps.put("playTime", String.valueOf(playTime));
        return this;
    }

    public QosParams putBitrate(int bitrate) {
        mMaps.put("bitrate", String.valueOf(bitrate));
        return this;
    }

    public QosParams putBytesLoaded(long bytesLoaded) {
        String bytesLoadedString = mMaps.get("bytesLoaded");
        // The previous total is read back from the map, so the first call after clear() uses 0 and
        // reports the whole amount as the delta.
        long lastBytesLoaded = (bytesLoadedString != null)
                ? Long.valueOf(bytesLoadedString)
                : 0;

        mMaps.put("bytesLoaded", String.valueOf(bytesLoaded));
        // Math.abs keeps the delta positive when the total drops: 4000 then 6500 gives 2500, and
        // 6500 then 1000 gives 5500.
        mMaps.put("bytesLoadedDelta"
                , String.valueOf(Math.abs(bytesLoaded - lastBytesLoaded)));
        return this;
    }

    public QosParams putDropFrameCount(int dropFrameCount) {
        String dropFrameCountStr = mMaps.get("dropFrameCount");

        // Subtracts the total passed in the previous call; with no prior value the count is stored
        // unchanged.
        int lastDropFrameCount = (dropFrameCountStr == null)
                ? 0 : mLastDropFrameCount;

        // E.g. totals of 10 and then 25 store 10 and then 15; mLastDropFrameCount is updated only
        // after the difference is taken.
        mMaps.put("dropFrameCount", String.valueOf(dropFrameCount - lastDropFrameCount));
        mLastDropFrameCount = dropFrameCount;
        return this;
    }

    /****************************************************************************************
     *
     * custom utils
     *
     ****************************************************************************************/

    public QosParams putUserID(String userID) {
        if (userID != null)
            mMaps.put("userID", userID);
        return this;
    }

    public QosParams putProgID(String progID) {
        if (progID != null)
            mMaps.put("progID", progID);
        return this;
    }

    public QosParams putProgType(String progType) {
        if (progType != null)
            mMaps.put("progType", progType);
        return this;
    }

    public QosParams putGameID(String gameID) {
        if (gameID != null)
            mMaps.put("gameID", gameID);
        return this;
    }

    public QosParams putGameDate(String gameDate) {
        if (gameDate != null)
            mMaps.put("gameDate", gameDate);
        return this;
    }

    public QosParams putHomeTeam(String homeTeam) {
        if (homeTeam != null)
            mMaps.put("homeTeam", homeTeam);
        return this;
    }

    public QosParams putAwayTeam(String awayTeam) {
        if (awayTeam != null)
            mMaps.put("awayTeam", awayTeam);
        return this;
    }

    public QosParams putWindowMode(boolean fullscreen) {
        // The string comes from QoSUtil.formatWindowMode; isFullscreen compares it with
        // "fullscreen", ignoring case.
        mMaps.put("windowMode", QoSUtil.formatWindowMode(fullscreen));
        return this;
    }

    public QosParams putEventType(String eventType) {
        if (eventType != null)
            mMaps.put("eventType", eventType);
        return this;
    }

    public QosParams putNetworkType(Context context) {
        if (context != null) {
            mMaps.put("networkType", QoSUtil.getNetworkType(context));
        }
        return this;
    }

    /****************************************************************************************
     *
     * private utils
     *
     ****************************************************************************************/

    private void innerPutConfig(HashMap<String, String> maps, QosConfig configuration) {
        // A null config leaves the map unchanged.
        if (configuration == null)
            return;

        // HashMap accepts null values, so an unset field such as siteID is stored as a key with a
        // null value rather than skipped.
        maps.put("siteID", configuration.siteID);
        maps.put("clientID", configuration.clientID);
        maps.put("deviceType", configuration.deviceType);
        maps.put("appType", configuration.appType);
        maps.put("updateInterval", configuration.updateInterval);

        maps.put("convention", configuration.convention);
        maps.put("appVersion", configuration.appVersion);
        maps.put("os", configuration.os);
        maps.put("productID", configuration.productID);
    }
}
