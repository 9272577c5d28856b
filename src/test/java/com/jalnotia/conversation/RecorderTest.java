package com.jalnotia.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.common.Def;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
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
        assertEquals(View.GONE, listen.getVisibility());

        AppDriver.click(recorder, R.id.ln_btn_record);
        AppDriver.idleFor(1000);
        assertEquals("2", ((TextView) recorder.findViewById(R.id.tv_record)).getText().toString());
        AppDriver.idleFor(2100);
        assertEquals(View.VISIBLE, stop.getVisibility());
        // the microphone's part: the take lands in the file the recorder was given
        File take = new File(recorder.getExternalFilesDir(null), Def.SDCARD_FOLDER + "/recorder/"
                + recorder.phraseCurrentEntry.getEnglish().toLowerCase().replaceAll("[?'.,!]", "").trim().replace(" ", "_"));
        try (FileOutputStream out = new FileOutputStream(take)) {
            out.write(new byte[64]);
        }
        AppDriver.click(recorder, R.id.ln_btn_stop);
        assertEquals(View.GONE, stop.getVisibility());
        assertEquals(View.VISIBLE, listen.getVisibility());

        AtomicInteger played = new AtomicInteger();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        AppDriver.click(recorder, R.id.ln_btn_listen);
        assertEquals(1, played.get());

        AppDriver.click(recorder, R.id.ln_btn_record);
        AppDriver.idleFor(3100);
        assertEquals(View.VISIBLE, stop.getVisibility());
        AppDriver.idleFor(9100);
        assertEquals(View.GONE, stop.getVisibility());
        assertTrue(listen.isClickable());
    }
}
