package com.jalnotia.conversation.voice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * Recognizes US English speech with SpeechRecognizer directly, without the system popup, and
 * scores the candidates against the expected phrase. SpeechRecognizer calls run on the UI thread.
 */
public class NoPopupVoiceRecognizer extends BaseVoiceRecognizer {

    private final Activity activity;
    private final VoiceRecognitionListener listener;
    private SpeechRecognizer recognizer;
    private String expected = "";
    /** True while a session runs; callbacks arriving after stop() are dropped. */
    private boolean active;

    public NoPopupVoiceRecognizer(Activity activity, VoiceRecognitionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Starts listening, restarting a running session, and scores the result against expected.
     */
    public void listen(final String expected) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NoPopupVoiceRecognizer.this.expected = expected == null ? "" : expected;
                if (recognizer == null) {
                    recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
                    recognizer.setRecognitionListener(new Listener());
                }
                if (active) recognizer.cancel();
                active = true;
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
                intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
                recognizer.startListening(intent);
            }
        });
    }

    /** Stops listening; no more callbacks are reported for the session. */
    public void stop() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                active = false;
                if (recognizer != null) recognizer.cancel();
            }
        });
    }

    private static String errorMessage(int code) {
        switch (code) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT: return "Network timeout";
            case SpeechRecognizer.ERROR_NETWORK: return "Network error";
            case SpeechRecognizer.ERROR_AUDIO: return "Audio recording error";
            case SpeechRecognizer.ERROR_SERVER: return "Server error";
            case SpeechRecognizer.ERROR_CLIENT: return "Client error";
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT: return "Speech timeout";
            case SpeechRecognizer.ERROR_NO_MATCH: return "No match";
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY: return "Recognizer busy";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS: return "Insufficient permissions";
            default: return "Recognition error " + code;
        }
    }

    private class Listener implements RecognitionListener {
        /** Ready to record: reported as the start, so a silent microphone is noticed early. */
        @Override
        public void onReadyForSpeech(Bundle params) {
            if (active) listener.onStartOfSpeech();
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            if (active) listener.onSpeeching(rmsdB);
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int error) {
            if (!active) return;
            active = false;
            listener.onErrorOfSpeech(errorMessage(error));
        }

        /** Reports the candidate most similar to the expected phrase. */
        @Override
        public void onResults(Bundle results) {
            if (!active) return;
            active = false;
            ArrayList<String> texts = results == null ? null
                    : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (texts == null || texts.isEmpty()) {
                listener.onErrorOfSpeech(errorMessage(SpeechRecognizer.ERROR_NO_MATCH));
                return;
            }
            double best = -1;
            String bestText = "";
            for (String text : texts) {
                double score = similarity(expected, text);
                if (score > best) {
                    best = score;
                    bestText = text;
                }
            }
            listener.onResultOfSpeech(best, bestText);
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
