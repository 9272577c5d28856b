/*
 * Shows one phrase at a time in a RecorderFragment and lets the user step through a phrase list
 * with the hand buttons. The list comes straight from the launching intent, or, when the intent
 * carries a category entry, from a ServerDataController task. That task's reply reaches the
 * handler field, which stores the list, passes it to BookMarkDB and builds the first fragment. In
 * category mode both buttons pick an index through UtilRandom; otherwise they step through the
 * list and wrap around. playSound plays the current phrase's cached mp3 on one reused MediaPlayer
 * and falls back to HomeActivity.speakUSLocale when playback throws.
 */
package com.jalnotia.conversation;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.base.BaseActivity;
import com.jalnotia.conversation.common.Def;
import com.jalnotia.conversation.common.Util;
import com.jalnotia.conversation.common.UtilFunction;
import com.jalnotia.conversation.common.UtilLanguage;
import com.jalnotia.conversation.common.UtilRandom;
import com.jalnotia.conversation.common.UtilStorage;
import com.jalnotia.conversation.common.UtilToast;
import com.jalnotia.conversation.common.WebserviceMess;
import com.jalnotia.conversation.controller.ServerDataController;
import com.jalnotia.conversation.database.BookMarkDB;
import com.jalnotia.conversation.entry.GeneralEntry;
import com.jalnotia.conversation.fragment.RecorderFragment;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class RecorderActivity extends BaseActivity {
    /**
     * One player reused by every playSound call; it is null until the first play and again after a
     * failed play, and finish releases it.
     */
    private MediaPlayer mp;
    ArrayList<GeneralEntry> data = new ArrayList<GeneralEntry>();
    /**
     * Entry on screen now; playSound reads its audio folder and, on failure, its English text.
     */
    GeneralEntry phraseCurrentEntry = new GeneralEntry();
    GeneralEntry categoryEntry = new GeneralEntry();
    /**
     * Index in data of the phrase on screen; it starts at the intent's position extra, which
     * defaults to 0.
     */
    int indexCurrent = 0;
    /**
     * Stays -1 when the intent has no category entry; any other value switches to server loading
     * and random navigation.
     */
    int categoryId = -1;
    RecorderFragment curentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        // Volume keys adjust the music stream while this screen is open, which is the stream the
        // player uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Util.changeSystemStatusBar(R.color.background_green_600_color, this);
        setContentView(R.layout.activity_recorder);

        // Both extras are optional; without the list extra data is null, which initSpeakPhrase and
        // the navigation methods treat as empty and simply return.
        data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra("EXTRA_PHRASE_LIST_DATA");
        indexCurrent = getIntent().getIntExtra("EXTRA_POSITION_PHRASE_ENTRY", 0);

        categoryEntry = (GeneralEntry) getIntent().getSerializableExtra("EXTRA_CATEFORY_ENTRY");
        if (categoryEntry != null) {
            categoryId = categoryEntry.getId();
        }
        //controls
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                RecorderActivity.this.finish();
            }
        });
        findViewById(R.id.img_hand_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                nextQuestion();
            }
        });
        findViewById(R.id.img_hand_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                previousQuestion();
            }
        });

        initAds(true, true, true, false);
        //init fragment
        if (categoryId != -1) {
            // Category mode: the list is fetched asynchronously, and the first fragment is built
            // in handler once the reply arrives.
            getData();
        } else {
            UtilFunction.fadein(this, R.id.main_fragment, 1200);
            // List mode: the intent's list is shown at once, starting at indexCurrent.
            initSpeakPhrase();
        }

        // In category mode the list may not be loaded yet, so this call does nothing while data is
        // null or empty; handler calls downloadAudio again after loading.
        downloadAudio();
    }

    /**
     * Only the first phrase's mp3 in the category's cache folder is checked. If getCacheFile
     * returns a file, it returns without downloading; otherwise it opens DownloadAudioActivity
     * when online or shows a toast when offline. It needs a category entry and a non-empty list.
     */
    private void downloadAudio() {
        if (categoryEntry != null && data != null && !data.isEmpty()) {
            File file = UtilStorage.getCacheFile(this, "jalnotia.englishconversation" + File.separator + categoryEntry.getSdcardAudioFolder(),
                    data.get(0).getMp3() + ".mp3");
            if (file != null) {
                return;
            }

            if (!UtilFunction.isOnline(this)) {
                UtilToast.showMessage(getString(R.string.no_internet_connect_download_audio), this);
                return;
            }

            Intent intent = new Intent(this, DownloadAudioActivity.class);
            intent.putExtra("EXTRA_CATEFORY_ENTRY", categoryEntry);
            startActivity(intent);
        }
    }

    private void initSpeakPhrase() {
        if (data == null || data.size() == 0) {
            return;
        }
        if (categoryId != -1) {
            // Category mode replaces the intent's position with UtilRandom.getRandomIndex, given
            // the current index and the range 0 to size - 1.
            indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        }
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment);
    }

    private void getData() {
        WebserviceMess message = new WebserviceMess();
        // The category's type serves as the message id and its id as the payload; the reply is
        // delivered to handler.
        message.setMessId(categoryEntry.getType());
        message.setData(categoryId);
        ServerDataController async = new ServerDataController(RecorderActivity.this,
                handler, message);
        async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void getAllData() {
        WebserviceMess message = new WebserviceMess();
        message.setMessId(Def.MESS_ID_GET_ALL_LIST_PHRASE);
        ServerDataController async = new ServerDataController(RecorderActivity.this,
                handler, message);
        async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        findViewById(R.id.prb_loading).setVisibility(View.VISIBLE);
    }

    /**
     * Fade variant used for the first phrase. The two-argument overload slides for navigation.
     * Both replace the container content under the tag "fragment", so only one phrase fragment
     * stays in it.
     */
    protected void changeFragment(Fragment targetFragment) {
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fade_in,
                R.animator.fade_out).replace(R.id.main_fragment, targetFragment, "fragment").commit();
    }

    /**
     * Receives the ServerDataController reply. A null obj returns early, leaving the loading
     * indicator and the screen as they were. data must be assigned before initSpeakPhrase and
     * downloadAudio run, because both read it.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message ms) {
            WebserviceMess objReturn = (WebserviceMess) ms.obj;
            if (objReturn == null) {
                return false;
            }
            data = (ArrayList<GeneralEntry>) objReturn.getData();

            new BookMarkDB(RecorderActivity.this).setBookmark(data);
            UtilFunction.fadein(RecorderActivity.this, R.id.main_fragment, 500);
            findViewById(R.id.prb_loading).setVisibility(View.GONE);
            initSpeakPhrase();
            downloadAudio();
            return false;
        }
    });

    /**
     * isNext chooses the slide direction: forward slides in from the right, and backward slides in
     * from the left.
     */
    private void changeFragment(Fragment targetFragment, boolean isNext) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (isNext) {
            transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out);
        } else {
            transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in, R.animator.slide_fragment_horizontal_right_out);
        }
        transaction.replace(R.id.main_fragment, targetFragment, "fragment");
        transaction.commit();
    }

    /**
     * Does nothing until data holds a phrase. In list mode the index wraps: with 5 phrases, next
     * from index 4 goes to 0.
     */
    private void nextQuestion() {
        if (data == null || data.isEmpty()) return;
        if (categoryId != -1) {
            indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        } else {
            indexCurrent++;
            if (indexCurrent >= data.size()) {
                indexCurrent = 0;
            }
        }
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment, true);
    }

    /**
     * Mirror of nextQuestion: in list mode with 5 phrases, previous from index 0 goes to 4. In
     * category mode it also draws a random index, so both buttons behave alike there.
     */
    private void previousQuestion() {
        if (data == null || data.isEmpty()) return;
        if (categoryId != -1) {
            indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        } else {
            indexCurrent--;
            if (indexCurrent < 0) {
                indexCurrent = data.size() - 1;
            }
        }
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment, false);
    }

    /**
     * Plays file from the current phrase's cache folder. It returns true once playback starts, and
     * false after falling back to speech. An existing player is reset rather than rebuilt.
     */
    public boolean playSound(String file) {
        if (mp != null) {
            mp.reset();
        } else {
            mp = new MediaPlayer();
        }
        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }
            File audioFile = UtilStorage.getCacheFile(this, "jalnotia.englishconversation" + File.separator + phraseCurrentEntry.getSdcardAudioFolder(), file);
            // When no cached file is found, no data source is set, so prepare throws and control
            // reaches the speech fallback below.
            if (audioFile != null) {
                try (FileInputStream fileInputStream = new FileInputStream(audioFile)) {
                    mp.setDataSource(fileInputStream.getFD());
                }
            }

            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
        } catch (Exception e) {
            HomeActivity.speakUSLocale(phraseCurrentEntry.getEnglish());
            // Released and cleared so the next call builds a new player.
            mp.release();
            mp = null;
            return false;
        }
        return true;
    }

    @Override
    public void finish() {
        // Releases the player only when the activity closes through finish(); mp itself is not
        // cleared.
        if (mp != null) {
            mp.release();
        }
        super.finish();
    }
}
