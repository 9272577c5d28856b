/*
 * Lists the bookmarked phrases, lets the user play one phrase or loop through the whole list, and
 * opens the recorder or practice screens with that list. onCreateView wires the buttons, and
 * getListFav loads the entries from BookMarkDB on a worker thread, then posts to handler. The
 * handler builds the PhraseAdapter on the main thread and, when a reminder position was passed,
 * scrolls to that row and plays it. Single playback and the play-all loop share one MediaPlayer
 * and indexCurrentEntry. Any single play or screen change clears isPlayingAllSound, so the loop
 * stops after its current clip.
 */
package com.jalnotia.conversation.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.HomeActivity;
import com.jalnotia.conversation.PracticePhraseActivity;
import com.jalnotia.conversation.RecorderActivity;
import com.jalnotia.conversation.adapter.PhraseAdapter;
import com.jalnotia.conversation.common.AdsUtil;
import com.jalnotia.conversation.common.UtilFunction;
import com.jalnotia.conversation.common.UtilStorage;
import com.jalnotia.conversation.database.BookMarkDB;
import com.jalnotia.conversation.entry.GeneralEntry;
import com.jalnotia.conversation.interfaceobject.OnClickPhrase;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class FavoriteFragment extends Fragment implements OnClickPhrase {

    private View fragment;
    ListView list;
    PhraseAdapter adapter;
    Toolbar toolbar;
    ArrayList<GeneralEntry> entries;
    LinearLayout ln_empty;
    boolean isResume = false;
    /**
     * Row to scroll to and play once the list has loaded; -1, the default when the argument is
     * absent, means none.
     */
    int posReminder = -1;
    MediaPlayer mp;
    ImageView imgPlayAllSound;
    /**
     * Current row shared by the play-all loop, single playback and the adapter's highlight;
     * playSound also takes the audio folder from this row.
     */
    int indexCurrentEntry = 0;
    /**
     * Toggled by the play-all button and cleared by any single play or screen change; it is
     * checked again after each clip, before the next one starts.
     */
    boolean isPlayingAllSound = false;

    public static FavoriteFragment newInstance(int posReminder) {
        FavoriteFragment fragment = new FavoriteFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_PHRASE_ENTRY_POS", posReminder);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            posReminder = args.getInt("EXTRA_PHRASE_ENTRY_POS", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_favorite, container, false);
        ln_empty = fragment.findViewById(R.id.ln_empty);
        list = fragment.findViewById(R.id.list_fav);
        imgPlayAllSound = fragment.findViewById(R.id.img_play_all_sound);
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.favorite));

        // open the recorder with the favorite phrases
        fragment.findViewById(R.id.cb_recorder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag does not stop the clip already playing; it only keeps the
                // completion callback from starting the next one.
                isPlayingAllSound = false;
                imgPlayAllSound.setImageResource(R.drawable.ic_play);
                Intent recordIntent = new Intent(getActivity(), RecorderActivity.class);
                recordIntent.putExtra("EXTRA_PHRASE_LIST_DATA", entries);
                startActivity(recordIntent);
            }
        });

        fragment.findViewById(R.id.cb_speaking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPlayingAllSound = false;
                imgPlayAllSound.setImageResource(R.drawable.ic_play);
                Intent intent = new Intent(getActivity(), PracticePhraseActivity.class);
                intent.putExtra("EXTRA_PHRASE_LIST_DATA", entries);
                startActivity(intent);
            }
        });

        // A second tap only clears the flag and swaps the icon, so the loop ends after the current
        // clip; indexCurrentEntry keeps its value, so the next tap resumes from that row.
        fragment.findViewById(R.id.ic_play_all_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPlayingAllSound = !isPlayingAllSound;
                if (isPlayingAllSound) {
                    if (indexCurrentEntry < 0)
                        indexCurrentEntry = 0;
                    playAllSound();
                    imgPlayAllSound.setImageResource(R.drawable.ic_pause);
                } else {
                    imgPlayAllSound.setImageResource(R.drawable.ic_play);
                }
            }
        });

        getListFav();
        ViewGroup layout = fragment.findViewById(R.id.lnAdmob);
        AdsUtil.addAdMob(getActivity(), layout);
        return fragment;
    }

    private void getListFav() {
        // Reads the database off the main thread, then signals handler, which was created on the
        // fragment's thread, to update the views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
                entries = bookMarkDB.getAllRemindEntry();

                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message ms) {
            UtilFunction.fadeInView(list, 400);
            // With no favorites, the empty notice is shown and the practice controls are hidden.
            if (entries == null || entries.size() == 0) {
                ln_empty.setVisibility(View.VISIBLE);
                fragment.findViewById(R.id.ln_practice).setVisibility(View.GONE);
                fragment.findViewById(R.id.line_practice).setVisibility(View.GONE);
                if (isResume && adapter != null) {
                    adapter.setData(entries);
                    adapter.notifyDataSetChanged();
                    isResume = false;
                }

            } else {
                ln_empty.setVisibility(View.GONE);

                // Practice controls appear only with more than four favorites: 5 entries show
                // them, 4 hide them.
                if (entries.size() > 4) {
                    fragment.findViewById(R.id.ln_practice).setVisibility(View.VISIBLE);
                    fragment.findViewById(R.id.line_practice).setVisibility(View.VISIBLE);
                } else {
                    fragment.findViewById(R.id.ln_practice).setVisibility(View.GONE);
                    fragment.findViewById(R.id.line_practice).setVisibility(View.GONE);
                }

                if (isResume && adapter != null) {
                    adapter.setData(entries);
                    adapter.notifyDataSetChanged();
                    isResume = false;
                } else {
                    // The first load creates the adapter with this fragment as its OnClickPhrase
                    // callback.
                    adapter = new PhraseAdapter(getActivity(), entries, FavoriteFragment.this);
                    list.setAdapter(adapter);

                    // After a 400 ms delay, the same length as the list fade-in, it scrolls to the
                    // reminder row, plays it and marks it in the adapter.
                    if (posReminder != -1)
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                list.smoothScrollToPositionFromTop(posReminder, 0, 500);
                                playSoundPhrase(posReminder);
                                adapter.setPosReminder(posReminder);
                                adapter.notifyDataSetChanged();
                            }
                        }, 400);
                }
            }


            return false;
        }
    });

    /**
     * One step of the play-all loop: it plays the row at indexCurrentEntry and, on completion,
     * schedules the next row; it returns false at once when the loop has been turned off.
     */
    protected boolean playAllSound() {
        if (!isPlayingAllSound)
            return false;
        // The existing player is reused through reset rather than built per clip; a failure of
        // reset is ignored and the later steps run regardless.
        if (mp != null) {
            try {

                mp.reset();
            } catch (Exception e) {
            }
        } else {
            mp = new MediaPlayer();
        }

        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }

            adapter.setIndexCurrent(indexCurrentEntry);
            adapter.notifyDataSetChanged();

            // Looks up the clip via UtilStorage.getCacheFile in a folder built from a fixed prefix
            // and the entry's audio folder, with the entry's mp3 name plus .mp3 as the file name.
            File file = UtilStorage.getCacheFile(getActivity(), "jalnotia.englishconversation" + File.separator + entries.get(indexCurrentEntry).getSdcardAudioFolder(), entries.get(indexCurrentEntry).getMp3() + ".mp3");
            // With no file the player has no data source, so prepare throws and the catch below
            // releases it; no completion then fires, so the loop stops there.
            if (file != null) {
                // The stream is closed as soon as setDataSource returns, which MediaPlayer's
                // documentation permits because the player keeps its own copy of the descriptor.
                try (FileInputStream inputstream = new FileInputStream(file)) {
                    mp.setDataSource(inputstream.getFD());
                }
            }
            mp.prepare();
            mp.setVolume(1.0f, 1.0f);
            mp.setLooping(false);
            // play the next phrase after a short pause
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (isPlayingAllSound) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Wraps to the first row after the last: with 3 entries, index 2
                                // becomes 3, which exceeds 2, so it resets to 0.
                                indexCurrentEntry++;
                                if (indexCurrentEntry > (entries.size() - 1)) {
                                    indexCurrentEntry = 0;
                                }
                                // The flag is read again because the user may have paused during
                                // the 1500 ms wait; playAllSound also returns false in that case.
                                if (isPlayingAllSound) {
                                    list.smoothScrollToPositionFromTop(indexCurrentEntry, 0, 500);
                                }
                                playAllSound();
                            }
                        }, 1500);
                    }
                }
            });
            mp.start();
            return true;
        } catch (Exception e) {
            // Any failure drops the player, so the next call builds a fresh one.
            mp.release();
            mp = null;
            return false;
        }
    }

    /**
     * Plays one clip once; the folder comes from the row at indexCurrentEntry, so callers set that
     * index first, as playSoundPhrase does.
     */
    protected boolean playSound(String fileName) {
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

            File file = UtilStorage.getCacheFile(getActivity(), "jalnotia.englishconversation" + File.separator + entries.get(indexCurrentEntry).getSdcardAudioFolder(), fileName);
            if (file != null) {
                try (FileInputStream inputstream = new FileInputStream(file)) {
                    mp.setDataSource(inputstream.getFD());
                }
            }
            mp.prepare();
            mp.setVolume(1.0f, 1.0f);
            mp.setLooping(false);
            mp.start();

            return true;
        } catch (Exception e) {
            // If the clip cannot be played, the phrase's English text is spoken through
            // HomeActivity.speakUSLocale instead.
            HomeActivity.speakUSLocale(entries.get(indexCurrentEntry).getEnglish());
            mp.release();
            mp = null;
            return false;
        }
    }

    /**
     * Called through OnClickPhrase and for the reminder row: it ends the play-all loop, highlights
     * the row and plays its clip.
     */
    @Override
    public void playSoundPhrase(int pos) {
        indexCurrentEntry = pos;
        adapter.setIndexCurrent(pos);
        adapter.notifyDataSetChanged();
        isPlayingAllSound = false;
        imgPlayAllSound.setImageResource(R.drawable.ic_play);
        playSound(entries.get(pos).getMp3() + ".mp3");
    }

    /**
     * Opens practice with the whole list and the chosen row, stopping the play-all loop first.
     */
    @Override
    public void startSpeaking(int pos) {
        isPlayingAllSound = false;
        imgPlayAllSound.setImageResource(R.drawable.ic_play);
        Intent intent = new Intent(getActivity(), PracticePhraseActivity.class);
        intent.putExtra("EXTRA_PHRASE_LIST_DATA", entries);
        intent.putExtra("EXTRA_POSITION_PHRASE_ENTRY", pos);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // Reapplies the bookmark state from BookMarkDB to the loaded entries and refreshes the
        // list when the fragment returns.
        super.onResume();
        if (adapter != null && entries != null) {
            BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
            bookMarkDB.setBookmark(entries);
            adapter.setData(entries);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Frees the shared player when the fragment leaves its activity.
        if (mp != null)
            mp.release();
        super.onDetach();
    }

}
