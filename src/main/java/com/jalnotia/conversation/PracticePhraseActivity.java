/*
 * Runs a phrase-speaking drill: it shows one phrase at a time in a replaceable fragment, listens
 * to the user say it, turns a similarity score into one to five stars and saves the scored phrase
 * through BookMarkDB. The phrase list comes from the launching intent, or, when a category entry
 * is passed, from a ServerDataController task whose reply arrives on handler and replaces the
 * list. indexCurrent and phraseCurrentEntry are shared by navigation, scoring and getNameSpeech,
 * so a score is written to whichever phrase is current when the result arrives. Speech goes
 * through NoPopupVoiceRecognizer by default and switches to the system recognizer activity once
 * ReferenceControl holds a speaker error flag.
 */
package com.jalnotia.conversation;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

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
import com.jalnotia.conversation.controller.ReferenceControl;
import com.jalnotia.conversation.controller.ServerDataController;
import com.jalnotia.conversation.database.BookMarkDB;
import com.jalnotia.conversation.entry.GeneralEntry;
import com.jalnotia.conversation.fragment.PracticePhraseFragment;
import com.jalnotia.conversation.voice.BaseVoiceRecognizer;
import com.jalnotia.conversation.voice.NoPopupVoiceRecognizer;
import com.jalnotia.conversation.voice.Speaker;
import com.jalnotia.conversation.voice.VoiceRecognitionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PracticePhraseActivity extends BaseActivity {

    Speaker speaker;
    /**
     * Fragment showing phraseCurrentEntry; both scoring paths call updateStar on it, so every
     * phrase change replaces it together with the entry.
     */
    PracticePhraseFragment curentFragment;
    NoPopupVoiceRecognizer voice;
    /**
     * Request code passed to startActivityForResult in startSpeakerGoogle; onActivityResult scores
     * only results that carry it.
     */
    private final int SPEECH_RECOGNITION_CODE = 1111 ;
    ArrayList<GeneralEntry> data = new ArrayList<>();
    GeneralEntry phraseCurrentEntry = new GeneralEntry();
    GeneralEntry categoryEntry  = new GeneralEntry();
    /**
     * categoryId stays -1 when no category entry was passed; that value selects sequential
     * navigation over the intent's list, while any other value selects random picks and a server
     * fetch.
     */
    int indexCurrent = 0, categoryId;
    /**
     * Last value drawn on the speaker level meter; -2.5 is the resting level restored at each
     * start of speech.
     */
    double levelsoundBefore = -2.5;
    /**
     * Recognition attempts since the last fresh start; onErrorOfSpeech keeps retrying until it
     * exceeds 3.
     */
    int countSpeech = 0;
    /**
     * Set by the first level callback and not cleared in this file, so the five-second check in
     * onStartOfSpeech can only end a session before any audio level has been reported.
     */
    boolean isSuccessVoice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Util.changeSystemStatusBar(R.color.main_jalnotia,this);
        setContentView(R.layout.activity_practice_phrase);
        // The list may be null when the caller sends none; each later use checks for null or empty
        // first.
        data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra("EXTRA_PHRASE_LIST_DATA");
        categoryId = -1;
        indexCurrent = getIntent().getIntExtra("EXTRA_POSITION_PHRASE_ENTRY",0);
        categoryEntry = (GeneralEntry) getIntent().getSerializableExtra("EXTRA_CATEFORY_ENTRY");
        if(categoryEntry != null) categoryId = categoryEntry.getId();
        speaker = new Speaker(this, findViewById(R.id.fr_speaker));
        speaker.setColorDefault(0xfff44336);
        speaker.show();

        // Event click
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PracticePhraseActivity.this.finish();
            }
        });
        findViewById(R.id.img_hand_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextQuestion();
            }
        });
        findViewById(R.id.img_hand_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousQuestion();
            }
        });
        findViewById(R.id.fr_speaker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check permission
                int permissionCheckRecord = ActivityCompat.checkSelfPermission(PracticePhraseActivity.this, Manifest.permission.RECORD_AUDIO);
                // Without RECORD_AUDIO the tap ends after asking for it, so recording starts on a
                // later tap.
                if (permissionCheckRecord != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(PracticePhraseActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
                    return;
                }

                if(!UtilFunction.isOnline(PracticePhraseActivity.this)){
                    UtilToast.showMessage(R.string.no_internet_connect, PracticePhraseActivity.this);
                    return;
                }

                // Error start voice speaker default
                if(ReferenceControl.isSpeakerError(PracticePhraseActivity.this)) {
                    startSpeakerGoogle();
                    return;
                }
                // While the speaker is already listening, a tap restarts listening and counts as
                // one more attempt toward the retry limit.
                if(speaker.isVoicing()){
                    if(voice != null) {
                        voice.listen(getNameSpeech());
                        countSpeech++;
                    }
                } else {
                    speaker.moveUp(500);
                    Toast toast = Toast.makeText(PracticePhraseActivity.this, getString(R.string.start_speaking) + ": " + phraseCurrentEntry.getEnglish(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // The TimerTask runs off the UI thread, so after 500 ms it only posts to
                    // handlerStartVoice, which starts the recognizer on that handler's thread;
                    // cancel ends the timer thread after its single run.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handlerStartVoice.sendEmptyMessage(0);
                            timer.cancel();
                        }
                    }, 500);
                }
            }
        });

        initAds(true, true, true, false);

        // With a category the list is fetched first and shown when handler receives it; otherwise
        // the intent list is shown at once.
        if(categoryId != -1) getData();
        else {
            // Show data default
            UtilFunction.fadein(this,R.id.main_fragment,1200);
            initSpeakPhrase();
        }
        // Runs now for the intent list; handler calls it again once a fetched list has arrived.
        downloadAudio();
    }

    private void downloadAudio() {
        // Presence of the first entry's mp3 in the category's cache folder is taken to mean the
        // category's audio is present; an entry whose mp3 is "a1" is looked up as a1.mp3.
        if (categoryEntry == null || data == null || data.size() == 0) return;
        // Check file download
        if (UtilStorage.getCacheFile(this, "jalnotia.englishconversation" + File.separator + categoryEntry.getSdcardAudioFolder(), data.get(0).getMp3() + ".mp3") != null)
            return;
        // Open the audio download screen when online
        if (!UtilFunction.isOnline(this)) {
            UtilToast.showMessage(getString(R.string.no_internet_connect_download_audio), this);
            return;
        }
        Intent intent = new Intent(PracticePhraseActivity.this,DownloadAudioActivity.class);
        intent.putExtra("EXTRA_CATEFORY_ENTRY", categoryEntry);
        startActivity(intent);
    }

    private void initSpeakPhrase() {
        if(data == null || data.size() == 0) return;
        // Show data default
        if(categoryId != -1)indexCurrent = UtilRandom.getRandomIndex(indexCurrent,0,data.size() - 1);
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment  = PracticePhraseFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment);
    }

    /**
     * Receives the ServerDataController reply; a null payload is ignored and the spinner stays as
     * it is. Otherwise the list is replaced, BookMarkDB.setBookmark is applied to it, the spinner
     * is hidden, and the first phrase and the audio check follow.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message ms) {
            WebserviceMess obj = (WebserviceMess) ms.obj;
            if(obj == null) return false;
            data = (ArrayList<GeneralEntry>) obj.getData();
            // Set bookmark
            BookMarkDB db = new BookMarkDB(PracticePhraseActivity.this);
            db.setBookmark(data);
            UtilFunction.fadein(PracticePhraseActivity.this,R.id.main_fragment,500);
            findViewById(R.id.prb_loading).setVisibility(View.GONE);
            initSpeakPhrase();
            downloadAudio();
            return false;
        }
    });

    private void getData() {
        WebserviceMess mess = new WebserviceMess();
        // The category's type picks the server message and categoryId is its argument; the reply
        // comes back through handler.
        mess.setMessId(categoryEntry.getType());
        mess.setData(categoryId);
        new ServerDataController(this,handler,mess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void getAllData() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(Def.MESS_ID_GET_ALL_LIST_PHRASE);
        new ServerDataController(this, handler,mess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        findViewById(R.id.prb_loading).setVisibility(View.VISIBLE);
    }

    /**
     * Fade swap used for the first phrase shown; navigation uses the sliding overload instead.
     */
    protected void changeFragment(Fragment targetFragment) {
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction().setCustomAnimations(R.animator.fade_in, R.animator.fade_out).replace(R.id.main_fragment, targetFragment, "fragment").commit();
    }

    /**
     * isNext picks between the two slide animator pairs, so forward and backward moves animate in
     * opposite directions.
     */
    private void changeFragment(Fragment targetFragment, boolean isNext) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if(isNext) transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in,R.animator.slide_fragment_horizontal_left_out);
        else transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in,R.animator.slide_fragment_horizontal_right_out);
        transaction.replace(R.id.main_fragment, targetFragment, "fragment");
        transaction.commit();
    }

    /**
     * Does nothing until data holds an entry. Stepping past the last entry wraps to 0.
     */
    private void nextQuestion() {
        if(data == null || data.size() == 0) return;
        // In random mode the index is not stepped, since the random pick below replaces it;
        // sequentially, with three entries, index 2 becomes 3 and wraps to 0.
        if(categoryId == -1) indexCurrent++;
        if(indexCurrent >= data.size()) indexCurrent = 0;
        if(categoryId != -1)indexCurrent = UtilRandom.getRandomIndex(indexCurrent,0,data.size() - 1);
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment,true);
    }

    private void previousQuestion() {
        if(data == null || data.size() == 0) return;
        // Sequentially, index 0 steps to -1 and wraps to size - 1, which is 4 for a list of five.
        if(categoryId == -1) indexCurrent--;
        if(indexCurrent < 0) indexCurrent = data.size() -1;
        if(categoryId != -1)indexCurrent = UtilRandom.getRandomIndex(indexCurrent,0,data.size() - 1);
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment,false);
    }

    /**
     * Entry point from the click timer: it resets the retry count so each fresh session gets the
     * full number of automatic retries.
     */
    final Handler handlerStartVoice = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            countSpeech = 0;
            startVoice();
            return false;
        }
    });

    public void startVoice() {
        // The recognizer and its listener are built once and reused; later calls only listen again
        // with the current phrase.
        if(voice == null) voice = new NoPopupVoiceRecognizer(this, new VoiceRecognitionListener() {
            @Override
            public void onStartOfSpeech() {
                speaker.setVoicing(true);
                levelsoundBefore = -2.5;
                speaker.update(levelsoundBefore);
                // If no level callback has arrived within five seconds, the session is ended and
                // the speaker error flag is saved, which routes later taps to startSpeakerGoogle.
                if(!isSuccessVoice)  {
                    // Check error voice
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!isSuccessVoice) {
                                Toast.makeText(PracticePhraseActivity.this, "ERROR. TRY AGAIN", Toast.LENGTH_SHORT).show();
                                speaker.stop();
                                speaker.moveDown(600);
                                voice.stop();
                                ReferenceControl.setSpeakerError(PracticePhraseActivity.this, true);
                            }
                        }
                    }, 5000);
                }
            }

            @Override
            public void onSpeeching(double rmsdB) {
                isSuccessVoice = true;
                // The meter moves by fixed steps rather than to rmsdB: up 0.9 when louder than the
                // last drawn value, down 0.4 otherwise. From -2.5, rmsdB 3 gives -1.6, then rmsdB
                // -4 gives -2.0.
                double value = levelsoundBefore;
                if(rmsdB > levelsoundBefore){
                    value = levelsoundBefore + 0.9;
                } else {
                    value = levelsoundBefore - 0.4;
                }
                speaker.update(value);
                levelsoundBefore = value;
            }

            @Override
            public void onResultOfSpeech(double result, String strResult) {
                // Maps similarity to stars with strict bounds: 0.93 gives 5, 0.85 gives 4, 0.7
                // gives 3, 0.5 gives 2, and exactly 0.4 or less gives 1. onActivityResult uses the
                // same table.
                int stars = 1;
                if(result>0.92) stars = 5;
                else if(result>0.8) stars = 4;
                else if(result>0.6) stars = 3;
                else if(result>0.4) stars = 2;
                phraseCurrentEntry.setStar(stars);
                BookMarkDB db = new BookMarkDB(PracticePhraseActivity.this);
                // The phrase, with its star set, is written through BookMarkDB before the fragment
                // shows the stars.
                db.addBookmarkEntry(phraseCurrentEntry);
                Toast.makeText(PracticePhraseActivity.this, stars + " star", Toast.LENGTH_SHORT).show();
                curentFragment.updateStar(stars);
                speaker.stop();
                speaker.moveDown(600);
                voice.stop();
                countSpeech = 0;
            }

            @Override
            public void onErrorOfSpeech(String error) {
                // Errors restart listening until countSpeech passes 3; from a fresh start at 0
                // that allows four automatic retries, after which the session stops and shows the
                // error text.
                if(countSpeech>3) {
                    if(speaker.isVoicing()){
                        Toast.makeText(PracticePhraseActivity.this, error + ". TRY AGAIN", Toast.LENGTH_SHORT).show();
                        speaker.stop();
                        speaker.moveDown(600);
                        voice.stop();
                    }
                } else {
                    voice.listen(getNameSpeech());
                    countSpeech++;
                }
            }
        });
        voice.listen(getNameSpeech());
    }

    /**
     * Target text for scoring: the phrase with ? ' . , and ! removed and trimmed; inner spaces
     * stay, so "Don't stop, please!" becomes "Dont stop please".
     */
    private String getNameSpeech() {
        return phraseCurrentEntry.getEnglish().trim()
                .replace("?", "").trim()
                .replace("'", "").trim()
                .replace(".", "").trim()
                .replace(",", "").trim()
                .replace("!", "").trim();
    }

    // Google voice
    private void startSpeakerGoogle() {
        // Free-form English recognition returning up to five candidates; the prompt shows the
        // phrase with its punctuation intact.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak now:\n" + phraseCurrentEntry.getEnglish().trim());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 20000);
        try {
            startActivityForResult(intent, SPEECH_RECOGNITION_CODE);
        } catch (ActivityNotFoundException a) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("Sorry! Speech recognition is not supported in this device. Please enable Google!")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            UtilFunction.gotoAppMarket(PracticePhraseActivity.this, "com.google.android.googlequicksearchbox");
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SPEECH_RECOGNITION_CODE && resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Keeps the best similarity over all candidates; starting at -1 means an empty list
            // still scores 1 star. Candidates at 0.7 and 0.95 give 0.95 and so 5 stars.
            double value = -1;
            for(String  t: result){
                double temp = BaseVoiceRecognizer.similarity(getNameSpeech(),t);
                if(temp > value) value  =  temp;
            }
            int stars = 1;
            if(value>0.92) stars = 5;
            else if(value>0.8) stars = 4;
            else if(value>0.6) stars = 3;
            else if(value>0.4) stars = 2;
            phraseCurrentEntry.setStar(stars);
            BookMarkDB db = new BookMarkDB(PracticePhraseActivity.this);
            db.addBookmarkEntry(phraseCurrentEntry);
            Toast.makeText(this, stars + " star", Toast.LENGTH_SHORT).show();
            curentFragment.updateStar(stars);
        }
    }
}
