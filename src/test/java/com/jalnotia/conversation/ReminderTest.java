/*
 * Checks the two alarms the home screen schedules and what their receivers post. AlarmReceiver
 * turns a remind-flagged bookmark into a notification whose tap intent reopens HomeActivity on the
 * favourites list at that phrase. AlarmLearnDailyReceiver posts a notification titled with the app
 * name. OnBootReceiver must leave two alarms scheduled. Receivers are called directly with a plain
 * Intent instead of being fired by the alarm manager.
 */
package com.jalnotia.conversation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.common.Def;
import com.jalnotia.conversation.database.BookMarkDB;
import com.jalnotia.conversation.database.CommunicateDB;
import com.jalnotia.conversation.entry.GeneralEntry;
import com.jalnotia.conversation.receiver.AlarmLearnDailyReceiver;
import com.jalnotia.conversation.receiver.AlarmReceiver;
import com.jalnotia.conversation.receiver.OnBootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Job 12: both reminders are scheduled, posted as notifications and rescheduled after boot; the
 * phrase reminder opens the favourites at its phrase.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Reads every notification posted so far through the NotificationManager shadow.
     */
    static List<android.app.Notification> posted(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void remindersAreScheduledPostedAndOpenTheFavourite() {
        HomeActivity home = AppDriver.startApp();
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        // Starting the app alone schedules both reminders.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        // The third phrase of topic 1 is saved as a bookmark with the remind flag, making it a
        // candidate for the phrase reminder.
        GeneralEntry phrase = new CommunicateDB(home).getListPharse(1).get(2);
        phrase.setRemind(true);
        new BookMarkDB(home).addBookmarkEntry(phrase);

        new AlarmReceiver().onReceive(home, new Intent());
        Notification notification = posted(home).get(0);
        assertEquals(phrase.getEnglish(), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(phrase.getTranslate(), notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        // Position 0 is the phrase's index among the saved favourites, not its index 2 in the
        // topic.
        assertEquals(0, opened.getIntExtra(Def.EXTRA_PHRASE_ENTRY_POS, -1));

        HomeActivity atPhrase = AppDriver.open(HomeActivity.class, opened);
        AppDriver.waitUntil(() -> atPhrase.findViewById(R.id.list_fav) != null
                && ((ListView) atPhrase.findViewById(R.id.list_fav)).getAdapter() != null);
        assertEquals(atPhrase.getString(R.string.favorite), ((Toolbar) atPhrase.findViewById(R.id.toolbar)).getTitle());
        // Time moves 400 ms before the row's colour is read, so the marking of the opened phrase
        // has run.
        AppDriver.idleFor(400);
        assertEquals(atPhrase.getResources().getColor(R.color.text_red_500_color),
                FavoriteTest.colorOfRow(atPhrase.findViewById(R.id.list_fav), 0));
    }

    @Test
    public void dailyReminderPostsAndBootReschedules() {
        Context context = AppDriver.context();
        new AlarmLearnDailyReceiver().onReceive(context, new Intent());
        assertEquals(context.getString(R.string.app_name), posted(context).get(0).extras.getString(Notification.EXTRA_TITLE));

        new OnBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(2, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }
}
