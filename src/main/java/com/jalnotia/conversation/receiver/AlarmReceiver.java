/*
 * Shows one randomly chosen reminder phrase as a notification when triggered. onReceive loads the
 * reminder entries from BookMarkDB and picks an index with UtilRandom. It puts the English text in
 * the title and the translation in the body, and the chosen index travels to HomeActivity as an
 * intent extra. Notification building mirrors AlarmLearnDailyReceiver, including the shared
 * channel and ids, so this post replaces a visible learn-daily notification with the same id.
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
import com.jalnotia.conversation.common.UtilRandom;
import com.jalnotia.conversation.database.BookMarkDB;
import com.jalnotia.conversation.entry.GeneralEntry;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {
    private final int mId = 602;
    ArrayList<GeneralEntry> entries;
    final int NOTIFY_ID = 111; // ID of notification
    /**
     * The previous pick, -1 before any; it is handed to UtilRandom along with the bounds.
     */
    int pos = -1;
    private NotificationManager notifManager;

    @Override
    public void onReceive(Context context, Intent intent) {

        BookMarkDB bookMarkDB = new BookMarkDB(context);
        entries = bookMarkDB.getAllRemindEntry();
        // No reminders means no notification, which also keeps size()-1 from going negative.
        if (entries == null || entries.size() == 0) {
            return;
        }
        // The bounds passed are 0 and size-1, for example 0 and 4 for five entries.
        pos = UtilRandom.getRandomIndex(pos, 0, entries.size() - 1);
        String titleWord = entries.get(pos).getEnglish();
        String meanWord = entries.get(pos).getTranslate();
        Intent resultIntent = new Intent(context, HomeActivity.class);
        // The extra holds a position in the reminder list as loaded here, not a database key.
        resultIntent.putExtra("EXTRA_PHRASE_ENTRY_POS", pos);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing pending intent has its extras
        // replaced, so a tap carries the most recently picked position.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
// Build the pending intent that executes the activity
        PendingIntent intentBack = TaskStackBuilder.create(context)
                .addNextIntent(resultIntent)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On O and later a channel is mandatory, and the helper supplies it.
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
            // Auto-cancel clears the notification on tap, and insistent keeps the sound repeating
            // until then.
            notice.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
            notificationManager.notify(mId, notice);
        }
    }

    /**
     * Returns a builder on the shared channel id, creating the channel with high importance and
     * vibration only if it does not exist yet. Below O it returns null.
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
                // Off and on durations in milliseconds. They are fixed at channel creation, so
                // editing them has no effect where the channel already exists.
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notifManager.createNotificationChannel(mChannel);
            }
            notificationBuilder = new NotificationCompat.Builder(context, "my_package_channel_1");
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
