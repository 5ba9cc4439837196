package com.garlavo.android.cntv.fragment.component.tvlive.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.component.LaunchDispatcherActivity;
import com.garlavo.android.cntv.application.database.AlertDatabase;
import com.garlavo.common.application.extra.Extras;

/**
 * Receives AlertManager's alarm and shows the program's reminder as a notification that opens
 * the app. A reminder removed since its alarm was set is not shown: removing leaves the alarm.
 */
public class AlertReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "alerts";

    @Override
    public void onReceive(Context context, Intent intent) {
        AlertDatabase.createInstance(context);
        AlertDatabase.Alert alert = AlertDatabase.getInstance().queryExactly(
                intent.getStringExtra(Extras.key(K.ALERT.CHANNEL)), intent.getLongExtra(Extras.key(K.ALERT.START_TIME), 0));
        if (alert == null) {
            return;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, LaunchDispatcherActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(intent.getStringExtra(Extras.key(K.ALERT.ALERT_MESSAGE)))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build();
        manager.notify(alert.hashCode(), notification);
    }
}
