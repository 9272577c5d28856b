/*
 * Runs a sentence test over the phrase list handed in as an extra: showQuestion builds a
 * TestCompleteWordFragment for indexCurrent and registers this activity as its OnClickTestPhrase
 * listener, and nextQuestion advances until past the end, then finishes. The three play methods
 * are that listener's callbacks and share one MediaPlayer field, which each play replaces and
 * finish releases. Phrase audio is read from cached files and falls back to speech through
 * HomeActivity; asset audio stays silent on failure.
 */
package com.jalnotia.conversation;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.base.BaseActivity;
import com.jalnotia.conversation.common.Def;
import com.jalnotia.conversation.common.DefMessage;
import com.jalnotia.conversation.common.Util;
import com.jalnotia.conversation.common.UtilLanguage;
import com.jalnotia.conversation.common.UtilStorage;
import com.jalnotia.conversation.entry.GeneralEntry;
import com.jalnotia.conversation.fragment.TestCompleteWordFragment;
import com.jalnotia.conversation.interfaceobject.OnClickTestPhrase;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * The sentence test: one TestCompleteWordFragment per phrase of the list handed in, each moving on
 * when its sentence is complete. The screen closes after the last phrase.
 */
public class TestActivity extends BaseActivity implements OnClickTestPhrase {
    ArrayList<GeneralEntry> data;
    int indexCurrent = 0;
    MediaPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Util.changeSystemStatusBar(R.color.main_jalnotia, this);
        setContentView(R.layout.activity_test);
        data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra(DefMessage.EXTRA_PHRASE_LIST_DATA);
        initAds(true, true, true, false);
        // With no list or an empty one the screen shows no question.
        if (data != null && !data.isEmpty()) showQuestion();
    }

    private void showQuestion() {
        TestCompleteWordFragment fragment = TestCompleteWordFragment.newInstance(data.get(indexCurrent));
        fragment.setOnClickPhrase(this);
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out)
                .replace(R.id.main_fragment, fragment).commit();
    }

    public void nextQuestion() {
        indexCurrent++;
        // With two phrases, index 1 becomes 2, 2 >= 2, and finish runs instead of data.get(2).
        if (indexCurrent >= data.size()) {
            finish();
            return;
        }
        showQuestion();
    }

    @Override
    public void playSoundSd(int pos) {
        playSound(data.get(pos), data.get(pos).getMp3() + Def.TYPE_MP3_NAME);
    }

    /**
     * An empty path plays the current phrase.
     */
    @Override
    public void playSoundSd(String relativePath) {
        GeneralEntry entry = data.get(indexCurrent);
        playSound(entry, relativePath.equals("") ? entry.getMp3() + Def.TYPE_MP3_NAME : relativePath);
    }

    private void playSound(GeneralEntry entry, String fileName) {
        // Releases any earlier player first, so a new tap stops the sound still playing.
        resetPlayer();
        try {
            File file = UtilStorage.getCacheFile(this, Def.SDCARD_FOLDER + File.separator + entry.getSdcardAudioFolder(), fileName);
            // MediaPlayer keeps its own reference to the descriptor, so the stream can close once
            // setDataSource returns.
            try (FileInputStream inputStream = new FileInputStream(file)) {
                mp.setDataSource(inputStream.getFD());
            }
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            mp.release();
            mp = null;
            HomeActivity.speakUSLocale(entry.getEnglish());
        }
    }

    @Override
    public void playSoundAsset(String relativePath) {
        resetPlayer();
        try {
            AssetFileDescriptor afd = getAssets().openFd(relativePath);
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            mp.release();
            mp = null;
        }
    }

    private void resetPlayer() {
        if (mp != null) mp.release();
        mp = new MediaPlayer();
    }

    @Override
    public void finish() {
        // mp is null after a failed play, hence the check.
        if (mp != null) mp.release();
        super.finish();
    }
}
