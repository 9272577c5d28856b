/*
 * Shows one phrase as a study card: its English text, its translation or a translate icon when
 * none is stored, and its audio. The user can replay the audio, mark the phrase as remembered or
 * mark it as not remembered. Either mark disables its button and calls LearnActivity.nextQuestion
 * 500 ms later. Marking not remembered first saves the entry to BookMarkDB with its remind flag
 * set. With no phrase entry, a start-lesson panel is shown instead. playSound reuses one
 * MediaPlayer, falls back to speaking the English text when the audio file cannot be played, and
 * onDestroy releases the player.
 */
package com.jalnotia.conversation.fragment;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.HomeActivity;
import com.jalnotia.conversation.LearnActivity;
import com.jalnotia.conversation.common.Util;
import com.jalnotia.conversation.common.UtilStorage;
import com.jalnotia.conversation.database.BookMarkDB;
import com.jalnotia.conversation.entry.GeneralEntry;

import java.io.File;
import java.io.FileInputStream;

public class TestLearnPhraseFragment extends Fragment {
    private View fragment;
    /**
     * When this is null, onCreateView shows the start-lesson panel and wires none of the card's
     * buttons.
     */
    private GeneralEntry phraseEntry;
    private TextView tvEnglish, tvTranslate;
    private ImageView imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;
    /**
     * One player is shared by all playSound calls and is released in onDestroy.
     */
    private MediaPlayer mp;

    public static TestLearnPhraseFragment newInstance(GeneralEntry entry) {
        TestLearnPhraseFragment fragment = new TestLearnPhraseFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_PHRASE_ENTRY", entry);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            phraseEntry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_ENTRY");
        }

        if (savedInstanceState != null) {
            // Saved state is read after the arguments, so on recreation it replaces the entry from
            // the arguments.
            phraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_test_learn_phrase, container, false);

        tvEnglish = fragment.findViewById(R.id.tvenglish);
        tvTranslate = fragment.findViewById(R.id.tvtranslate);
        imgStar1 = fragment.findViewById(R.id.img_star1);
        imgStar2 = fragment.findViewById(R.id.img_star2);
        imgStar3 = fragment.findViewById(R.id.img_star3);
        imgStar4 = fragment.findViewById(R.id.img_star4);
        imgStar5 = fragment.findViewById(R.id.img_star5);

        // Without a phrase, the card is hidden and the start-lesson button reports the category as
        // passed to LearnActivity.
        if (phraseEntry == null) {
            fragment.findViewById(R.id.fr_learn_phrase).setVisibility(View.GONE);
            fragment.findViewById(R.id.fr_start_lesson).setVisibility(View.VISIBLE);
            fragment.findViewById(R.id.cb_start_lesson).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   if(isAdded()){
                       ((LearnActivity) getActivity()).updatePassedCategoryEntry(true);
                   }
                }
            });
            return fragment;
        }

        tvEnglish.setText(phraseEntry.getEnglish());
        // An empty translation hides the text and shows the translate icon, whose tap calls
        // Util.translate with the English text and "en".
        if (phraseEntry.getTranslate().equals("")) {
            tvTranslate.setVisibility(View.GONE);
            fragment.findViewById(R.id.img_translate).setVisibility(View.VISIBLE);
        } else {
            tvTranslate.setText(phraseEntry.getTranslate());
            fragment.findViewById(R.id.img_translate).setVisibility(View.GONE);
        }

        // The plus icon appears only for text containing a space, so it shows for "Good morning"
        // and not for "Hello".
        if (phraseEntry.getEnglish().contains(" ")) {
            fragment.findViewById(R.id.img_plus).setVisibility(View.VISIBLE);
        } else {
            fragment.findViewById(R.id.img_plus).setVisibility(View.GONE);
        }

        // The audio plays as soon as the card is built. The file name is the entry's mp3 value
        // plus ".mp3".
        playSound(phraseEntry.getMp3() + ".mp3");
        fragment.findViewById(R.id.ic_speak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(phraseEntry.getMp3() + ".mp3");
            }
        });

        fragment.findViewById(R.id.ln_btn_remembered).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at once so repeated taps during the 500 ms delay cannot
                // advance more than once.
                fragment.findViewById(R.id.ln_btn_remembered).setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached during the delay, in which case no
                        // question is advanced.
                        if(isAdded()){
                            ((LearnActivity) getActivity()).nextQuestion();
                        }
                    }
                }, 500);
            }
        });

        fragment.findViewById(R.id.ln_btn_not_remember).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is disabled at once for the same reason as the remembered button.
                fragment.findViewById(R.id.ln_btn_not_remember).setClickable(false);
                if(isAdded()){
                    BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
                    // The remind flag is set before the entry is stored, so the saved bookmark
                    // carries it.
                    phraseEntry.setRemind(true);
                    bookMarkDB.addBookmarkEntry(phraseEntry);
                    Toast toast = Toast.makeText(getActivity(), R.string.add_remind_sucessful, Toast.LENGTH_SHORT);
                    // The toast is shown near the top of the screen, offset 10 pixels down.
                    toast.setGravity(Gravity.TOP, 0, 10);
                    toast.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(isAdded()){
                                ((LearnActivity) getActivity()).nextQuestion();
                            }
                        }
                    }, 500);
                }
            }
        });

        fragment.findViewById(R.id.img_translate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.translate(getActivity(), phraseEntry.getEnglish(), "en");
            }
        });

        fragment.findViewById(R.id.img_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.startPlusTranslate(getActivity(), phraseEntry.getEnglish());
            }
        });
        return fragment;
    }


    /**
     * Plays the cached audio file, falling back to text-to-speech on failure.
     */
    protected boolean playSound(String voicePath) {
        // reset returns an existing player to its idle state so a new data source can be set.
        // Otherwise a new player is created.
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
            // The file is looked up under "jalnotia.englishconversation" plus the entry's audio
            // folder. If no file is returned, no data source is set, prepare fails, and the catch
            // speaks the text instead.
            File file = UtilStorage.getCacheFile(getActivity(), "jalnotia.englishconversation" + File.separator + phraseEntry.getSdcardAudioFolder(), voicePath);
            if (file != null) {
                // The stream is closed after setDataSource returns, which MediaPlayer allows for a
                // file descriptor source.
                try (FileInputStream fileInputStream = new FileInputStream(file)) {
                    mp.setDataSource(fileInputStream.getFD());
                }
            }
            // prepare runs synchronously, so start can follow on the next lines.
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
            // true means the file is playing, and false means text-to-speech was used instead.
            return true;
        } catch (Exception e) {
            // Any failure releases the player so the next call builds a fresh one, then speaks the
            // English text instead.
            mp.release();
            mp = null;
            HomeActivity.speakUSLocale(phraseEntry.getEnglish());
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // The player is released when the fragment is destroyed, and the field is set to null.
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }
}
