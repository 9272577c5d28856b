/*
 * Static helpers with no shared state, each taking the Context or Activity it works on: view
 * fades, device and network checks, opening, sharing and finding apps in the store, and the shift
 * that turns ids into file names.
 */
package com.jalnotia.conversation.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Small helpers shared by the screens: fades, connectivity, other apps and the store.
 */
public class UtilFunction {

    public static void fadein(Activity activity, int viewId, int duration) {
        fadeInView(activity.findViewById(viewId), duration);
    }

    public static void fadeInView(View view, int duration) {
        // A missing view, such as an id not in the activity's layout, is ignored.
        if (view == null) return;
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInstall(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of the package, or its web page when no store app is there.
     */
    public static void gotoAppMarket(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // Runs only if no app handles market: links.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Null when the package isn't installed or has no launcher entry; then nothing opens.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void share(Context context, String name, String des, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        // The text is three lines: name, description, then the store web link for the package.
        intent.putExtra(Intent.EXTRA_TEXT, name + "\n" + des
                + "\nhttps://play.google.com/store/apps/details?id=" + packageName);
        context.startActivity(Intent.createChooser(intent, name));
    }

    public static void sleep(long millis) {
        try {
            // An interrupt ends the sleep early and is swallowed; Thread.sleep clears the thread's
            // interrupted status when it throws.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    public static boolean isLandScape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        // The mask keeps the size bits, so LARGE and XLARGE screens both count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The inverse of Util.decryption: shifts every char forward by (shift % 10) + '1', a space
     * first becoming '@'. It names the phrase audio files from their ids.
     */
    public static String encryption_(String input, int shift) {
        StringBuilder out = new StringBuilder();
        // With shift 12 the offset is 2 + 49 = 51, so '7' (55) becomes char 106 and a space (64
        // first) becomes 115; a negative shift keeps its sign under %, so -3 gives 46.
        shift = (shift % 10) + '1';
        for (char k : input.toCharArray()) {
            out.append((char) ((k == ' ' ? 64 : k) + shift));
        }
        return out.toString();
    }
}
