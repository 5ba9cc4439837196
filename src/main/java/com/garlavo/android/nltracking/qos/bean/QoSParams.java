/*
 * Collects video quality-of-service report fields into three string maps, one each for heartbeat,
 * stop and error messages, and turns them into lists of name-value pairs. reset() seeds each map
 * with its eventType and messageType, fill() copies shared QoSConfig values into all three, and
 * each put method writes its field into whichever maps carry it. getHeartBeat() and getStop() also
 * append per-CDN names and byte counts from lists that putCDNBytesLoaded() keeps. The nested
 * builders check that their required setters were called, then create an instance and add channel,
 * program or game fields.
 */
package com.garlavo.android.nltracking.qos.bean;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.nltracking.js.NLTrackLogger;
import com.garlavo.android.nltracking.qos.QoSTrackerWrapper;
import com.garlavo.android.nltracking.qos.core.QoSUtil;
import com.garlavo.android.nltracking.qos.paramscomp.CommonKey;
import com.garlavo.android.nltracking.qos.paramscomp.VideoKey;
import com.garlavo.media.control.MultiCDNBytes;
import com.garlavo.media.control.util.MediaUtil;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances carry state between calls: the previous byte counts and drop-frame total are the base
 * for the next deltas, so successive reports must reach the same instance for those deltas to
 * hold.
 */
public class QoSParams implements Serializable {
    private static final long serialVersionUID = 8457699197937575902L;
    public static final String KEY = QoSParams.class.getName();
    /**
     * Heartbeat fields; get() and put() read and write only this map.
     */
    private final HashMap<String, String> mMaps = new HashMap<>();
    /**
     * Stop and error fields. A field reaches a message only if its put method writes that map; for
     * example, putBitrate skips the error map and putErrorMsg writes only there.
     */
    private final HashMap<String, String> mStopMaps = new HashMap<>();
    private final HashMap<String, String> mErrorMaps = new HashMap<>();
    /**
     * Lists rebuilt together by putCDNBytesLoaded, where index i refers to the same entry of the
     * parsed CDN array; the delta list can be longer than the other two when fewer CDNs are
     * reported than last time.
     */
    private final List<String> mCdnName = new ArrayList<>();
    private final List<String> mBytesLoaded = new ArrayList<>();
    private final List<String> mBytesLoadedDelta = new ArrayList<>();
    /**
     * Host of the last well-formed stream URL, used as cdnName when there are no per-CDN names.
     */
    private String mCdnHostName;
    /**
     * Raw drop-frame total passed to the previous putDropFrameCount call.
     */
    private int mLastDropFrameCount = 0;
    /**
     * Boxed so that null means not set; refreshParams skips a null window mode or stream type.
     */
    private Boolean mIsFullScreen;
    private String mStreamURL;
    private Boolean mIsLiveStream;

    public QoSParams() {
        reset();
    }

    /**
     * Copies the three base values from the builder and writes them into the maps; user, product
     * and ppt values are applied only by the subclass builder() methods.
     */
    protected QoSParams(Builder builder) {
        reset();
        mIsFullScreen = builder.mIsFullScreen;
        mStreamURL = builder.mStreamURL;
        mIsLiveStream = builder.mIsLiveStream;
        refreshParams();
    }

    private void refreshParams() {
        if (mIsFullScreen != null)
            putWindowMode(mIsFullScreen);
        // putStreamURL ignores null, so a null URL leaves streamURL out of all maps.
        putStreamURL(mStreamURL);
        if (mIsLiveStream != null)
            putStreamType(mIsLiveStream);
    }

    /**
     * Writes progID and a streamDescription of 'progId : name' (for example '42 : News'), or
     * whichever part is non-empty alone, then the user, product and ppt fields; empty values are
     * skipped rather than stored.
     */
    private static QoSParams buildProgramAndChannel(QoSParams qosParams, String progId, String name, String userId, String productId, JSONObject ppt) {
        if (!TextUtils.isEmpty(progId)) {
            qosParams.putProgID(progId);
            if (!TextUtils.isEmpty(name))
                qosParams.putStreamDescription(progId + " : " + name);
            else
                qosParams.putStreamDescription(progId);
        } else if (!TextUtils.isEmpty(name)) {
            qosParams.putStreamDescription(name);
        }

        if (!TextUtils.isEmpty(userId))
            qosParams.putUserID(userId);

        if (!TextUtils.isEmpty(productId)) {
            qosParams.putProductId(productId);
        }
        return pptBuild(qosParams, ppt);
    }

    /**
     * Stores the whole JSON text as ppt in the heartbeat map, then copies the recognised keys,
     * matched ignoring case, into the pp fields of all three maps; other keys are ignored.
     */
    private static QoSParams pptBuild(QoSParams qosParams, JSONObject ppt) {
        if (ppt != null) {
            qosParams.putPPT(ppt.toString());
            Iterator it = ppt.keys();
            // A JSONException ends the loop, so keys handled before it stay applied and the
            // remaining keys are skipped.
            try {
                while (it.hasNext()) {
                    String key = it.next().toString();
                    String value = ppt.getString(key);
                    if ("type".equalsIgnoreCase(key)) {
                        qosParams.putPPType(value);
                    } else if ("id".equalsIgnoreCase(key)) {
                        qosParams.putPPId(value);
                    } else if ("extid".equalsIgnoreCase(key)) {
                        qosParams.putPPExtid(value);
                    } else if ("gt".equalsIgnoreCase(key)) {
                        qosParams.putPPGt(value);
                    } else if ("gs".equalsIgnoreCase(key)) {
                        qosParams.putPPGs(value);
                    } else if ("trailer".equalsIgnoreCase(key)) {
                        qosParams.putPPTrailer(value);
                    } else if ("cam".equalsIgnoreCase(key)) {
                        qosParams.putPPCam(value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return qosParams;
    }

    /**
     * Empties the maps and the drop-frame base, but leaves the CDN lists and the stored host, so
     * byte deltas carry on across a clear.
     */
    public void clear() {
        mMaps.clear();
        mStopMaps.clear();
        mErrorMaps.clear();
        mLastDropFrameCount = 0;
    }

    /**
     * After clear(), restores the fixed eventType and messageType of each map; every other field,
     * including those from fill(), must be written again.
     */
    public void reset() {
        clear();
        mMaps.put("eventType", "HEARTBEAT");
        mStopMaps.put("eventType", "STOP");
        mErrorMaps.put("eventType", "ERROR");
        mMaps.put("messageType", CommonKey.MessageType.VIDEO_HB.getValue());
        mStopMaps.put("messageType", CommonKey.MessageType.VIDEO_STOP.getValue());
        mErrorMaps.put("messageType", CommonKey.MessageType.VIDEO_ERROR.getValue());
    }

    /**
     * Writes the config into all three maps and overwrites same-named fields such as sessionID; a
     * productID that is already set is kept.
     */
    public QoSParams fill(QoSConfig c) {
        innerPutConfig(mMaps, c);
        innerPutConfig(mStopMaps, c);
        innerPutConfig(mErrorMaps, c);
        return this;
    }

    /**
     * Compares case-insensitively with the fullscreen window-mode value, so it returns false when
     * no window mode has been written.
     */
    public boolean isFullscreen() {
        String mode = mMaps.get("windowMode");
        return VideoKey.WindowMode.FULLSCREEN.getValue().equalsIgnoreCase(mode);
    }

    /**
     * Builds pairs from the heartbeat map, then appends the CDN and byte pairs; because the source
     * is a HashMap, the pairs come in no fixed order.
     */
    public List<NameValuePair> getHeartBeat() {
        List<NameValuePair> list = new ArrayList<NameValuePair>(mMaps.size());
        Set<String> key = mMaps.keySet();
        for (String k : key) {
            list.add(new BasicNameValuePair(k, mMaps.get(k)));
        }
        return refreshCdnAndBytesLoaded(list);
    }

    /**
     * Adds cdnName, bytesLoaded and bytesLoadedDelta pairs, one per list entry. With no byte data
     * yet, a single '0' is sent for each byte key. With no per-CDN names the stream host is used,
     * and if that is empty too, no cdnName pair is added.
     */
    private List<NameValuePair> refreshCdnAndBytesLoaded(List<NameValuePair> list) {
        if (list == null) {
            list = null;
        } else {
            if (mCdnName.size() == 0 && !TextUtils.isEmpty(mCdnHostName)) {
                list.add(new BasicNameValuePair("cdnName", mCdnHostName));
            } else {
                for (String val : mCdnName) {
                    list.add(new BasicNameValuePair("cdnName", val));
                }
            }

            if (mBytesLoaded.size() == 0) {
                list.add(new BasicNameValuePair("bytesLoaded", "0"));
            } else {
                for (String val : mBytesLoaded) {
                    list.add(new BasicNameValuePair("bytesLoaded", val));
                }
            }

            if (mBytesLoadedDelta.size() == 0) {
                list.add(new BasicNameValuePair("bytesLoadedDelta", "0"));
            } else {
                for (String val : mBytesLoadedDelta) {
                    list.add(new BasicNameValuePair("bytesLoadedDelta", val));
                }
            }

        }
        return list;
    }

    /**
     * Stop pairs get the same CDN and byte pairs as heartbeats, so both reflect the last
     * putCDNBytesLoaded call.
     */
    public List<NameValuePair> getStop() {
        List<NameValuePair> list = new ArrayList<NameValuePair>(mStopMaps.size());
        Set<String> key = mStopMaps.keySet();
        for (String k : key)
            list.add(new BasicNameValuePair(k, mStopMaps.get(k)));
        return refreshCdnAndBytesLoaded(list);
    }

    /**
     * Unlike the heartbeat and stop lists, the error list carries no CDN or byte-count pairs.
     */
    public List<NameValuePair> getError() {
        List<NameValuePair> list = new ArrayList<NameValuePair>(mErrorMaps.size());
        Set<String> key = mErrorMaps.keySet();
        for (String k : key)
            list.add(new BasicNameValuePair(k, mErrorMaps.get(k)));
        return list;
    }

    public String get(String key) {
        return mMaps.get(key);
    }

    /**
     * A null or empty value removes the key, and a null or empty key is ignored.
     */
    public void put(String key, String value) {
        if (key != null && key.length() > 0) {
            if (value != null && value.length() > 0)
                mMaps.put(key, value);
            else
                mMaps.remove(key);
        }
    }

    /**
     * Negative IDs are ignored, so any earlier value is kept.
     */
    public void putMsgID(int msgID) {
        if (msgID >= 0) {
            mMaps.put("msgID", String.valueOf(msgID));
            mStopMaps.put("msgID", String.valueOf(msgID));
            mErrorMaps.put("msgID", String.valueOf(msgID));
        }
    }

    /**
     * fill() also writes sessionID from the config, so whichever of the two runs last wins; an
     * empty ID is ignored here.
     */
    public void putSessionId(String sessionId) {
        if (!TextUtils.isEmpty(sessionId)) {
            mMaps.put("sessionID", String.valueOf(sessionId));
            mStopMaps.put("sessionID", String.valueOf(sessionId));
            mErrorMaps.put("sessionID", String.valueOf(sessionId));
        }
    }

    public void putViewID(String viewID) {
        if (!TextUtils.isEmpty(viewID)) {
            mMaps.put("viewID", viewID);
            mStopMaps.put("viewID", viewID);
            mErrorMaps.put("viewID", viewID);
        }
    }

    /**
     * Zero or negative times are ignored, and the error map never receives startupTime.
     */
    public void putStartupTime(long startupTime) {
        if (startupTime > 0) {
            mMaps.put("startupTime", String.valueOf(startupTime));
            mStopMaps.put("startupTime", String.valueOf(startupTime));
        }
    }

    /**
     * Unlike most setters here, an empty string is stored; only null is ignored.
     */
    public void putSwitchMethod(String switchMethod) {
        if (switchMethod != null) {
            mMaps.put("switchMethod", switchMethod);
            mStopMaps.put("switchMethod", switchMethod);
        }
    }

    public QoSParams putStreamURL(String streamURL) {
        if (streamURL != null) {
            mMaps.put("streamURL", streamURL);
            mStopMaps.put("streamURL", streamURL);
            mErrorMaps.put("streamURL", streamURL);
            try {
                // The host is kept for the cdnName fallback. A malformed URL is still stored as
                // streamURL, and the previous host is removed.
                mCdnHostName = new URL(streamURL).getHost();
            } catch (MalformedURLException e) {
                mCdnHostName = null;
                e.printStackTrace();
            }
        }
        return this;
    }

    public QoSParams putStreamDescription(String des) {
        if (!TextUtils.isEmpty(des)) {
            mMaps.put("streamDescription", des);
            mStopMaps.put("streamDescription", des);
            mErrorMaps.put("streamDescription", des);
        }
        return this;
    }

    public QoSParams putStreamType(boolean isLiveStream) {
        // live streams report 0, on-demand streams 1
        String streamType = String.valueOf(isLiveStream ? 0 : 1);
        mMaps.put("streamType", streamType);
        mStopMaps.put("streamType", streamType);
        mErrorMaps.put("streamType", streamType);
        return this;
    }

    public QoSParams putStreamLength(long duration) {
        mMaps.put("streamLength", String.valueOf(duration));
        mStopMaps.put("streamLength", String.valueOf(duration));
        return this;
    }

    /**
     * playTime goes into all three maps, while streamLength and bitrate go only to the heartbeat
     * and stop maps.
     */
    public QoSParams putPlaytime(long playTime) {
        mMaps.put("playTime", String.valueOf(playTime));
        mStopMaps.put("playTime", String.valueOf(playTime));
        mErrorMaps.put("playTime", String.valueOf(playTime));
        return this;
    }

    /**
     * No range check, so zero or negative values are stored as given.
     */
    public QoSParams putBitrate(int bitrate) {
        mMaps.put("bitrate", String.valueOf(bitrate));
        mStopMaps.put("bitrate", String.valueOf(bitrate));
        return this;
    }

    /**
     * Parses the multi-CDN string, replaces the per-CDN lists and computes each delta as the
     * absolute difference from the previous count at the same index. Example: previous [100, 50]
     * and new [160, 20] give deltas [60, 30]. A new index with no previous entry uses its full
     * count. When fewer CDNs arrive than before, the extra previous counts are copied as deltas,
     * so [100, 50] followed by [160] gives [60, 50]. A string that parses to no entries leaves all
     * lists unchanged.
     */
    public void putCDNBytesLoaded(String cdnByte) {
        if (!TextUtils.isEmpty(cdnByte)) {
            MultiCDNBytes[] cdnBytes = MediaUtil.parseMultiCDNBytes(cdnByte);
            if (cdnBytes == null || cdnBytes.length == 0)
                return;
            mBytesLoadedDelta.clear();
            String preLoaded = null;
            // First report with counts: there is no base yet, so each delta is the full count.
            if (mBytesLoaded.size() == 0) {
                for (MultiCDNBytes cdn : cdnBytes) {
                    mBytesLoadedDelta.add(String.valueOf(cdn.bytesLoaded));
                }
            } else {
                int currentSize = cdnBytes.length;
                int preSize = mBytesLoaded.size();
                if (currentSize >= preSize) {
                    for (int i = 0; i < currentSize; i++) {
                        if (preSize > i) {
                            preLoaded = mBytesLoaded.get(i);
                            // An empty stored count is taken as 0.
                            long preLoadedNum = TextUtils.isEmpty(preLoaded) ? 0 : Long.valueOf(preLoaded);
                            long curLoadedNum = cdnBytes[i].bytesLoaded;
                            mBytesLoadedDelta.add(String.valueOf(Math.abs(curLoadedNum - preLoadedNum)));
                        } else {
                            mBytesLoadedDelta.add(String.valueOf(cdnBytes[i].bytesLoaded));
                        }
                    }
                } else {
                    for (int i = 0; i < preSize; i++) {
                        if (currentSize > i) {
                            preLoaded = mBytesLoaded.get(i);
                            long preLoadedNum = TextUtils.isEmpty(preLoaded) ? 0 : Long.valueOf(preLoaded);
                            long curLoadedNum = cdnBytes[i].bytesLoaded;
                            mBytesLoadedDelta.add(String.valueOf(Math.abs(curLoadedNum - preLoadedNum)));
                        } else {
                            mBytesLoadedDelta.add(mBytesLoaded.get(i));
                        }
                    }
                }
            }

            // The current counts and names become the base for the next call's deltas.
            mBytesLoaded.clear();
            mCdnName.clear();
            for (MultiCDNBytes cdn : cdnBytes) {
                mBytesLoaded.add(String.valueOf(cdn.bytesLoaded));
                mCdnName.add(cdn.cdnName);
            }
        }
    }

    public QoSParams putDropFrameCount(int dropFrameCount) {
        // This subtracts the total passed in the previous call. For example, calls with 10, 25
        // and 30 store 10, 15 and 5. reset() and clear() remove the stored value, so the next call
        // stores the raw count.
        int dropFrame = mMaps.get("dropFrameCount") == null ? 0 : mLastDropFrameCount;
        mMaps.put("dropFrameCount", String.valueOf(dropFrameCount - dropFrame));
        mStopMaps.put("dropFrameCount", String.valueOf(dropFrameCount - dropFrame));
        mLastDropFrameCount = dropFrameCount;
        return this;
    }

    /**
     * A value made only of two-character segments joined by '-', such as 'ab-cd-ef', is stored as
     * given. Any other value, such as 'abc' with no dash or 'abc-de' with a longer segment, is
     * first passed through QoSUtil.encryptUserID. An empty string is not rejected here.
     */
    public QoSParams putUserID(String userID) {
        if (userID != null) {
            //强制encode upload
            boolean encrypted = false;
            if (userID.contains("-")) {
                String[] chars = userID.split("-");
                // split drops trailing empty strings, so '-' alone yields no segments and is
                // encoded, while 'ab-' yields ['ab'] and is kept as given.
                if (chars.length > 0) {
                    encrypted = true;
                    for (String ch : chars) {
                        if (ch.length() != 2) {
                            encrypted = false;
                            break;
                        }
                    }
                }
            }
            if (!encrypted) {
                userID = QoSUtil.encryptUserID(userID);
            }
            mMaps.put("userID", userID);
            mStopMaps.put("userID", userID);
            mErrorMaps.put("userID", userID);
        }
        return this;
    }

    public QoSParams putProgID(String progID) {
        if (!TextUtils.isEmpty(progID)) {
            mMaps.put("progID", progID);
            mStopMaps.put("progID", progID);
            mErrorMaps.put("progID", progID);
        }
        return this;
    }

    /**
     * Heartbeat map only.
     */
    public QoSParams putProgType(String progType) {
        if (!TextUtils.isEmpty(progType)) {
            mMaps.put("progType", progType);
        }
        return this;
    }

    public QoSParams putGameID(String gameID) {
        if (!TextUtils.isEmpty(gameID)) {
            mMaps.put("gameID", gameID);
            mStopMaps.put("gameID", gameID);
            mErrorMaps.put("gameID", gameID);
        }
        return this;
    }

    public QoSParams putGameDate(String gameDate) {
        if (!TextUtils.isEmpty(gameDate)) {
            mMaps.put("gameDate", gameDate);
            mStopMaps.put("gameDate", gameDate);
            mErrorMaps.put("gameDate", gameDate);
        }
        return this;
    }

    public QoSParams putHomeTeam(String homeTeam) {
        if (!TextUtils.isEmpty(homeTeam)) {
            mMaps.put("homeTeam", homeTeam);
            mStopMaps.put("homeTeam", homeTeam);
            mErrorMaps.put("homeTeam", homeTeam);
        }
        return this;
    }

    public QoSParams putAwayTeam(String awayTeam) {
        if (!TextUtils.isEmpty(awayTeam)) {
            mMaps.put("awayTeam", awayTeam);
            mStopMaps.put("awayTeam", awayTeam);
            mErrorMaps.put("awayTeam", awayTeam);
        }
        return this;
    }

    /**
     * Heartbeat and stop maps only; isFullscreen() reads this heartbeat value back.
     */
    public QoSParams putWindowMode(boolean isFullscreen) {
        mMaps.put("windowMode", QoSUtil.formatWindowMode(isFullscreen));
        mStopMaps.put("windowMode", QoSUtil.formatWindowMode(isFullscreen));
        return this;
    }

    /**
     * Heartbeat map only; pptBuild calls this with the whole JSON text.
     */
    public QoSParams putPPT(String ppt) {
        if (!TextUtils.isEmpty(ppt))
            mMaps.put("ppt", ppt);
        return this;
    }

    public QoSParams putProductId(String productId) {
        if (!TextUtils.isEmpty(productId)) {
            mMaps.put("productID", productId);
            mStopMaps.put("productID", productId);
            mErrorMaps.put("productID", productId);
        }
        return this;
    }

    public QoSParams putPlayerInformation(String info) {
        if (!TextUtils.isEmpty(info)) {
            mMaps.put("player", info);
            mStopMaps.put("player", info);
            mErrorMaps.put("player", info);
        }
        return this;
    }

    /**
     * Changes only the heartbeat eventType set by reset(); the stop and error maps keep STOP and
     * ERROR.
     */
    public QoSParams putEventType(String type) {
        if (type != null) {
            mMaps.put("eventType", type);
        }
        return this;
    }

    /**
     * The same network type string goes into all three maps; a null context changes nothing.
     */
    public QoSParams putNetworkType(Context context) {
        if (context != null) {
            String type = QoSUtil.getNetworkType(context);
            mMaps.put("networkType", type);
            mStopMaps.put("networkType", type);
            mErrorMaps.put("networkType", type);
        }
        return this;
    }

    /**
     * Error map only. Each argument is stored on its own, and empty strings are kept.
     */
    public QoSParams putErrorMsg(String errorCode, String errorMsg) {
        if (errorCode != null) {
            mErrorMaps.put("errorCode", errorCode);
        }
        if (errorMsg != null) {
            mErrorMaps.put("errorMsg", errorMsg);
        }
        return this;
    }

    public QoSParams putPPType(String ppType) {
        if (!TextUtils.isEmpty(ppType)) {
            mMaps.put("ppType", ppType);
            mStopMaps.put("ppType", ppType);
            mErrorMaps.put("ppType", ppType);
        }
        return this;
    }

    public QoSParams putPPId(String ppId) {
        if (!TextUtils.isEmpty(ppId)) {
            mMaps.put("ppId", ppId);
            mStopMaps.put("ppId", ppId);
            mErrorMaps.put("ppId", ppId);
        }
        return this;
    }

    public QoSParams putPPExtid(String ppExtid) {
        if (!TextUtils.isEmpty(ppExtid)) {
            mMaps.put("ppExtid", ppExtid);
            mStopMaps.put("ppExtid", ppExtid);
            mErrorMaps.put("ppExtid", ppExtid);
        }
        return this;
    }

    public QoSParams putPPGt(String ppGt) {
        if (!TextUtils.isEmpty(ppGt)) {
            mMaps.put("ppGt", ppGt);
            mStopMaps.put("ppGt", ppGt);
            mErrorMaps.put("ppGt", ppGt);
        }
        return this;
    }

    public QoSParams putPPGs(String ppGs) {
        if (!TextUtils.isEmpty(ppGs)) {
            mMaps.put("ppGs", ppGs);
            mStopMaps.put("ppGs", ppGs);
            mErrorMaps.put("ppGs", ppGs);
        }
        return this;
    }

    public QoSParams putPPTrailer(String ppTrailer) {
        if (!TextUtils.isEmpty(ppTrailer)) {
            mMaps.put("ppTrailer", ppTrailer);
            mStopMaps.put("ppTrailer", ppTrailer);
            mErrorMaps.put("ppTrailer", ppTrailer);
        }
        return this;
    }

    public QoSParams putPPCam(String ppCam) {
        if (!TextUtils.isEmpty(ppCam)) {
            mMaps.put("ppCam", ppCam);
            mStopMaps.put("ppCam", ppCam);
            mErrorMaps.put("ppCam", ppCam);
        }
        return this;
    }

    public QoSParams putAudioChannel(String audioChannel) {
        if (!TextUtils.isEmpty(audioChannel)) {
            mMaps.put("audioChannel", audioChannel);
            mStopMaps.put("audioChannel", audioChannel);
            mErrorMaps.put("audioChannel", audioChannel);
        }
        return this;
    }

    /**
     * The first fields are copied without checks, so a null config field is stored as a null value
     * and becomes a pair with a null value; only productID and carrierName are guarded.
     */
    private void innerPutConfig(HashMap<String, String> map, QoSConfig c) {
        if (c != null) {
            map.put("sessionID", c.sessionID);
            map.put("siteID", c.siteID);
            map.put("clientID", c.clientID);
            map.put("deviceType", c.deviceType);
            map.put("appType", c.appType);
            map.put("updateInterval", String.valueOf(c.updateInterval));
            map.put("convention", c.convention);
            map.put("appVersion", c.appVersion);
            map.put("os", c.os);
            // A productID set earlier, for example by putProductId or a builder, takes priority
            // over the config's.
            if (TextUtils.isEmpty(map.get("productID"))) {
                map.put("productID", c.productID);
            }
            if (c.carrierName != null && c.carrierName.length() > 0) {
                map.put("carrierName", c.carrierName);
            }
        }
    }

    /**
     * Holds the three values every report needs. builder() checks that each was set, then creates
     * the QoSParams; subclasses add their own required fields and call super.builder() first.
     */
    public static class Builder {
        protected QoSParams mQosParams;
        protected Boolean mIsFullScreen;
        protected String mStreamURL;
        protected Boolean mIsLiveStream;
        protected String mUserId;
        protected JSONObject mPPT;
        protected String mProductId;
        protected TimeZone mTimeZone;

        public Builder() {
        }

        /**
         * Copies only the three base values. streamUrlCalled stays false, and the user, product,
         * ppt and time zone are not copied.
         */
        public Builder(QoSParams qosParams) {
            mIsFullScreen = qosParams.mIsFullScreen;
            mStreamURL = qosParams.mStreamURL;
            mIsLiveStream = qosParams.mIsLiveStream;
        }

        /**
         * Kept as its own flag because a null URL is accepted, so the URL value cannot show
         * whether the setter was called.
         */
        boolean streamUrlCalled = false;

        protected Builder setFullScreen(boolean isFullScreen) {
            mIsFullScreen = isFullScreen;
            return this;
        }

        /**
         * 设置timeZone
         *
         * @param timeZone 为空会使用默认值{@link java.util.TimeZone：getTimeZone("US/Eastern")}
         * @return Builder实例
         */
        public Builder setTimeZone(TimeZone timeZone) {
            mTimeZone = timeZone;
            return this;
        }

        protected Builder setStreamUrl(String streamUrl) {
            streamUrlCalled = true;
            mStreamURL = streamUrl;
            return this;
        }

        protected Builder setLiveStream(boolean isLiveStream) {
            mIsLiveStream = isLiveStream;
            return this;
        }

        public Builder setUserId(String userId) {
            mUserId = userId;
            return this;
        }

        /**
         * A null argument keeps the previous ppt instead of clearing it.
         */
        public Builder setPPT(JSONObject ppt) {
            if (ppt != null)
                mPPT = ppt;
            return this;
        }

        public Builder setProductId(String productId) {
            mProductId = productId;
            return this;
        }

        /**
         * Throws IllegalArgumentException only when the tracker's config has strictMode on;
         * otherwise it logs the message and returns, so building goes on with the missing values.
         */
        public void throwException(String exceptionDes) {
            boolean strictMode = false;
            QoSConfig config = QoSTrackerWrapper.getMediaTracker().providQosConfig();
            if (config != null && config.strictMode) {
                strictMode = true;
            }
            if (strictMode) {
                throw new IllegalArgumentException(exceptionDes);
            } else {
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, exceptionDes);
            }
        }

        /**
         * Each missing setter is reported in turn. Without strict mode all checks run and an
         * instance is still returned.
         */
        public QoSParams builder() {
            if (mIsFullScreen == null)
                throwException("Qos Parameters Base Builder Must Call setFullScreen()!");
            if (mIsLiveStream == null)
                throwException("Qos Parameters Base Builder Must Call setLiveStream()!");
            if (!streamUrlCalled)
                throwException("Qos Parameters Base Builder Must Call setStreamUrl()!");
            mQosParams = new QoSParams(this);
            return mQosParams;
        }
    }

    /**
     * Requires setProgId and setName in addition to the base values, then adds program-style
     * fields through buildProgramAndChannel.
     */
    public static class ChannelBuilder extends Builder {
        public ChannelBuilder(boolean isFullScreen, String streamURL, boolean isLiveStream) {
            setFullScreen(isFullScreen);
            setStreamUrl(streamURL);
            setLiveStream(isLiveStream);
        }

        public String mProgId;
        public String mName;
        boolean progIdCalled = false;
        boolean nameCalled = false;

        public ChannelBuilder setProgId(String id) {
            progIdCalled = true;
            mProgId = id;
            return this;
        }

        public ChannelBuilder setName(String name) {
            nameCalled = true;
            mName = name;
            return this;
        }

        @Override
        public QoSParams builder() {
            // Creates mQosParams before the extra checks, so a non-strict build still gets the
            // base fields even when a check fails.
            super.builder();
            if (!progIdCalled)
                throwException("Qos Parameters Channel Builder Must Call setProgId()!");
            if (!nameCalled)
                throwException("Qos Parameters Channel Builder Must Call setStreamDescription()!");
            return buildProgramAndChannel(mQosParams, mProgId, mName, mUserId, mProductId, mPPT);
        }
    }

    /**
     * Same checks and output as ChannelBuilder, using its own field names.
     */
    public static class ProgramBuilder extends Builder {
        public ProgramBuilder(boolean isFullScreen, String streamURL, boolean isLiveStream) {
            setFullScreen(isFullScreen);
            setStreamUrl(streamURL);
            setLiveStream(isLiveStream);
        }

        public String progId;
        public String name;
        boolean progIdCalled = false;
        boolean nameCalled = false;

        public ProgramBuilder setProgId(String id) {
            progIdCalled = true;
            progId = id;
            return this;
        }

        public ProgramBuilder setName(String name) {
            nameCalled = true;
            this.name = name;
            return this;
        }

        @Override
        public QoSParams builder() {
            super.builder();
            if (!progIdCalled)
                throwException("Qos Parameters Program Builder Must Call setProgId()!");
            if (!nameCalled)
                throwException("Qos Parameters Program Builder Must Call setStreamDescription()!");
            return buildProgramAndChannel(mQosParams, progId, name, mUserId, mProductId, mPPT);
        }
    }

    /**
     * Builds a game report: it requires the date, the event flag and the game ID, and derives the
     * team fields and streamDescription from whether the game is an event.
     */
    public static class GameBuilder extends Builder {
        public GameBuilder(boolean isFullScreen, String streamURL, boolean isLiveStream) {
            setFullScreen(isFullScreen);
            setStreamUrl(streamURL);
            setLiveStream(isLiveStream);
        }

        public Date mGameDate;
        public boolean mIsEvent;
        public String mEventName;
        //可能会为空
        public String mProgId;
        public String mHomeTeamName;
        public String mAwayTeamName;
        public String mGameId;

        boolean gameDateCalled = false;
        boolean isEventCalled = false;
        boolean homeTeamNameCalled = false;
        boolean awayTeamNameCalled = false;
        boolean gameIdCalled = false;
        boolean eventNameCalled = false;

        /**
         * @param gameDate 游戏开始时间
         * @return Builder实例
         */
        public GameBuilder setGameDate(Date gameDate) {
            gameDateCalled = true;
            mGameDate = gameDate;
            return this;
        }

        /**
         * @param isEvent {@code true}：代表赛事{@code false}:代表单场
         * @return Builder实例
         */
        public GameBuilder setEvent(boolean isEvent) {
            isEventCalled = true;
            mIsEvent = isEvent;
            return this;
        }

        public GameBuilder setProgId(String id) {
            mProgId = id;
            return this;
        }

        /**
         * @param homeTeamName 主队名称 NOTE：当{@link GameBuilder#setEvent(boolean)}参数为false时必传
         * @return Builder实例
         */
        public GameBuilder setHomeTeamName(String homeTeamName) {
            homeTeamNameCalled = true;
            mHomeTeamName = homeTeamName;
            return this;
        }

        /**
         * @param awayTeamName 客队名称 NOTE：当{@link GameBuilder#setEvent(boolean)}参数为false时必传
         * @return Builder实例
         */
        public GameBuilder setAwayTeamName(String awayTeamName) {
            awayTeamNameCalled = true;
            mAwayTeamName = awayTeamName;
            return this;
        }

        /**
         * @param gameId 赛事ID
         * @return Builder实例
         */
        public GameBuilder setGameId(String gameId) {
            gameIdCalled = true;
            mGameId = gameId;
            return this;
        }

        /**
         * @param eventName 赛事名称 NOTE：当{@link GameBuilder#setEvent(boolean)}参数为true时必传
         * @return Builder实例
         */
        public GameBuilder setEventName(String eventName) {
            eventNameCalled = true;
            mEventName = eventName;
            return this;
        }


        @Override
        public QoSParams builder() {
            super.builder();
            StringBuilder sb = new StringBuilder();
            if (!gameDateCalled)
                throwException("Qos Parameters Channel Builder Must Call setGameDate()!");
            if (!isEventCalled)
                throwException("Qos Parameters Channel Builder Must Call setEventName()!");
            if (!gameIdCalled)
                throwException("Qos Parameters Channel Builder Must Call setGameId()!");
            // An unset date yields an empty string, which putGameDate ignores, so gameDate is left
            // out.
            String gameDate = getGameTime(mTimeZone, mGameDate);
            mQosParams.putGameDate(gameDate);
            // An empty ID becomes '', which putGameID ignores, so gameID is left out of the maps.
            mQosParams.putGameID(!TextUtils.isEmpty(mGameId) ? mGameId : "");
            if (mIsEvent) {
                // Events send a single space for both teams, so the fields are present but blank;
                // the description reads like 'Final on <date> [g1]'.
                mQosParams.putHomeTeam(" ");
                mQosParams.putAwayTeam(" ");
                sb.append(mEventName).append(" on ").append(gameDate).append(" [").append(mGameId).append("]");
            } else {
                // Empty team names get fallback labels in the team fields, but the description
                // uses the raw values, so a null name appears as 'null'; a normal result reads
                // like 'Away@Home on <date> [g1]'.
                mQosParams.putHomeTeam(TextUtils.isEmpty(mHomeTeamName) ? "NO HOME TEAM" : mHomeTeamName);
                mQosParams.putAwayTeam(TextUtils.isEmpty(mAwayTeamName) ? "NO AWAY TEAM" : mAwayTeamName);
                sb.append(mAwayTeamName).append("@").append(mHomeTeamName).append(" on ").append(gameDate).append(" [").append(mGameId).append("]");
            }

            mQosParams.putStreamDescription(sb.toString());
            // Applies the user, product and ppt values the same way buildProgramAndChannel does,
            // without progID.
            if (!TextUtils.isEmpty(mUserId))
                mQosParams.putUserID(mUserId);
            if (!TextUtils.isEmpty(mProductId)) {
                mQosParams.putProductId(mProductId);
            }
            return pptBuild(mQosParams, mPPT);
        }

        /**
         * Formats only the calendar day as yyyy-MM-dd, in US locale and in the given zone or
         * US/Eastern when none is set; the zone decides which day a time near midnight falls on.
         */
        private static String getGameTime(TimeZone timeZone, Date date) {
            if (date == null)
                return "";
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            if (timeZone == null)
                dateFormat.setTimeZone(TimeZone.getTimeZone("US/Eastern"));
            else
                dateFormat.setTimeZone(timeZone);
            return dateFormat.format(date);
        }
    }
}
