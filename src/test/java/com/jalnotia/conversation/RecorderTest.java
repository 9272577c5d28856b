/*
 * Drives the recorder screen opened from a topic row's cb_recorder control, with clock time
 * advanced through AppDriver.idleFor to step through its start countdown and its own recording
 * limit. The first test writes the take file itself, at the path the recorder derives from the
 * phrase's English text. Playback is observed through ShadowMediaPlayer's media-info provider and
 * create listener. The last test uses Recorder directly to check that each player it creates ends
 * in the END state.
 */
package com.jalnotia.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.common.Def;
import com.jalnotia.conversation.object.Recorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Job 7: the recorder counts down, records the user's voice, stops by button or by its own
 * countdown, and plays the take back.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    @Test
    public void recordStopAndListen() throws Exception {
        HomeActivity home = AppDriver.startApp();
        AppDriver.row(home.findViewById(R.id.listcategory), 0).findViewById(R.id.cb_recorder).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecorderActivity recorder = AppDriver.follow(RecorderActivity.class);
        AppDriver.waitUntil(() -> recorder.curentFragment != null && recorder.curentFragment.getView() != null);
        View stop = recorder.findViewById(R.id.ln_btn_stop);
        View listen = recorder.findViewById(R.id.ln_btn_listen);
        // Listen stays hidden until a take has been recorded.
        assertEquals(View.GONE, listen.getVisibility());

        AppDriver.click(recorder, R.id.ln_btn_record);
        // One second after the tap the countdown shows 2; by 3100 ms in all, recording has begun,
        // which the visible stop button shows.
        AppDriver.idleFor(1000);
        assertEquals("2", ((TextView) recorder.findViewById(R.id.tv_record)).getText().toString());
        AppDriver.idleFor(2100);
        assertEquals(View.VISIBLE, stop.getVisibility());
        // the microphone's part: the take lands in the file the recorder was given
        File take = new File(recorder.getExternalFilesDir(null), Def.SDCARD_FOLDER + "/recorder/"
                + recorder.phraseCurrentEntry.getEnglish().toLowerCase().replaceAll("[?'.,!]", "").trim().replace(" ", "_"));
        // The name is the phrase lower-cased, stripped of ?'.,!, trimmed and with spaces turned to
        // underscores, so "See you" becomes see_you as in the last test. Sixty-four zero bytes are
        // enough for a take to exist.
        try (FileOutputStream out = new FileOutputStream(take)) {
            out.write(new byte[64]);
        }
        AppDriver.click(recorder, R.id.ln_btn_stop);
        assertEquals(View.GONE, stop.getVisibility());
        assertEquals(View.VISIBLE, listen.getVisibility());

        // Counts the sources the player is asked about; one tap on listen must prepare exactly
        // one.
        AtomicInteger played = new AtomicInteger();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.incrementAndGet();
            // MediaInfo(100, 0) describes a 100 ms take with no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        AppDriver.click(recorder, R.id.ln_btn_listen);
        assertEquals(1, played.get());

        AppDriver.click(recorder, R.id.ln_btn_record);
        // A second take without pressing stop: recording runs at 3100 ms, and 9100 ms later the
        // recorder has stopped itself while listen stays clickable.
        AppDriver.idleFor(3100);
        assertEquals(View.VISIBLE, stop.getVisibility());
        AppDriver.idleFor(9100);
        assertEquals(View.GONE, stop.getVisibility());
        assertTrue(listen.isClickable());
    }

    /** Next and previous wait for the topic's phrases; leaving during the start countdown records nothing. */
    @Test
    public void leavingAPhraseEarlyIsSafe() {
        HomeActivity home = AppDriver.startApp();
        AppDriver.row(home.findViewById(R.id.listcategory), 0).findViewById(R.id.cb_recorder).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        List<Runnable> loading = new ArrayList<>();
        // Queues the loading tasks so next and previous are tapped before the topic's phrases
        // exist.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        RecorderActivity recorder = AppDriver.follow(RecorderActivity.class);
        AppDriver.click(recorder, R.id.img_hand_right);
        AppDriver.click(recorder, R.id.img_hand_left);
        // Restoring the executor, then running the queue, lets the load finish after the early
        // taps.
        ShadowPausedAsyncTask.overrideExecutor(null);
        loading.forEach(Runnable::run);
        AppDriver.waitUntil(() -> recorder.curentFragment != null && recorder.curentFragment.getView() != null);

        // Held before moving on, so the check below reads the first phrase's button even after the
        // shown fragment changes.
        View firstStop = recorder.findViewById(R.id.ln_btn_stop);
        AppDriver.click(recorder, R.id.ln_btn_record);
        // Leaves the phrase inside the start countdown; at 3100 ms, when recording would have
        // begun, the first phrase's stop button is still hidden.
        AppDriver.click(recorder, R.id.img_hand_right);
        AppDriver.idleFor(3100);
        assertEquals(View.GONE, firstStop.getVisibility());
    }

    /** A take that finished playing, or that can't be played, gives its player back. */
    @Test
    public void playersOfATakeAreReleased() throws Exception {
        // see_you is the name the recorder derives from "See you".
        File take = new File(AppDriver.context().getExternalFilesDir(null), Def.SDCARD_FOLDER + "/recorder/see_you");
        take.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(take)) {
            out.write(new byte[64]);
        }
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each new player's shadow in creation order: index 0 is the playback that
        // completes, and index 1 is the one that cannot play.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Recorder recorder = new Recorder(AppDriver.context(), "See you");
        // playSoundRecorded returns the take's duration, here the provider's 100 ms.
        assertEquals(100, recorder.playSoundRecorded());
        // Runs past the 100 ms duration so playback completes before stop is called.
        AppDriver.idleFor(200);
        recorder.stopPlayRecorded();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // A null media info makes the source unplayable; the call returns 0, and the player it
        // made still ends in END.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        assertEquals(0, recorder.playSoundRecorded());
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }
}
