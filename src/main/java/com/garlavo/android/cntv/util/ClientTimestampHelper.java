package com.garlavo.android.cntv.util;

import android.os.Handler;
import android.os.Message;

import com.garlavo.framework.application.config.ConfigManager;

/**
 * A helper utility for posting the client timestamp to a specified interval time.
 * <p/>
 * The client timestamp value is created by this object and stored to the app configuration specified
 * using the timestampKey parameter value. The timestamp value will be the current timestamp divided
 * by the interval time value configured for the application and will be the count of intervals since
 * 1 Jan 1970.
 * <p/>
 * To use, create a ClientTimestampHelper instance and specify the timestamp and frequency keys.
 * To start the helper, call {@link #update()} and to stop the helper,
 * {@link #stop()} should be called.
 *
 * @see android.os.Handler
 */
public class ClientTimestampHelper extends Handler {

    /**
     * The commonly used value to specify a 1-minute interval time
     * (or 60000 milliseconds)
     */
    private static final long DEFAULT_FREQUENCY = 1000L * 60; // 1 min

    /**
     * The minimum delay (or interval) for updating the timer (or 10 seconds)
     */
    private static final long MIN_DELAY = 1000L * 10; // 10 second.

    /**
     * The message type to be sent for performing an update
     */
    private static final int MESSAGE = 1;

    /**
     * The interval time in milliseconds
     */
    private final long mFrequency;

    /**
     * The key identifying the client timestamp
     */
    private final String mTimestampKey;


    /**
     * Constructor for ClientTimestampHelper
     *
     * @param timestampKey The property name for storing the values in the application config.
     * @param frequencyKey The property name indicating the frequency for updating the timestamp
     *                     (or interval time).
     * @see #update()
     */
    public ClientTimestampHelper(String timestampKey, String frequencyKey) {
        // The frequency is read once here, so later config changes to frequencyKey only reach a
        // new instance or the static update.
        this.mFrequency = computeFrequency(frequencyKey);
        this.mTimestampKey = timestampKey;
    }

    /**
     * Process a pending message (message scheduled by this object).
     * If the message is the type {@link #MESSAGE} then this client performs an update
     * operation (as an alternative approach to using a Timer).
     *
     * @param msg The message being processed
     * @see #update()
     */
    @Override
    public void handleMessage(Message msg) {
        // Message codes other than MESSAGE are ignored.
        switch (msg.what) {
            case MESSAGE:
                update();
                break;
        }
    }

    /**
     * Updates the timestamp value in the app configuration using the specified
     * properties values in the configuration.
     *
     * @param timestampKey The key identifying the client timestamp
     * @param frequencyKey The property name indicating the frequency for updating the timestamp
     *                     (or interval time).
     * @see #update()
     */
    public static void update(String timestampKey, String frequencyKey) {
        // This one-shot variant re-reads the frequency on every call and schedules nothing.
        update(timestampKey, computeFrequency(frequencyKey), System.currentTimeMillis());
    }

    /**
     * Stops any message to posting updates to the timestamp, then computes a value
     * for the next update and if the next update should be issued, the message is scheduled
     * for processing.
     */
    public void update() {
        // Dropping any pending message first keeps at most one scheduled update, however often
        // update() is called.
        removeMessages(MESSAGE);

        final long now = System.currentTimeMillis();

        // If storing fails, nothing is scheduled and the cycle stays stopped until update() is
        // called again.
        if (update(mTimestampKey, mFrequency, now)) {
            // The delay runs to the next interval boundary but is never under MIN_DELAY. Example:
            // frequency 60000 with now % 60000 = 55000 gives 5000, raised to 10000. A non-positive
            // frequency retries every 10 s.
            long time = mFrequency <= 0L ? MIN_DELAY : Math.max(mFrequency - (now % mFrequency), MIN_DELAY);
            sendEmptyMessageDelayed(MESSAGE, time);
        }
    }

    /**
     * Stops any posted messages for updates.
     */
    public void stop() {
        removeMessages(MESSAGE);
    }

    /**
     * Computes the frequency (i.e. interval time) in milliseconds
     *
     * @param frequencyKey The frequency key specified in the app config.
     * @return Returns the frequencyKey value in long (in milliseconds) or
     * default frequency value (1 min. in milliseconds) if the value from the frequencyKey
     * can not be parsed.
     * @see #DEFAULT_FREQUENCY
     */
    private static long computeFrequency(String frequencyKey) {
        long frequency;
        try {
            String value = ConfigManager.getValue(frequencyKey);
            // A value that fails to parse falls back to DEFAULT_FREQUENCY. Zero or negative values
            // are kept and handled where the frequency is used.
            frequency = Long.parseLong(value);
        } catch (Exception e) {
            e.printStackTrace();
            frequency = DEFAULT_FREQUENCY;
        }
        return frequency;
    }

    /**
     * Computes the client timestamp based on the current time and the current specified interval time
     *
     * @param timestampKey The key to store the computed timestamp
     * @param frequency    The interval time
     * @param now          The current time in milliseconds
     * @return Returns true if the timestamp was stored, otherwise false.
     */
    private static boolean update(String timestampKey, long frequency, long now) {
        // The stored value is the count of whole intervals. Example: frequency 60000 and now
        // 120500 store 2. With a non-positive frequency the raw milliseconds are stored instead.
        final long timestamp = frequency <= 0L ? now : now / frequency;
        return update(timestampKey, timestamp);
    }

    /**
     * Updates the specified property name (in the app configs) with the specified timestamp
     *
     * @param timestampKey The unique property name for the timestamp value
     * @param timestamp    The timestamp value
     * @return Returns true if able to register the property
     * @see com.garlavo.framework.application.config.ConfigManager
     */
    private static boolean update(String timestampKey, long timestamp) {
        boolean result = false;
        try {
            ConfigManager.putParam(timestampKey, String.valueOf(timestamp));
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
