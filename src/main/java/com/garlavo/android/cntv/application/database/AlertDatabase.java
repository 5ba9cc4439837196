/*
 * Keeps program reminders in one SQLite table keyed by channel and start time, through a
 * process-wide helper. createInstance must run before getInstance returns anything but null.
 * Queries build Alert objects from cursor rows in COLUMNS order and gather them in a HashSet. That
 * set's equality uses the same key as the table, so a set holds at most one reminder per program.
 * An insert fails instead of replacing when the key already exists.
 */
package com.garlavo.android.cntv.application.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Serializable;
import java.util.HashSet;

/**
 * The stored program reminders, one per channel and start time.
 */
public class AlertDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "alerts";
    /**
     * The private query reads columns by index 0 to 6, so this order must match the getString,
     * getLong and getInt calls there.
     */
    private static final String[] COLUMNS = {"channel", "startTime", "endTime", "day", "title", "description", "alertMessage"};

    private static AlertDatabase sInstance;

    private AlertDatabase(Context context) {
        // Schema version 1. A higher number would call onUpgrade, which leaves the table as it is.
        super(context, "alerts.db", null, 1);
    }

    public static synchronized void createInstance(Context context) {
        // Keeps the application context so the singleton holds no activity. It is synchronized so
        // two callers cannot each create a helper.
        if (sInstance == null) sInstance = new AlertDatabase(context.getApplicationContext());
    }

    public static AlertDatabase getInstance() {
        // Null until createInstance has run.
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key is what makes a second insert for the same channel and start
        // time fail.
        db.execSQL("CREATE TABLE " + TABLE + " (channel TEXT NOT NULL, startTime INTEGER NOT NULL, endTime INTEGER,"
                + " day INTEGER, title TEXT, description TEXT, alertMessage TEXT, PRIMARY KEY (channel, startTime))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Removes the reminders of programs that started before now; returns how many.
     */
    public int deleteExpired(long now) {
        // startTime is compared as a number. Only the start matters, so a program that started
        // before now is removed even if it has not ended yet.
        return getWritableDatabase().delete(TABLE, "startTime < ?", new String[]{String.valueOf(now)});
    }

    public HashSet<Alert> query() {
        return query(null, null);
    }

    public HashSet<Alert> query(int day) {
        return query("day = ?", new String[]{String.valueOf(day)});
    }

    /**
     * Null when there is no reminder for this program.
     */
    public Alert queryExactly(String channel, long startTime) {
        HashSet<Alert> alerts = query("channel = ? AND startTime = ?", new String[]{channel, String.valueOf(startTime)});
        // The condition covers the whole key, so at most one row matches and the set holds zero or
        // one alert.
        return alerts.isEmpty() ? null : alerts.iterator().next();
    }

    /**
     * False when the reminder could not be stored (for instance because it exists already).
     */
    public boolean insert(Alert alert) {
        ContentValues values = new ContentValues();
        values.put("channel", alert.channel);
        values.put("startTime", alert.startTime);
        values.put("endTime", alert.endTime);
        values.put("day", alert.day);
        values.put("title", alert.title);
        values.put("description", alert.description);
        values.put("alertMessage", alert.alertMessage);
        // SQLiteDatabase.insert returns -1 on failure, including a primary-key conflict, instead
        // of throwing.
        return getWritableDatabase().insert(TABLE, null, values) != -1;
    }

    public int deleteExactly(String channel, long startTime) {
        return getWritableDatabase().delete(TABLE, "channel = ? AND startTime = ?", new String[]{channel, String.valueOf(startTime)});
    }

    private HashSet<Alert> query(String selection, String[] args) {
        HashSet<Alert> result = new HashSet<Alert>();
        // A null selection and null args select every row.
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                result.add(new Alert.Builder().setChannel(cursor.getString(0)).setStartTime(cursor.getLong(1))
                        .setEndTime(cursor.getLong(2)).setDay(cursor.getInt(3)).setTitle(cursor.getString(4))
                        .setDescription(cursor.getString(5)).setAlertMessage(cursor.getString(6)).build());
            }
        } finally {
            // Closed in finally so the cursor is released even if building an alert throws.
            cursor.close();
        }
        return result;
    }

    /**
     * A reminder; two reminders are equal when they are for the same channel and start time.
     */
    public static class Alert implements Serializable {

        private static final long serialVersionUID = 2411723960517285904L;

        public String channel;
        public long startTime;
        public long endTime;
        public int day;
        public String title;
        public String description;
        public String alertMessage;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Alert)) return false;
            Alert other = (Alert) o;
            // Only channel and startTime count, matching the table key; equal alerts may still
            // differ in title, end time or message.
            return startTime == other.startTime && (channel == null ? other.channel == null : channel.equals(other.channel));
        }

        @Override
        public int hashCode() {
            // Combines the same two fields as equals and folds the long into an int by XOR of its
            // halves. For example, startTime 2^32+1 gives 1 XOR (2^32+1) = 2^32, which casts to 0
            // before the channel part is added.
            return 31 * (channel == null ? 0 : channel.hashCode()) + (int) (startTime ^ (startTime >>> 32));
        }

        public static class Builder {
            /**
             * One draft alert that the setters change; build copies it field by field, so built
             * alerts never share this object.
             */
            private final Alert mAlert = new Alert();

            public Builder setChannel(String channel) {
                mAlert.channel = channel;
                return this;
            }

            public Builder setStartTime(long startTime) {
                mAlert.startTime = startTime;
                return this;
            }

            public Builder setEndTime(long endTime) {
                mAlert.endTime = endTime;
                return this;
            }

            public Builder setDay(int day) {
                mAlert.day = day;
                return this;
            }

            public Builder setTitle(String title) {
                mAlert.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                mAlert.description = description;
                return this;
            }

            public Builder setAlertMessage(String alertMessage) {
                mAlert.alertMessage = alertMessage;
                return this;
            }

            /**
             * A new reminder with the values set so far; the builder can go on to make more.
             */
            public Alert build() {
                Alert alert = new Alert();
                alert.channel = mAlert.channel;
                alert.startTime = mAlert.startTime;
                alert.endTime = mAlert.endTime;
                alert.day = mAlert.day;
                alert.title = mAlert.title;
                alert.description = mAlert.description;
                alert.alertMessage = mAlert.alertMessage;
                return alert;
            }
        }
    }
}
