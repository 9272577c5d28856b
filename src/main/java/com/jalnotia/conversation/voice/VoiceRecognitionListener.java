package com.jalnotia.conversation.voice;

/**
 * Callbacks of a voice recognizer, delivered on the main thread.
 */
public interface VoiceRecognitionListener {

    /** The recognizer is ready and the user may start speaking. */
    void onStartOfSpeech();

    /** The sound level changed while listening, in dB (roughly -2 .. 10). */
    void onSpeeching(double rmsdB);

    /**
     * A result arrived.
     * @param result similarity of the best candidate to the expected text, 0 .. 1
     * @param strResult the best candidate
     */
    void onResultOfSpeech(double result, String strResult);

    /** Recognition failed; error is a readable message. */
    void onErrorOfSpeech(String error);
}
