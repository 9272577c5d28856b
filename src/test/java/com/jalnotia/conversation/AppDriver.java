package com.jalnotia.conversation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalnotia.awabeconversation.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part: starts activities the way Android would, runs the main looper while
 * background work finishes, and follows the activities the app starts.
 */
final class AppDriver {
    private AppDriver() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the app's clock on, running what was posted for that time. */
    static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds; background threads go on meanwhile. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** The last activity the app started of that class, or null. Drains the started list. */
    static Intent started(Class<? extends Activity> activityClass) {
        Intent found = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(activityClass.getName())
                    && found == null) {
                found = next;
            }
        }
        return found;
    }

    /** Opens the activity of that class that the app asked for. */
    static <T extends Activity> T follow(Class<T> activityClass) {
        Intent intent = started(activityClass);
        assertNotNull(activityClass.getSimpleName() + " was not started", intent);
        return open(activityClass, intent);
    }

    /** From the launcher to HomeActivity with the level 1 topics listed. */
    static HomeActivity startApp() {
        Context context = context();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        open(SplashActivity.class, launch);
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        HomeActivity home = follow(HomeActivity.class);
        waitUntil(() -> {
            ListView list = home.findViewById(R.id.listcategory);
            return list != null && list.getAdapter() != null;
        });
        return home;
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /** The row view the list shows for a position, laid out as on screen. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, (ViewGroup) list);
    }
}
