/*
 * Records one phrase from the microphone into a cache file named after the phrase text, and plays
 * that take back. getFileName derives the file name, so the constructor, start and
 * playSoundRecorded all resolve the same file. The constructor checks whether that file already
 * exists to preset isRecorded. A caller runs start then stop to make a take, polls getAmplitude
 * while recording, and uses playSoundRecorded or stopPlayRecorded for playback. release frees both
 * the player and the recorder, and playback state is changed under the object's monitor.
 */
package com.jalnotia.conversation.object;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.jalnotia.conversation.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

public class Recorder {
    Context context;
    /**
     * Set true only after MediaRecorder.start succeeds, and cleared by stop.
     */
    boolean isRecording = false;
    /**
     * True when a take is expected on disk: preset from the file check, set by a normal stop, and
     * cleared when stopping throws.
     */
    boolean isRecorded = false;
    String name;
    private MediaRecorder mRecorder = null;
    private MediaPlayer mp3Sound;

    public Recorder(Context context, String name) {
        this.context = context;
        this.name = name;
        // A non-null cache file means a take from an earlier session can be replayed without
        // recording again.
        File file = UtilStorage.getCacheFile(context, "jalnotia.englishconversation" + File.separator + "recorder", getFileName());
        if (file != null) {
            isRecorded = true;
        } else {
            isRecorded = false;
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public boolean isRecorded() {
        return isRecorded;
    }

    public void setRecorded(boolean recorded) {
        isRecorded = recorded;
    }

    /**
     * Does nothing while a recorder is already held, and only release() clears mRecorder. Source,
     * format and encoder are set before the output file and prepare, which is the order
     * MediaRecorder requires.
     */
    public void start() {
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // If no cache file can be created, the half-configured recorder is released and
            // nothing starts, so isRecording stays false.
            File file = UtilStorage.createCacheFile(context, 1048576L, "jalnotia.englishconversation", "recorder", getFileName(), false);
            if (file == null) {
                mRecorder.release();
                mRecorder = null;
                return;
            }
            mRecorder.setOutputFile(file.getAbsolutePath());

            try {
                mRecorder.prepare();
                mRecorder.start();
                setRecording(true);
            } catch (Exception e) {
                // On failure the recorder is released so the next start builds a fresh one.
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    public void stop() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (Exception ex) {
                // MediaRecorder could not be stopped, so the take is unusable.
                setRecording(false);
                setRecorded(false);
                return;
            }
        }
        // Both flags are set even if nothing was recording.
        setRecording(false);
        setRecorded(true);
    }

    /**
     * MediaRecorder reports the peak absolute amplitude since the previous call, so polling this
     * gives a level meter. It returns 0 when no recorder is held.
     */
    public double getAmplitude() {
        if (mRecorder != null) {
            return mRecorder.getMaxAmplitude();
        } else {
            return 0;
        }
    }

    /**
     * Normalizes the phrase into a file name: trimmed and lower-cased, with ? ' . , ! dropped and
     * spaces, hyphens and slashes turned into underscores. For example, "What's up, well-known
     * Tom?" becomes "whats_up_well_known_tom".
     */
    private String getFileName() {
        String fileName = name.trim().toLowerCase(Locale.getDefault()).replace("?", "").replace("'", "").trim().replace(".", "").trim().trim().replace(",", "").trim().trim().replace("!", "").trim();
        if (fileName.contains(" ")) {
            fileName = fileName.replace(" ", "_");
        }
        if (fileName.contains("-")) {
            fileName = fileName.replace("-", "_");
        }
        if (fileName.contains("/")) {
            fileName = fileName.replace("/", "_");
        }
        return fileName;
    }

    public void stopPlayRecorded() {
        synchronized (this) {
            try {
                if (mp3Sound != null)
                    mp3Sound.release();
            } catch (Exception e) {
            }
            mp3Sound = null;
        }
    }

    /**
     * Reuses the player after reset or builds a new one, then prepares and starts the cached take.
     * It returns the duration in milliseconds, or 0 when playback threw and the player was
     * dropped.
     */
    public int playSoundRecorded() {
        synchronized (this) {
            try {
                if (mp3Sound != null) {
                    mp3Sound.reset();
                } else {
                    mp3Sound = new MediaPlayer();
                }
                File file = UtilStorage.getCacheFile(context, "jalnotia.englishconversation" + File.separator + "recorder", getFileName());
                if (file != null) {
                    // The stream can be closed once setDataSource returns, because the player no
                    // longer needs the caller's descriptor.
                    try (FileInputStream fis = new FileInputStream(file)) {
                        mp3Sound.setDataSource(fis.getFD());
                    }
                    mp3Sound.prepare();
                    mp3Sound.start();
                }
            } catch (Exception e) {
                mp3Sound.release();
                mp3Sound = null;
            }
        }
        if (mp3Sound != null) {
            return mp3Sound.getDuration();
        }
        return 0;
    }

    /**
     * Frees the player under the same lock that playback uses, then frees the recorder. Each is
     * nulled, so a later start or play builds a fresh one.
     */
    public void release() {
        synchronized (this) {
            if (mp3Sound != null) {
                try {
                    mp3Sound.release();
                } catch (Exception e) {
                }
                mp3Sound = null;
            }
        }

        if (mRecorder != null) {
            try {
                mRecorder.release();
            } catch (Exception e) {
            }
            mRecorder = null;
        }
    }
}
