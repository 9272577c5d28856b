/*
 * Wraps one private SharedPreferences file with a getter and setter per setting, reading each
 * value fresh on every call. Writes use apply, so the new value is visible to reads at once and
 * reaches disk in the background.
 */
package com.jalnotia.conversation.controller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored preferences.
 */
public class ReferenceControl {
    /**
     * Renaming the file or any key below makes earlier stored values unreachable, so the user's
     * choices start over.
     */
    private static final String PREF_NAME = "jalnotia_conversation";
    private static final String KEY_NUM_ADS_APP = "KEY_NUM_ADS_APP";
    private static final String KEY_RATED_APP = "KEY_RATED_APP";
    private static final String KEY_SPEAKER_ERROR = "KEY_SPEAKER_ERROR";
    private static final String KEY_INTERVAL_HAFT_HOUR = "KEY_INTERVAL_HAFT_HOUR";
    private static final String KEY_LANGUAGE_CODE = "KEY_LANGUAGE_CODE";
    /**
     * Four half hours: the favourite reminder comes every two hours until the user picks another
     * interval.
     */
    private static final int DEFAULT_INTERVAL_HAFT_HOUR = 4;

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getIntValue(Context context, String key) {
        // Unset ints read as 0, so the ads counter starts at 0.
        return getPref(context).getInt(key, 0);
    }

    public static void putIntValue(Context context, String key, int value) {
        getPref(context).edit().putInt(key, value).apply();
    }

    public static int getNumAdsApp(Context context) {
        return getIntValue(context, KEY_NUM_ADS_APP);
    }

    public static void setNumAdsApp(Context context, int value) {
        putIntValue(context, KEY_NUM_ADS_APP, value);
    }

    public static boolean isRatedApp(Context context) {
        return getPref(context).getBoolean(KEY_RATED_APP, false);
    }

    public static void setRatedApp(Context context, boolean rated) {
        getPref(context).edit().putBoolean(KEY_RATED_APP, rated).apply();
    }

    public static boolean isSpeakerError(Context context) {
        return getPref(context).getBoolean(KEY_SPEAKER_ERROR, false);
    }

    public static void setSpeakerError(Context context, boolean error) {
        getPref(context).edit().putBoolean(KEY_SPEAKER_ERROR, error).apply();
    }

    /**
     * The favourite reminder interval in half hours, 1-based.
     */
    public static int getIntervalHaftHourReminder(Context context) {
        // Reads with its own default rather than getIntValue's 0; a value written through
        // setIntervalHaftHourReminder replaces that default.
        return getPref(context).getInt(KEY_INTERVAL_HAFT_HOUR, DEFAULT_INTERVAL_HAFT_HOUR);
    }

    public static void setIntervalHaftHourReminder(Context context, int value) {
        putIntValue(context, KEY_INTERVAL_HAFT_HOUR, value);
    }

    public static String getLanguageCode(Context context) {
        // null means no language was ever stored; UtilLanguage relies on that to fall back to the
        // device language.
        return getPref(context).getString(KEY_LANGUAGE_CODE, null);
    }

    public static void setLanguageCode(Context context, String code) {
        getPref(context).edit().putString(KEY_LANGUAGE_CODE, code).apply();
    }
}
