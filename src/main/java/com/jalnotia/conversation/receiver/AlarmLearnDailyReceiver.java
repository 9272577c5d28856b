/*
 * Posts a fixed reminder notification titled with the app name; tapping it opens HomeActivity.
 * onReceive builds the tap intent and, on Android O and later, delegates to
 * setNotificationCompatBuilder, which creates the notification channel on first use. Older
 * versions build the notification inline with insistent and auto-cancel flags. The channel id and
 * both notification ids match AlarmReceiver, so a post from either receiver replaces the other's
 * visible notification with the same id.
 */
package com.jalnotia.conversation.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.HomeActivity;

public class AlarmLearnDailyReceiver extends BroadcastReceiver {
    /**
     * Id used only for the pre-O notification; posting again with it replaces the earlier one.
     */
    private final int mId = 602;
    final int NOTIFY_ID = 111; // ID of notification
    private NotificationManager notifManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        String titleWord = context.getString(R.string.app_name);
        String meanWord = context.getString(R.string.alarm_learn_daily);

        Intent resultIntent = new Intent(context, HomeActivity.class);
        // CLEAR_TOP brings an existing HomeActivity forward and removes the activities above it
        // instead of stacking another. Request code 0 with FLAG_UPDATE_CURRENT reuses one pending
        // intent across alarms, and FLAG_IMMUTABLE is required on recent Android versions.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
// Build the pending intent that executes the activity
        PendingIntent intentBack = TaskStackBuilder.create(context)
                .addNextIntent(resultIntent)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The helper returns null below O, so it is only called on this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder notificationCompatBuilder = setNotificationCompatBuilder(context, titleWord, meanWord, intentBack);
            notificationManager.notify(NOTIFY_ID, notificationCompatBuilder.build());
        } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(titleWord)
                    .setContentText(meanWord);
            mBuilder.setContentIntent(intentBack);
            Notification notice = mBuilder
                    .build();
            // FLAG_INSISTENT repeats the sound until the notification is opened or dismissed;
            // assigning flags overwrites whatever build() set.
            notice.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
            notificationManager.notify(mId, notice);
        }


    }

    /**
     * Looks the channel up before creating it, because a channel's settings are fixed once it
     * exists. The lazily cached notifManager serves later calls on this receiver instance.
     */
    private NotificationCompat.Builder setNotificationCompatBuilder(Context context, String titleWord, String meanWord, PendingIntent intentBack) {
        NotificationCompat.Builder notificationBuilder = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (notifManager == null) {
                notifManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            NotificationChannel mChannel = notifManager.getNotificationChannel("my_package_channel_1");
            if (mChannel == null) {
                mChannel = new NotificationChannel("my_package_channel_1", "my_package_channel",
                        NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription("my_package_first_channel");
                mChannel.enableVibration(true);
                // The pattern alternates wait and vibrate durations in milliseconds, starting with
                // a wait.
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notifManager.createNotificationChannel(mChannel);
            }
            notificationBuilder = new NotificationCompat.Builder(context, "my_package_channel_1");
            // DEFAULT_ALL requests default sound, vibration and lights, though on O and later the
            // channel's settings govern.
            notificationBuilder
                    .setContentTitle(titleWord)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentText(meanWord)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(intentBack)
                    .setTicker(meanWord);
        }
        return notificationBuilder;
    }
}
