package com.jalnotia.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.common.Def;
import com.jalnotia.conversation.common.UtilStorage;
import com.jalnotia.conversation.entry.GeneralEntry;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Job 5: a topic's missing audio is downloaded from the audio server (its stand-in here), unzipped
 * into storage, and the phrases then play from those files.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadAudioTest {
    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder("python3", "stubs/audio-server/serve.py",
                String.valueOf(java.net.URI.create(Def.URL_SERVER).getPort())).redirectErrorStream(true).start();
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Test
    public void downloadedAudioIsUnzippedAndPlayed() {
        ListPharseActivity list = PhraseListTest.openPassedTopic();
        DownloadAudioActivity download = AppDriver.follow(DownloadAudioActivity.class);
        AppDriver.waitUntil(download::isFinishing);

        assertEquals(100, ((ProgressBar) download.findViewById(R.id.progressBar)).getProgress());
        String folder = Def.SDCARD_FOLDER + File.separator + list.data.get(0).getSdcardAudioFolder();
        assertNotNull(UtilStorage.getCacheFile(list, folder, list.data.get(0).getMp3() + Def.TYPE_MP3_NAME));
        assertNotNull(UtilStorage.getCacheFile(list, folder, list.data.get(4).getMp3() + Def.TYPE_MP3_NAME_SLOW));
        assertNull(UtilStorage.getCacheFile(list, folder, Def.AUDIO_ZIP_FILENAME));

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.clearLastSpokenText();
        AppDriver.row((ListView) list.findViewById(R.id.list_phrase), 0).findViewById(R.id.ic_speak).performClick();
        assertNull(tts.getLastSpokenText());
    }

    @Test
    public void failedDownloadShowsTheErrorDialog() {
        GeneralEntry missing = new GeneralEntry();
        missing.setUrlAudio(Def.URL_MP3 + "missing.zip");
        DownloadAudioActivity download = AppDriver.open(DownloadAudioActivity.class,
                new Intent(AppDriver.context(), DownloadAudioActivity.class).putExtra(Def.EXTRA_CATEFORY_ENTRY, missing));
        AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(download.getString(R.string.error_downloading), shadowOf(dialog).getMessage().toString());
        assertFalse(download.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(android.app.Activity.RESULT_FIRST_USER, shadowOf(download).getResultCode());
    }
}
