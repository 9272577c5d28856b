/*
 * Shows one phrase or vocabulary entry for practice: the English text, its translation (or a
 * translate button when there is none), an optional picture, a five-star rating and a toggle that
 * adds the entry to the remind list or removes it. The entry comes from the arguments and is
 * restored from saved state. onCreateView reads it, so it must be present before the view is
 * built. The speaker button plays the entry's audio file through one reused MediaPlayer and falls
 * back to speech when the file can't be played; onDetach frees that player.
 */
package com.jalnotia.conversation.fragment;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.HomeActivity;
import com.jalnotia.conversation.common.Def;
import com.jalnotia.conversation.common.Util;
import com.jalnotia.conversation.common.UtilFunction;
import com.jalnotia.conversation.common.UtilStorage;
import com.jalnotia.conversation.database.BookMarkDB;
import com.jalnotia.conversation.entry.GeneralEntry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileInputStream;

public class PracticePhraseFragment extends Fragment {
    private View fragment;
    private TextView tvEnglish, tvTranslate;
    private ImageView imgFav, imgWord, imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;
    private CircleButton cbPlaySound;
    private MediaPlayer mp;
    /**
     * Shared by every handler in this fragment; addFav changes its remind flag in place, and
     * onSaveInstanceState keeps that flag across recreation.
     */
    private GeneralEntry phraseEntry;

    /**
     * Universal Image Loader shows the same placeholder while loading and on failure, caches
     * decoded bitmaps in memory and applies EXIF orientation.
     */
    DisplayImageOptions optionsImage = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_image)
            .showImageOnLoading(R.drawable.ic_image).cacheInMemory(true).considerExifParams(true).build();

    public PracticePhraseFragment() {
        // Required empty public constructor
    }

    /**
     * Passes the entry as a Serializable argument so the framework can rebuild the fragment with
     * its no-argument constructor and still find the entry.
     */
    public static PracticePhraseFragment newInstance(GeneralEntry phraseEntry) {
        PracticePhraseFragment fragment = new PracticePhraseFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            phraseEntry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_ENTRY");
        }
        // Saved state is read after the arguments, so the saved copy wins, including a remind flag
        // changed since the fragment was created.
        if (savedInstanceState != null) {
            phraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_practice_phrase, container, false);

        tvEnglish = fragment.findViewById(R.id.tvenglish);
        tvTranslate = fragment.findViewById(R.id.tvtranslate);
        cbPlaySound = fragment.findViewById(R.id.ic_speak);
        imgFav = fragment.findViewById(R.id.img_fav);
        imgWord = fragment.findViewById(R.id.img_word1);
        imgStar1 = fragment.findViewById(R.id.img_star1);
        imgStar2 = fragment.findViewById(R.id.img_star2);
        imgStar3 = fragment.findViewById(R.id.img_star3);
        imgStar4 = fragment.findViewById(R.id.img_star4);
        imgStar5 = fragment.findViewById(R.id.img_star5);

        tvEnglish.setText(phraseEntry.getEnglish());
        // With no translation, the text line is hidden and the translate button takes its place;
        // otherwise the button is hidden.
        if(phraseEntry.getTranslate().equals("")){
            tvTranslate.setVisibility(View.GONE);
            fragment.findViewById(R.id.img_translate).setVisibility(View.VISIBLE);
        }else{
            tvTranslate.setText(phraseEntry.getTranslate());
            fragment.findViewById(R.id.img_translate).setVisibility(View.GONE);
        }
        // The plus button appears only for multi-word text; a single word such as "apple" has no
        // space, so the button is hidden.
        if(phraseEntry.getEnglish().contains(" ")) fragment.findViewById(R.id.img_plus).setVisibility(View.VISIBLE);
        else fragment.findViewById(R.id.img_plus).setVisibility(View.GONE);

        if (HomeActivity.imageloader != null)
            HomeActivity.imageloader.displayImage("assets://" + "image/" + phraseEntry.getImage(), imgWord, optionsImage);
        // The picture is made visible only for vocabulary entries, and then in portrait on any
        // device but in landscape only on tablets; in other cases the layout's own visibility
        // stays.
        if (phraseEntry.getType() == Def.TYPE_VOCABULARY) {
            if (!UtilFunction.isLandScape(getActivity())) {
                imgWord.setVisibility(View.VISIBLE);
            } else if (UtilFunction.isTablet(getActivity())) {
                imgWord.setVisibility(View.VISIBLE);
            }
        }
        updateStar(phraseEntry.getStar());
        updateRemindUI();

        cbPlaySound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The entry stores the audio name without extension, so ".mp3" is appended here.
                playSound(phraseEntry.getMp3() + ".mp3");
            }
        });
        imgFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addFav();
            }
        });

        fragment.findViewById(R.id.img_translate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Draws the rating as a count of lit stars from the left, so 3 gives on, on, on, off, off.
     * Values outside 0 to 5, negative ones included, show all stars off, as 0 does.
     */
    public void updateStar(int star) {
        switch (star) {
            case 0:
                imgStar1.setImageResource(R.drawable.ic_star_off);
                imgStar2.setImageResource(R.drawable.ic_star_off);
                imgStar3.setImageResource(R.drawable.ic_star_off);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 1:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_off);
                imgStar3.setImageResource(R.drawable.ic_star_off);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 2:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_off);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 3:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_on);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 4:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_on);
                imgStar4.setImageResource(R.drawable.ic_star_on);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 5:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_on);
                imgStar4.setImageResource(R.drawable.ic_star_on);
                imgStar5.setImageResource(R.drawable.ic_star_on);
                break;
            default:
                imgStar1.setImageResource(R.drawable.ic_star_off);
                imgStar2.setImageResource(R.drawable.ic_star_off);
                imgStar3.setImageResource(R.drawable.ic_star_off);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
        }
    }

    /**
     * Toggles the remind state: the flag on the entry and the database row change together, a
     * toast reports which way it went, and the icon is redrawn from the new flag.
     */
    private void addFav() {
        BookMarkDB db = new BookMarkDB(getActivity());
        if (phraseEntry.isRemind()) {
            phraseEntry.setRemind(false);
            db.removeRemindEntry(phraseEntry);
            Toast.makeText(getActivity(), R.string.delete_remind, Toast.LENGTH_LONG).show();
        } else {
            phraseEntry.setRemind(true);
            db.addBookmarkEntry(phraseEntry);
            Toast.makeText(getActivity(), R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
        }
        updateRemindUI();
    }

    private void updateRemindUI() {
        if (phraseEntry.isRemind()) {
            imgFav.setImageResource(R.drawable.ic_favorate_on);
        } else {
            imgFav.setImageResource(R.drawable.ic_favorate_off);
        }
    }

    /**
     * Returns true when the file started playing and false when the speech fallback was used. The
     * player is reused between taps: reset clears the previous source so a new one can be set.
     */
    protected boolean playSound(String soundFile) {
        if (mp != null) {
            mp.reset();
        } else {
            mp = new MediaPlayer();
        }
        FileInputStream fs;
        try {
            // If the player still reports playing after the reset, it is replaced with a fresh
            // instance before a new source is set.
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }
            // The audio is looked up under "jalnotia.englishconversation"/<entry audio
            // folder>/<soundFile>. If no file is returned, no data source is set, prepare() fails,
            // and the catch below speaks the phrase.
            File cachedFile = UtilStorage.getCacheFile(getActivity(), "jalnotia.englishconversation" + File.separator + phraseEntry.getSdcardAudioFolder(), soundFile);
            if (cachedFile != null) {
                fs = new FileInputStream(cachedFile);
                // setDataSource takes the file descriptor, and the player doesn't need the stream
                // open after that call returns, so the stream is closed at once, even when the
                // call throws.
                try {
                    mp.setDataSource(fs.getFD());
                } finally {
                    fs.close();
                }
            }
            mp.prepare();
            mp.setVolume(1.0f, 1.0f);
            mp.setLooping(false);
            mp.start();

            return true;
        } catch (Exception ex) {
            // Fall back to text-to-speech when the audio file can't be played
            mp.release();
            // Clearing the field makes the next playSound build a new player rather than touch the
            // released one.
            mp = null;
            HomeActivity.speakUSLocale(phraseEntry.getEnglish());
            return false;
        }
    }

    @Override
    public void onDetach() {
        // Frees the player's native resources when the fragment leaves its activity.
        if (mp != null)
            mp.release();
        super.onDetach();
    }
}
