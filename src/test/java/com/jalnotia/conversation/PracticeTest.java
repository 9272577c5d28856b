/*
 * Exercises speaking practice along two answer paths. One is the in-app SpeechRecognizer, whose
 * callbacks the Robolectric shadow fires directly; the other is the system recognizer screen,
 * started for a result when the speaker-error flag is set. openPractice grants RECORD_AUDIO and
 * waits for the current fragment's view. openFromTopic reaches practice from the first topic's
 * row. Scores are read back from the bookmark database through savedStar, and
 * BaseVoiceRecognizer.similarity is also checked on its own.
 */
package com.jalnotia.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.common.DefMessage;
import com.jalnotia.conversation.controller.ReferenceControl;
import com.jalnotia.conversation.database.BookMarkDB;
import com.jalnotia.conversation.entry.GeneralEntry;
import com.jalnotia.conversation.voice.BaseVoiceRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 6: speaking practice listens through the speech recognizer, scores the answer by similarity
 * and saves the stars.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    static PracticePhraseActivity openPractice(Intent intent) {
        // Granted before the activity opens, because the tests tap the microphone and expect a
        // recognizer to start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PracticePhraseActivity practice = AppDriver.open(PracticePhraseActivity.class, intent);
        // The current fragment and its view appear after launch, so the helper waits for both
        // before any test looks up views inside them.
        AppDriver.waitUntil(() -> practice.curentFragment != null && practice.curentFragment.getView() != null);
        return practice;
    }

    /**
     * Scans every bookmark row for the phrase's id and returns its star count, or 0 when the
     * phrase has no row, so an unsaved phrase reads as zero stars.
     */
    static int savedStar(GeneralEntry phrase) {
        for (GeneralEntry entry : new BookMarkDB(AppDriver.context()).getAllBookMarkEntry()) {
            if (entry.getId() == phrase.getId()) return entry.getStar();
        }
        return 0;
    }

    static PracticePhraseActivity openFromTopic() {
        HomeActivity home = AppDriver.startApp();
        // The cb_speaking control on the first topic row starts practice; the intent it started is
        // then reopened through openPractice with the permission granted.
        AppDriver.row(home.findViewById(R.id.listcategory), 0).findViewById(R.id.cb_speaking).performClick();
        return openPractice(AppDriver.started(PracticePhraseActivity.class));
    }

    /** A mic tap, then the recognizer listening and hearing sound. */
    static ShadowSpeechRecognizer listen(PracticePhraseActivity practice) {
        AppDriver.click(practice, R.id.fr_speaker);
        AppDriver.waitUntil(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The request sent to the recognizer must ask for US English.
        assertEquals("en-US", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        recognizer.triggerOnReadyForSpeech(new Bundle());
        // An RMS level of 6 counts as heard sound and puts the speaker into the voicing state
        // asserted next.
        recognizer.triggerOnRmsChanged(6f);
        assertTrue(practice.speaker.isVoicing());
        return recognizer;
    }

    @Test
    public void microphoneAnswerIsScoredAndSaved() {
        PracticePhraseActivity practice = openFromTopic();
        ShadowSpeechRecognizer recognizer = listen(practice);
        Bundle results = new Bundle();
        // Two candidates: the first does not match, and the second is the phrase lower-cased with
        // ?'.,! removed. A five-star result therefore shows that the best-matching candidate is
        // scored, not only the first.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("something else",
                        practice.phraseCurrentEntry.getEnglish().replaceAll("[?'.,!]", "").toLowerCase())));
        recognizer.triggerOnResults(results);
        // Lets the posted work that stores the score run before the database and the star icons
        // are read.
        AppDriver.idle();

        // An exact match gives five stars, both in the bookmark row and in the fifth star icon of
        // the fragment.
        assertEquals(5, savedStar(practice.phraseCurrentEntry));
        assertEquals(R.drawable.ic_star_on, HomeTest.starOf(practice.curentFragment.getView(), R.id.img_star5));
        assertTrue(!practice.speaker.isVoicing());
    }

    @Test
    public void recognizerErrorsRetryThenGiveUp() {
        PracticePhraseActivity practice = openFromTopic();
        ShadowSpeechRecognizer recognizer = listen(practice);

        // Four no-match errors in a row each restart listening; the fifth one below stops it, so
        // the recognizer gives up after four retries.
        for (int retry = 0; retry < 4; retry++) {
            recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
            AppDriver.idle();
            assertTrue(practice.speaker.isVoicing());
        }
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        AppDriver.idle();
        assertTrue(!practice.speaker.isVoicing());
    }

    /** With the speaker-error flag the system recognizer's answer is scored with the same bounds. */
    @Test
    public void systemRecognizerAnswersMapToStarsWithStrictBounds() {
        GeneralEntry phrase = new GeneralEntry();
        phrase.setId(99);
        phrase.setEnglish("abcde");
        // The speaker-error flag makes the microphone tap launch the system recognizer for a
        // result; the loop answers each launch through the activity shadow.
        ReferenceControl.setSpeakerError(AppDriver.context(), true);
        PracticePhraseActivity practice = openPractice(new Intent(AppDriver.context(), PracticePhraseActivity.class)
                .putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, new ArrayList<>(Arrays.asList(phrase))));

        // Each pair is an answer to "abcde" and the stars it must earn. Counted as edits the way
        // similarity does, abxyz is 3 of 5 wrong (0.4, 1 star), abcyz 2 (0.6, 2 stars), abcdz 1
        // (0.8, 3 stars), and ABCDE differs only in case (1.0, 5 stars).
        String[][] answers = {{"abxyz", "1"}, {"abcyz", "2"}, {"abcdz", "3"}, {"ABCDE", "5"}};
        for (String[] answer : answers) {
            AppDriver.click(practice, R.id.fr_speaker);
            Intent asked = shadowOf(practice).getNextStartedActivityForResult().intent;
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
            shadowOf(practice).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(answer[0]))));
            // The answer text is the assertion message, so a failure names the answer that scored
            // wrong.
            assertEquals(answer[0], Integer.parseInt(answer[1]), savedStar(phrase));
        }
    }

    /**
     * In a topic next and previous wait for its phrases, then draw another phrase; the favourites'
     * list steps in order and wraps.
     */
    @Test
    public void nextAndPreviousNeverRepeatTheShownPhraseInATopic() {
        HomeActivity home = AppDriver.startApp();
        AppDriver.row(home.findViewById(R.id.listcategory), 0).findViewById(R.id.cb_speaking).performClick();
        // AsyncTask work is queued instead of run, so the next and previous taps below land while
        // the topic's phrases are still loading.
        List<Runnable> loading = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        PracticePhraseActivity practice = AppDriver.open(PracticePhraseActivity.class, AppDriver.started(PracticePhraseActivity.class));
        AppDriver.click(practice, R.id.img_hand_right);
        AppDriver.click(practice, R.id.img_hand_left);
        // Restoring the default executor and then running the queued tasks completes the load that
        // the early taps had to wait for.
        ShadowPausedAsyncTask.overrideExecutor(null);
        loading.forEach(Runnable::run);
        AppDriver.waitUntil(() -> practice.curentFragment != null && practice.curentFragment.getView() != null);
        // Forty alternating next and previous taps must each show a phrase whose id differs from
        // the one shown just before.
        for (int tap = 0; tap < 40; tap++) {
            GeneralEntry shown = practice.phraseCurrentEntry;
            AppDriver.click(practice, tap % 2 == 0 ? R.id.img_hand_right : R.id.img_hand_left);
            assertTrue(shown.getId() != practice.phraseCurrentEntry.getId());
        }

        ArrayList<GeneralEntry> list = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            GeneralEntry phrase = new GeneralEntry();
            phrase.setId(id);
            phrase.setEnglish("Phrase " + id);
            list.add(phrase);
        }
        PracticePhraseActivity favourites = openPractice(new Intent(AppDriver.context(), PracticePhraseActivity.class)
                .putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, list));
        // With passed ids 1 to 3 and id 1 shown first, three right taps go 2, 3 and then wrap to
        // 1, and a left tap from 1 wraps back to 3.
        int[] taps = {R.id.img_hand_right, R.id.img_hand_right, R.id.img_hand_right, R.id.img_hand_left};
        int[] shownIds = {2, 3, 1, 3};
        for (int i = 0; i < taps.length; i++) {
            AppDriver.click(favourites, taps[i]);
            assertEquals(shownIds[i], favourites.phraseCurrentEntry.getId());
        }
    }

    @Test
    public void similarityIgnoresCaseAndCountsEdits() {
        // Case is ignored, so these score 1.0. "abc" against "xyz" is three edits over three
        // letters (0.0); "abcyz" is two edits from "abcde" (1 - 2/5 = 0.6); an empty answer scores
        // 0.0.
        assertEquals(1.0, BaseVoiceRecognizer.similarity("See you later", "see YOU later"), 1e-9);
        assertEquals(0.0, BaseVoiceRecognizer.similarity("abc", "xyz"), 1e-9);
        assertEquals(0.6, BaseVoiceRecognizer.similarity("abcde", "abcyz"), 1e-9);
        assertEquals(0.0, BaseVoiceRecognizer.similarity("abc", ""), 1e-9);
    }
}
