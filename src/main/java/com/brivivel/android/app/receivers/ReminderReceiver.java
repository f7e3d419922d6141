/*
 * setAlarm schedules a broadcast back to this receiver a number of minutes before a session
 * starts, cancel removes it, and onReceive posts the notification. Alarms and notifications are
 * both keyed by session id: the data Uri carries the id for AlarmManager, and notify uses it as
 * the tag. Because cancel rebuilds the same data Uri, it needs only the id that setAlarm was
 * given.
 */
package com.brivivel.android.app.receivers;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.brivivel.confz9c0r4.R;

import org.threeten.bp.ZonedDateTime;

/**
 * Session reminders: alarms kept under the session id, and the notification posted when one is
 * due.
 */
public class ReminderReceiver extends BroadcastReceiver {
    static final String CHANNEL_ID = "reminders";
    static final String EXTRA_APP_ID = "app_id";
    static final String EXTRA_EVENT_ID = "event_id";
    static final String EXTRA_SESSION_ID = "session_id";
    static final String EXTRA_EVENT_NAME = "event_name";

    /**
     * Sets (or moves) the alarm of sessionId to reminder minutes before start.
     */
    public static void setAlarm(Context context, String appId, String eventId, String sessionId,
                                String eventName, ZonedDateTime start, int reminder) {
        // These extras travel inside the PendingIntent; onReceive reads the session id and the
        // event name back out of them.
        Intent intent = intent(context, sessionId)
                .putExtra(EXTRA_APP_ID, appId)
                .putExtra(EXTRA_EVENT_ID, eventId)
                .putExtra(EXTRA_SESSION_ID, sessionId)
                .putExtra(EXTRA_EVENT_NAME, eventName);
        // Example: a start of 10:00 with reminder 15 fires at 9:45, and reminder 0 fires at the
        // start itself. set replaces any alarm with a matching PendingIntent, and RTC_WAKEUP wakes
        // the device.
        alarmManager(context).set(AlarmManager.RTC_WAKEUP,
                start.minusMinutes(reminder).toInstant().toEpochMilli(), pendingIntent(context, intent));
    }

    public static void cancel(Context context, String id) {
        // The intent is rebuilt without extras. Intent matching ignores extras and compares the
        // data Uri, so this finds the PendingIntent that setAlarm registered.
        alarmManager(context).cancel(pendingIntent(context, intent(context, id)));
    }

    /**
     * The data Uri makes the intents of two ids differ, so each id has its own alarm.
     */
    private static Intent intent(Context context, String id) {
        return new Intent(context, ReminderReceiver.class).setData(Uri.parse("reminder://" + id));
    }

    private static PendingIntent pendingIntent(Context context, Intent intent) {
        // Every alarm uses request code 0, so only the data Uri tells them apart.
        // FLAG_UPDATE_CURRENT puts the newest extras into a matching PendingIntent, and
        // FLAG_IMMUTABLE keeps the sender from filling it in.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. Creating an existing channel id again
        // does not duplicate it, so running this on every broadcast is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The session id is the tag and 0 is the id, so a second reminder for the same session
        // replaces the first notification. Auto cancel removes the notification when it is tapped.
        manager.notify(intent.getStringExtra(EXTRA_SESSION_ID), 0,
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.icon_31)
                        .setContentTitle(intent.getStringExtra(EXTRA_EVENT_NAME))
                        .setContentText(context.getString(R.string.reminder_starts_soon))
                        .setAutoCancel(true)
                        .build());
    }
}
