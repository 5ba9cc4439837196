/*
 * Keeps reminders in AlertDatabase and mirrors each one as a system alarm that fires a broadcast a
 * fixed lead time before the start time. Callers create the singleton once with createInstance and
 * then use getInstance. Adds, removes and hourly purges of expired rows post an AlertDataEvent on
 * the default EventBus so listeners can reload. restore re-arms alarms for every stored alert.
 */
package com.garlavo.android.cntv.fragment.component.tvlive.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.application.database.AlertDatabase;
import com.garlavo.android.cntv.application.database.AlertDatabase.Alert;
import com.garlavo.android.cntv.event.AlertDataEvent;
import com.garlavo.android.cntv.event.TimeEvent;
import com.garlavo.common.application.extra.Extras;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public class AlertManager {

    /**
     * Set once by createInstance; later calls keep the first instance and ignore their context.
     */
    private static AlertManager sInstance;

    public static void createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AlertManager(context);
        }
    }

    public static AlertManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Please create an instance first.");
        }
        return sInstance;
    }

    private final AlertDatabase mDatabase;

    private final WeakReference<Context> mContextReference;

    /**
     * Time of the last purge; starting at 0 means the first TimeEvent always purges.
     */
    private long mClearTime;

    /**
     * The database singleton is created from the caller's context, then only the application
     * context is held, weakly, for building alarms. Registering here is what routes TimeEvent to
     * onEvent.
     */
    private AlertManager(Context context) {
        AlertDatabase.createInstance(context);
        context = context.getApplicationContext();
        EventBus.getDefault().register(this);
        mDatabase = AlertDatabase.getInstance();
        mContextReference = new WeakReference<Context>(context);
    }

    public void onEvent(TimeEvent event) {
        long time = event.currentTime;
        // Purge expired alerts at most once per hour.
        if (Math.abs(time - mClearTime) > 60L * 60L * 1000L) {
            mClearTime = time;

            // Math.abs also triggers a purge when the clock moves back by more than an hour. A
            // change notice with global true and day 0 goes out only when at least one row was
            // deleted.
            if (mDatabase.deleteExpired(time) > 0) {
                onDatabaseChanged(true, 0);
            }
        }
    }

    public int getAlarmLeadingMinutes() {
        return 2;
    }

    public int getAlarmLeadingTimeMillis() {
        // 60 * 1000 * 2 gives 120000 ms.
        return 60 * 1000 * getAlarmLeadingMinutes();
    }

    public HashSet<Alert> get() {
        return mDatabase.query();
    }

    public HashSet<Alert> get(int day) {
        return mDatabase.query(day);
    }

    public Alert get(String channel, long startTime) {
        return mDatabase.queryExactly(channel, startTime);
    }

    public void add(Alert alert) {
        // The alarm is set before the insert, so it is armed even when insert returns false and no
        // change event is posted.
        addAlarm(alert);
        if (mDatabase.insert(alert)) {
            onDatabaseChanged(false, alert.day);
        }
    }

    public void remove(Alert alert) {
        // Matches on channel and start time only; no event is posted when nothing was deleted.
        if (mDatabase.deleteExactly(alert.channel, alert.startTime) > 0) {
            onDatabaseChanged(false, alert.day);
        }
    }

    /**
     * Re-arms an alarm for each stored alert without touching the database or posting events; a
     * null query result is skipped.
     */
    public void restore() {
        HashSet<Alert> alerts = get();
        if (alerts != null) {
            for (Alert alert : alerts) {
                addAlarm(alert);
            }
        }
    }

    /**
     * global true marks a change that may span days, so day is 0; otherwise day names the alert's
     * day.
     */
    private void onDatabaseChanged(boolean global, int day) {
        AlertDataEvent event = new AlertDataEvent();
        event.global = global;
        event.day = day;
        EventBus.getDefault().post(event);
    }

    private void addAlarm(Alert alert) {
        // If the context has been collected, no alarm is set and nothing reports it.
        Context context = mContextReference.get();
        if (context != null) {
            Intent intent = new Intent(Extras.key(K.ALERT.NOTIFICATION));
            intent.putExtra(Extras.key(K.ALERT.CHANNEL), alert.channel);
            intent.putExtra(Extras.key(K.ALERT.START_TIME), alert.startTime);
            intent.putExtra(Extras.key(K.ALERT.ALERT_MESSAGE), alert.alertMessage);

            // The alert's hashCode is the request code, so with FLAG_CANCEL_CURRENT a later call
            // for an alert with the same hash and a matching intent cancels the earlier
            // PendingIntent and replaces it.
            int requestCode = alert.hashCode();

            PendingIntent sender = PendingIntent.getBroadcast(
                    context,
                    requestCode,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC takes wall-clock milliseconds and does not wake a sleeping device.
            manager.set(AlarmManager.RTC,
                    generateAlarmTime(alert),
                    sender);
        }
    }

    private long generateAlarmTime(Alert alert) {
        // For an alert starting at time T the alarm fires at T - 120000 ms.
        return alert.startTime - getAlarmLeadingTimeMillis();
    }

}
