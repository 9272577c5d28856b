/*
 * Drives the app under Robolectric to check the more-apps list and what finishing a screen leads
 * to. One test marks a package installed through the shadow package manager, opens the list from
 * the toolbar menu and checks row order, the OPEN label and the store and share intents. Another
 * finishes a test screen repeatedly and expects each promoted app in turn, then the rating screen,
 * then nothing. The last clears the active network and expects finishing to start no activity.
 */
package com.jalnotia.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.awabeapp.AdmodJalnotiaAppActivity;
import com.jalnotia.conversation.awabeapp.AppEntry;
import com.jalnotia.conversation.awabeapp.DefJalnotiaApp;
import com.jalnotia.conversation.awabeapp.JalnotiaAppActivity;
import com.jalnotia.conversation.awabeapp.RatingJalnotiaAppActivity;
import com.jalnotia.conversation.controller.ReferenceControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 13 and 14: the app list from the shipped app database, and what leaving a screen shows:
 * a promoted app not installed, then the rating prompt once.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    /**
     * Registers a PackageInfo that has only its package name set with the shadow package manager,
     * so package queries report that package as installed.
     */
    static void install(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * The id must name a TextView inside row; any other view type fails the cast.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void appListPutsInstalledAppsLastAndLeavesThisAppOut() {
        // The package is marked installed before the app starts, so the list built afterwards
        // already sees it as installed.
        install(AppDriver.context(), "com.example.grammar");
        HomeActivity home = AppDriver.startApp();
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_more_app, 0);
        JalnotiaAppActivity apps = AppDriver.follow(JalnotiaAppActivity.class);
        ListView list = apps.findViewById(R.id.list_app);
        // The assertions read the adapter, so the test waits until one is set instead of reading
        // it straight away.
        AppDriver.waitUntil(() -> list.getAdapter() != null);

        // Three rows come back: the two apps not installed first, then the installed one last.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Vocabulary Cards", text(AppDriver.row(list, 0), R.id.tv_title));
        assertEquals("Listening Practice", text(AppDriver.row(list, 1), R.id.tv_title));
        View installed = AppDriver.row(list, 2);
        assertEquals("Grammar Drills", text(installed, R.id.tv_title));
        assertEquals("OPEN", text(installed, R.id.tv_install));

        AppDriver.row(list, 0).findViewById(R.id.tv_install).performClick();
        Intent store = shadowOf(apps).getNextStartedActivity();
        assertEquals("market://details?id=com.example.vocabulary", store.getDataString());
        AppDriver.row(list, 0).findViewById(R.id.btn_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(apps).getNextStartedActivity().getAction());
    }

    @Test
    public void leavingAScreenPromotesEachAppOnceThenAsksForARatingOnce() {
        // appList is static and can outlive an earlier test, so clearing it lets the wait below
        // see a fresh load of three entries.
        DefJalnotiaApp.appList = null;
        HomeActivity home = AppDriver.startApp();
        AppDriver.waitUntil(() -> DefJalnotiaApp.appList != null && DefJalnotiaApp.appList.size() == 3);
        // Promotions are expected in this order, one for each finished screen.
        String[] promoted = {"com.example.vocabulary", "com.example.grammar", "com.example.listening"};

        for (String packageName : promoted) {
            AppDriver.open(TestActivity.class, new Intent(home, TestActivity.class)).finish();
            AdmodJalnotiaAppActivity promotion = AppDriver.follow(AdmodJalnotiaAppActivity.class);
            assertEquals(packageName, ((AppEntry) promotion.getIntent().getSerializableExtra(
                    AdmodJalnotiaAppActivity.EXTRA_APP_ENTRY)).getStrpackage());
            // The value stored under the package name reads 1 once its promotion has been shown.
            assertEquals(1, ReferenceControl.getIntValue(home, packageName));
            // A back press must leave the promotion open; only the cancel view closes it.
            promotion.onBackPressed();
            assertFalse(promotion.isFinishing());
            AppDriver.click(promotion, R.id.tv_cancel);
            assertTrue(promotion.isFinishing());
        }

        // With all three apps promoted, the next finished screen brings up the rating screen
        // instead.
        AppDriver.open(TestActivity.class, new Intent(home, TestActivity.class)).finish();
        RatingJalnotiaAppActivity rating = AppDriver.follow(RatingJalnotiaAppActivity.class);
        AppDriver.click(rating, R.id.tv_rate);
        assertTrue(ReferenceControl.isRatedApp(home));
        // The rate view opens the store page for this app's own package.
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(rating).getNextStartedActivity().getDataString());

        // Once the app is rated, finishing a screen still closes it but starts nothing further.
        Activity leaving = AppDriver.open(TestActivity.class, new Intent(home, TestActivity.class));
        leaving.finish();
        assertNull(shadowOf(leaving).getNextStartedActivity());
        assertTrue(leaving.isFinishing());
    }

    @Test
    public void offlineALeftScreenJustCloses() {
        Activity leaving = AppDriver.open(TestActivity.class, new Intent(AppDriver.context(), TestActivity.class));
        // A null active network reports no connection, so finishing starts no promotion and the
        // screen simply closes.
        shadowOf((ConnectivityManager) leaving.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        leaving.finish();
        assertNull(shadowOf(leaving).getNextStartedActivity());
        assertTrue(leaving.isFinishing());
    }
}
