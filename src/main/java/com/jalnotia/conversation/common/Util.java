/*
 * Static helpers for an Android app, with no shared state; each method takes what it needs as
 * arguments. They locate the conversation database on device storage, copy files, shift-decode
 * strings, tint the status bar, schedule repeating reminder alarms and open the translation
 * screens. Both alarm methods cancel their earlier alarm before scheduling a new one, so calling
 * them again replaces the schedule.
 */
package com.jalnotia.conversation.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.base.BasePlusTranslateActivity;
import com.jalnotia.conversation.controller.ReferenceControl;
import com.jalnotia.conversation.receiver.AlarmLearnDailyReceiver;
import com.jalnotia.conversation.receiver.AlarmReceiver;
import com.jalnotia.conversation.translate.DictionaryActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * All function common
 */

public class Util {

    public static String getDatabaseCommunicatePath(Context context) {
        // Returns null when the database file cannot be found, so callers must check for null
        // before opening it.
        return getDatabasePath(context, getDatabaseCommunicateName());
    }

    public static String getDatabaseCommunicateName() {
        return "english_conversation_v5.db";
    }
    
    public static String getDatabasePath(Context context, String dbName) {
        // The storage directory comes from UtilStorage, which is given a 5242880-byte (5 MiB)
        // threshold.
        File downloadDir = UtilStorage.getStorageDirByMinFreeSpace(context,
                "jalnotia.englishconversation", 5242880L, true);
        if (downloadDir == null) {
            return null;
        }
        // Resolves to <storage dir>/data/<dbName>. Only the file's existence is checked, not
        // whether it is readable or valid.
        File databaseFile = new File(downloadDir, "data" + File.separator + dbName);
        if (!databaseFile.exists()) {
            return null;
        }
        return databaseFile.getAbsolutePath();
    }

    /**
     * Tints the status bar on pre-Lollipop devices.
     */
    @SuppressLint("NewApi")
    public static void changeSystemStatusBar(int res, Activity activity) {
        // On Lollipop and later nothing is changed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        } else {
            // On KitKat the status bar is made translucent first, so the tint view drawn behind it
            // can show through.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams winParams = window.getAttributes();
                winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(winParams);
            }
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(res);
        }
    }

    /**
     * Shifts every char back by (shift % 10) + '1'; a resulting '@' becomes a space.
     */
    public static String decryption(String input, int shift) {
        String out = "";
        if (input == null || input.equals("")) {
            return out;
        }
        // The shift becomes a character offset. For example, shift 13 gives 13 % 10 = 3, plus '1'
        // (49) = 52, so each char code is lowered by 52.
        shift = (shift % 10) + '1';
        for (char k : input.toCharArray()) {
            int i = k - shift;
            // A result of 64 ('@') is turned into 32 (space), so spaces can be encoded as '@' plus
            // the offset.
            if (i == 64) {
                i = 32;
            }
            out += Character.toString((char) i);
        }
        return out;
    }

    public static void copyFile(File sourceLocation, File targetLocation)
            throws IOException {

        if (targetLocation == null || sourceLocation == null || !sourceLocation.exists()) {
            throw new IOException("Old location does not exist when transferring "
                    + sourceLocation
                    + " to "
                    + targetLocation);
        }

        // The target file is created if absent. The stream is then opened with append false, so
        // any existing content is truncated.
        if (!targetLocation.exists()) {
            targetLocation.createNewFile();
        }
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(sourceLocation));
        BufferedOutputStream out;
        try {
            out = new BufferedOutputStream(new FileOutputStream(targetLocation, false));
        } catch (IOException e) {
            // If the output cannot be opened, the already opened input is closed before
            // rethrowing, so it does not leak.
            in.close();
            throw e;
        }

        // Copy the bits from input stream to output stream
        byte[] buf = new byte[Def.DEFAULT_BUFFER_SIZE];
        int len;
        try {
            while ((len = in.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            // A read or write failure is rethrown as a new IOException naming both paths. The
            // original exception is not attached.
            throw new IOException("IOException when transferring "
                    + sourceLocation.getPath()
                    + " to "
                    + targetLocation.getPath());
        } finally {
            // Close failures are swallowed so that both streams are always attempted.
            try {
                out.close();
            } catch (IOException e) {
            }
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Minutes are not capped at 59. For example, 125 gives "02:05" and 3725 gives "62:05".
     */
    public static String toMinuteString(int second) {
        return String.format("%02d", second / 60) + ":"
                + String.format("%02d", (second % 60));

    }

    public static int getImageId(Context context, String imgName) {
        // Looks up a drawable by its resource name. Android returns 0 when no such drawable
        // exists.
        return context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
    }

    public static void setAlarmLearnDaily(Context context, int day) {
        // Request code 0 with the same receiver intent matches the previously scheduled
        // PendingIntent, so the cancel below removes the old alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmLearnDailyReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
        // The first trigger is one full period from now, then it repeats every period. For
        // example, day 2 fires after 48 hours and then every 48 hours. The int times long
        // multiplication is done in long.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + day * AlarmManager.INTERVAL_DAY, day * AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    public static void setAlarmLearnWordFav(Context context) {
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
        // The interval is counted in half-hours, so a stored value of 4 repeats every 2 hours.
        int periodTime = ReferenceControl.getIntervalHaftHourReminder(context);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + periodTime * AlarmManager.INTERVAL_HALF_HOUR, periodTime * AlarmManager.INTERVAL_HALF_HOUR, alarmIntent);
    }

    /**
     * Opens the plus-translate screen
     * @param text input english sentence
     */
    public static void startPlusTranslate(final Activity activity, final String text) {
        Intent it = new Intent(activity, BasePlusTranslateActivity.class);
        it.putExtra("EXTRA_PHRASE", text);
        activity.startActivity(it);
        activity.overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
    }

    /**
     * Translate, look up dictionary
     * @param text input english sentence
     * @param fromLang language code input
     */
    public static void translate(final Activity activity, final String text, final String fromLang) {
        // Without a connection only a toast is shown and no screen opens.
        if (!UtilFunction.isOnline(activity)){
            UtilToast.showMessage(R.string.no_internet_connect_translate, activity);
            return;
        }

        Intent it = new Intent(activity, DictionaryActivity.class);
        it.putExtra("EXTRA_WORD_TRANSLATE", text);
        it.putExtra("EXTRA_FROM_TRANSLATE", fromLang);
        // The target language is taken from the user's language setting via UtilLanguage.
        it.putExtra("EXTRA_TO_TRANSLATE", UtilLanguage.getLanguageCode(activity));
        activity.startActivity(it);
        activity.overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
    }

    public static String getPrimaryKey(String key1, String key2) {
        // Joins the two keys with "|"; for example, "a" and "b" give "a|b".
        return key1 + "|" + key2;
    }

    public static int getSreenWidth(Context context, double rate){
        // Scales the display width in pixels and truncates the result. For example, 1080 with a
        // rate of 0.5 gives 540.
        return (int)(context.getResources().getDisplayMetrics().widthPixels * rate);
    }
}
