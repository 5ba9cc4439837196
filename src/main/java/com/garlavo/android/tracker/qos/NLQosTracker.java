/*
 * Collects playback quality measurements from a player and reports them as HTTP form parameters
 * through QosHttpManager. One static QosConfig, set with configureAppMeasurement before any
 * tracker is built, supplies the server, interval and identity values. Each instance owns one
 * QosParams, one Timer and a request listener. The player pushes position, bitrate, byte and frame
 * counts into plain fields; each timer tick, completion or error copies them into the params and
 * sends a heartbeat, stop or error message. trackOpen assigns a view ID and schedules the timer,
 * and trackCompletion, trackError and trackRelease send a final message and then wipe the per-view
 * state.
 */
package com.garlavo.android.tracker.qos;

import android.os.SystemClock;

import com.garlavo.android.nltracking.qos.media.Timer;
import com.garlavo.android.tracker.qos.bean.QosConfig;
import com.garlavo.android.tracker.qos.bean.QosParams;
import com.garlavo.android.tracker.qos.core.Logger;
import com.garlavo.android.tracker.qos.core.QoSUtil;
import com.garlavo.android.tracker.qos.core.QosHttpManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * qos 指标
 */
public class NLQosTracker implements Timer.EventsListener {
	/**
	 * Event codes passed to track; generateNameValuePair maps each one to the matching QosParams
	 * list.
	 */
	public static final int EVENT_TYPE_HEARTBEAT = 1;
	public static final int EVENT_TYPE_STOP = 2;
	public static final int EVENT_TYPE_ERROR = 3;


	private final String mUpdateInterval;
	private final QosParams mParams;
	/**
	 * Message counter: the first message of a view carries msgID 0, and clear() resets it so the
	 * next view starts again at 0.
	 */
	private final AtomicInteger mID = new AtomicInteger(0);
	private final Timer mTimer;
	private final QosRequestListener mRequestListener;
	/**
	 * Shared by every instance, so clearAppMeasurement makes isEnabled false for trackers that
	 * already exist and turns their methods into no-ops.
	 */
	private static QosConfig sConfig;
	/**
	 * Whole seconds, or -1 for live streams (set in trackPosition); generateNameValuePair then
	 * switches to an estimated play time.
	 */
	private long mPlayTime;
	private long mDuraion;
	private int mDropFrameCount;
	private int mBitrate;
	private long mBytesLoaded;
	private boolean mLiveStreamType;
	/**
	 * Boxed so that null means the mode has not been written yet, which forces the next
	 * trackWindowMode call to write it.
	 */
	private Boolean mFullscreenMode;

	/*********************************************************************************
	 *
	 * Static Methods
	 *
	 *********************************************************************************/

	public static void configureAppMeasurement(QosConfig configuration) {
		sConfig = configuration;
	}

	public static void clearAppMeasurement() {
		sConfig = null;
	}

	public static boolean hasAppMeasurement() {
		return sConfig != null;
	}

	/*********************************************************************************
	 *
	 * Constructor
	 *
	 *********************************************************************************/

	public NLQosTracker(QosParams newParams) {
		// Without a config or params every final field stays null, so isEnabled returns false and
		// each public method returns at once instead of throwing.
		if (sConfig == null || newParams == null) {
			mParams = null;
			mTimer = null;
			mRequestListener = null;
			mUpdateInterval = null;
			String errorMessage = (sConfig == null)
					? "qos config can not be null! please call configureAppMeasurement(...) first."
					: "qos params can not be null!";
			System.out.println(errorMessage);
		} else {
			// Copies the identity and config values into all three event maps before the params
			// are kept.
			newParams.fill(sConfig);
			mParams = newParams;

			final Logger logger = new Logger(sConfig.debug);
			mTimer = new Timer(this);
			mRequestListener = new QosRequestListener(logger);
			mLiveStreamType = false;

			// Kept as the raw string; trackOpen and generateNameValuePair parse it as
			// milliseconds.
			mUpdateInterval = sConfig.updateInterval;

			// Must come after mTimer is assigned, because trackWindowMode returns early while
			// isEnabled is false; mFullscreenMode is still null here, so the initial mode is
			// always written.
			trackWindowMode(mParams.isFullscreen());

			// A disabled config still lets the tracker build and run its timer; only track() skips
			// the HTTP request.
			if (logger != null && !sConfig.enabled)
				logger.log("qos is disabled,please check!");
		}
	}

    /*********************************************************************************
     *
     * Public Timer Controller
     *
     *********************************************************************************/

	@Override
	public void onTimer() {
		track(EVENT_TYPE_HEARTBEAT);
	}

	public void startTrack() {
		if (!isEnabled()) {
			return;
		}

		mTimer.start();
	}

	public void stopTrack() {
		if (!isEnabled()) {
			return;
		}

		mTimer.stop();
	}

	public void release() {
		if (!isEnabled()) {
			return;
		}

		mTimer.release();
	}

	public void trackOpen() {
		if (!isEnabled()) {
			return;
		}

		// The view ID goes into the heartbeat, stop and error maps and tags every message of this
		// view.
		String viewID = QoSUtil.generateViewID();
		mParams.putViewID(viewID);

		// Parsed as a long, e.g. "5000" gives 5000; build() has already required a value from 1000
		// to 60000000.
		mTimer.scheduleAtFixedRate(Long.valueOf(mUpdateInterval));
	}

	public void trackStartupTime(final long startupTime) {
		if (!isEnabled()) {
			return;
		}

		mParams.putStartupTime(startupTime);
	}

	public void trackCompletion() {
		if (!isEnabled()) {
			return;
		}

		// The stop message is sent before clear() so that it still carries the msgID, the view ID
		// and the other current values.
		track(EVENT_TYPE_STOP);

		clear();
	}

	public void trackError() {
		if (!isEnabled()) {
			return;
		}

		track(EVENT_TYPE_ERROR);

		clear();
	}

	public void trackReset() {
		if (!isEnabled()) {
			return;
		}

		// Pauses only a running timer and keeps the params and counters, unlike trackCompletion.
		if (mTimer.isRunning()) {
			mTimer.pause();
		}
	}

	public void trackRelease() {
		if (!isEnabled()) {
			return;
		}

		track(EVENT_TYPE_STOP);

		clear();
	}

	/**
	 * @param isManualSwitch true : manual switch;false auto switch;
	 */
	public void trackBitrateSwitched(boolean isManualSwitch) {
		if (!isEnabled()) {
			return;
		}

		mParams.putSwitchMethod(isManualSwitch ? "1" : "0");
	}

	/*********************************************************************************
	 *
	 * Public Custom Controller
	 *
	 *********************************************************************************/

	public void trackPosition(long currentPosition, long duration) {
		if (!isEnabled()) {
			return;
		}

		// Converts milliseconds to whole seconds by integer division, e.g. 125400 becomes 125;
		// live streams store -1 in both fields.
		mPlayTime = mLiveStreamType ? -1 : (currentPosition / 1000);
		mDuraion = mLiveStreamType ? -1 : (duration / 1000);
	}

	public void trackBitrate(int bitrate) {
		if (!isEnabled()) {
			return;
		}

		mBitrate = bitrate;
	}

	public void trackBytesLoaded(long bytesLoaded) {
		if (!isEnabled()) {
			return;
		}

		mBytesLoaded = bytesLoaded;
	}

	public void trackDropFrameCount(int dropFrameCount) {
		if (!isEnabled()) {
			return;
		}

		mDropFrameCount = dropFrameCount;
	}

	public void trackStreamType(boolean isLiveStream) {
		if (!isEnabled()) {
			return;
		}

		mLiveStreamType = isLiveStream;
		mParams.putStreamType(isLiveStream);
	}

	public void trackWindowMode(boolean isFullscreen) {
		if (!isEnabled()) {
			return;
		}

		// Writes only when the mode changes or after clear() has set it to null, which avoids
		// repeated map writes.
		if (mFullscreenMode == null || isFullscreen != mFullscreenMode) {
			mFullscreenMode = isFullscreen;
			mParams.putWindowMode(mFullscreenMode);
		}
	}

    /*********************************************************************************
     *
     * Main Logic
     * <br>Inner Class
     * <br>Private/Protected Methods
     *
     *********************************************************************************/

	private boolean isEnabled() {
		// sConfig is read on each call, so calling configureAppMeasurement or clearAppMeasurement
		// after construction changes the result.
		return (sConfig != null && mParams != null && mTimer != null);
	}

	/**
	 * Empties all three QosParams maps, which also drops the eventType entries from reset() and
	 * the values copied by fill().
	 */
	private void clear() {
		mID.set(0);
		mFullscreenMode = null;
		if (mParams != null) {
			mParams.clear();
		}
	}

	private void track(int eventType) {
		if (!isEnabled()) {
			return;
		}

		// isEnabled has already checked sConfig for null; this adds the enabled flag computed in
		// QosConfig.
		if (sConfig == null || !sConfig.enabled) {
			return;
		}

		QosHttpManager.request(sConfig.serverUrl, sConfig.formatEncode
				, generateNameValuePair(eventType), mRequestListener);
	}

	private List<NameValuePair> generateNameValuePair(int eventType) {
		// getAndIncrement returns the old value, so messages are numbered 0, 1, 2 and so on.
		int msgID = mID.getAndIncrement();

		// For live streams the play time is estimated from the message count: with interval "5000"
		// and msgID 3, 3 * 5000 / 1000 gives 15 seconds.
		long playTime = (mPlayTime == -1) /* Live stream type */
				? (msgID * Integer.valueOf(mUpdateInterval) / 1000) : mPlayTime;
		final long duration = mDuraion;
		final int bitrate = mBitrate;
		final long bytesLoaded = mBytesLoaded;
		final int dropFrameCount = mDropFrameCount;

		final QosParams params = mParams;
		params.putMsgID(msgID);
		params.putPlaytime(playTime);
		params.putStreamLength(duration);
		params.putBitrate(bitrate);
		params.putBytesLoaded(bytesLoaded);
		params.putDropFrameCount(dropFrameCount);
		// The context is held weakly; if it has been collected, get() returns null and the earlier
		// network type stays in the map.
		params.putNetworkType(sConfig.appContextReference.get());

		List<NameValuePair> nvps = null;

		// Any other event type leaves nvps null; the callers of track pass only the three
		// constants.
		switch (eventType) {
			case EVENT_TYPE_HEARTBEAT:
				nvps = params.getHeartBeat();
				break;
			case EVENT_TYPE_STOP:
				nvps = params.getStop();
				break;
			case EVENT_TYPE_ERROR:
				nvps = params.getError();
				break;
		}

		return nvps;
	}

	private class QosRequestListener implements QosHttpManager.RequestListener {

		private Logger mLogger;
		private long mRequestPosition;

		public QosRequestListener(Logger l) {
			mLogger = l;
		}

		@Override
		public void onRequest(List<NameValuePair> params) {
			// Uptime in milliseconds, which onRequestComplete uses to time the round trip.
			mRequestPosition = SystemClock.uptimeMillis();

			if (mLogger != null) {
				mLogger.logHttpRequestParams(params);
			}
		}

		@Override
		public void onRequestComplete(HttpResponse response) {
			if (mLogger != null) {
				int statusCode = response.getStatusLine().getStatusCode();

				StringBuilder sb = new StringBuilder();
				sb.append("response: ");
				sb.append(statusCode);
				mLogger.info(sb.toString());

				String entityString = null;
				try {
					// A failure to read the body is printed and leaves entityString null, and that
					// null is logged as it is.
					entityString = EntityUtils.toString(response.getEntity());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The body and the elapsed time are logged only for HTTP 200; any other status
				// logs just the code.
				if (statusCode == 200) {
					sb.setLength(0);
					sb.append("entity : ");
					sb.append(entityString);
					mLogger.info(sb.toString());

					sb.setLength(0);
					sb.append("/-------------request: ");
					sb.append(SystemClock.uptimeMillis() - mRequestPosition);
					sb.append(" (ms) Total-------------/");
					mLogger.info(sb.toString());
				}
			}
		}

		@Override
		public void onException(Exception exception) {
			System.out.print(exception);
		}
	}
}
