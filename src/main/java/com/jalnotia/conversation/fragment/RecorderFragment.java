/*
 * Shows one phrase with its translation, picture, star rating and remind toggle, and lets the user
 * record their own reading of it and play the take back. The phrase's model audio is played
 * through the host RecorderActivity as soon as the view is built and again from the speaker
 * button, so the host must be a RecorderActivity. Record asks for microphone permission, then
 * counts down 3 seconds and starts a Recorder for the phrase's English text. It stops on the Stop
 * button or when a Def.NUM_TIME_RECODER timer ends. The Record and Listen buttons stay unclickable
 * from the start of the countdown until the take stops, and onDestroyView cancels the timers and
 * frees the recorder.
 */
package com.jalnotia.conversation.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import at.markushi.ui.CircleButton;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.HomeActivity;
import com.jalnotia.conversation.RecorderActivity;
import com.jalnotia.conversation.common.Def;
import com.jalnotia.conversation.common.UtilFunction;
import com.jalnotia.conversation.database.BookMarkDB;
import com.jalnotia.conversation.entry.GeneralEntry;
import com.jalnotia.conversation.object.Recorder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class RecorderFragment extends Fragment {
    private View fragment;
    private TextView tvEnglish, tvTranslate, tvRecord, tvStop;
    private LinearLayout lnBtnRecord, lnBtnStop, lnBtnListen;
    private ImageView imgFav, imgWord, imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;
    private CircleButton cbPlaySound;
    private GeneralEntry phraseEntry;
    /**
     * Keyed by the phrase's English text; replaced by a new instance at each recording start, so
     * Listen and cleanup act on the latest one.
     */
    private Recorder recorder;
    /**
     * countDownDelayStart counts down before recording begins and countDown limits how long a take
     * lasts; both stay null until first used.
     */
    private CountDownTimer countDown, countDownDelayStart;

    DisplayImageOptions optionsImage = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_image)
            .showImageOnLoading(R.drawable.ic_image).cacheInMemory(true).considerExifParams(true).build();

    public RecorderFragment() {
        // Required empty public constructor
    }

    /**
     * Passes the entry as a Serializable argument so the framework can rebuild the fragment with
     * its no-argument constructor and still find the entry.
     */
    public static RecorderFragment newInstance(GeneralEntry phraseEntry) {
        RecorderFragment fragment = new RecorderFragment();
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
        // changed since creation.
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
        fragment = inflater.inflate(R.layout.fragment_recorder, container, false);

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
        lnBtnRecord = fragment.findViewById(R.id.ln_btn_record);
        lnBtnStop = fragment.findViewById(R.id.ln_btn_stop);
        lnBtnListen = fragment.findViewById(R.id.ln_btn_listen);
        tvRecord = fragment.findViewById(R.id.tv_record);
        tvStop = fragment.findViewById(R.id.tv_stop);

        tvEnglish.setText(phraseEntry.getEnglish());
        // With no translation, the translation line is hidden and no other control takes its
        // place.
        if(phraseEntry.getTranslate().equals("")){
            tvTranslate.setVisibility(View.GONE);
        }else{
            tvTranslate.setText(phraseEntry.getTranslate());
        }
        if (HomeActivity.imageloader != null)
            HomeActivity.imageloader.displayImage("assets://" + "image/" + phraseEntry.getImage(), imgWord, optionsImage);

        // The picture is made visible only for vocabulary entries, and then in portrait on any
        // device but in landscape only on tablets.
        if (phraseEntry.getType() == Def.TYPE_VOCABULARY) {
            if (!UtilFunction.isLandScape(getActivity())) {
                imgWord.setVisibility(View.VISIBLE);
            } else if (UtilFunction.isTablet(getActivity())) {
                imgWord.setVisibility(View.VISIBLE);
            }
        }
        updateStar(phraseEntry.getStar());
        updateRemindUI();

        recorder = new Recorder(getActivity(), phraseEntry.getEnglish());
        // Listen appears only when a take for this phrase already exists, so one saved earlier can
        // be played back at once.
        if (recorder.isRecorded()) {
            lnBtnListen.setVisibility(View.VISIBLE);
        } else {
            lnBtnListen.setVisibility(View.GONE);
        }

        ((RecorderActivity)getActivity()).playSound(phraseEntry.getMp3() + ".mp3");
        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RecorderActivity)getActivity()).playSound(phraseEntry.getMp3() + ".mp3");
            }
        });
        imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFav();
            }
        });

        lnBtnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Without permission this only asks, and nothing is recorded; the user taps
                    // Record again once it is granted.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 10);
                } else {
                    // Blocking Record and Listen stops a second countdown or a playback from
                    // overlapping the take; stopRecorder makes both clickable again.
                    lnBtnRecord.setClickable(false);
                    lnBtnListen.setClickable(false);
                    // Count down a few seconds before recording starts
                    countDownDelayStart = new CountDownTimer(3010 , 1000) {
                        @Override
                        public void onTick(long millis) {
                            tvRecord.setText(String.valueOf(millis / 1000));
                        }

                        @Override
                        public void onFinish() {
                            tvRecord.setText(R.string.btn_recording);
                            startRecorder();
                        }
                    };
                    countDownDelayStart.start();

                }
            }
        });

        lnBtnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopRecorder();
            }
        });

        lnBtnListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recorder.playSoundRecorded();
            }
        });
        return fragment;
    }

    private void startRecorder() {
        // A new Recorder is made for each take and replaces the one built in onCreateView.
        recorder = new Recorder(getActivity(), phraseEntry.getEnglish());
        recorder.start();

        // Recording stops automatically when the timer runs out
        countDown = new CountDownTimer(Def.NUM_TIME_RECODER, 1000) {
            @Override
            public void onTick(long millis) {
                tvStop.setText(String.valueOf(millis / 1000));
            }

            @Override
            public void onFinish() {
                stopRecorder();
            }
        };
        countDown.start();

        // Stop becomes visible only once recording has begun, so stopRecorder always finds
        // countDown set.
        lnBtnStop.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the take, hides Stop, makes Record and Listen clickable again and resets the Record
     * label. The timer is cancelled last so a manual stop doesn't fire a second stop later; when
     * called from onFinish the cancel has no effect.
     */
    private void stopRecorder() {
        recorder.stop();

        lnBtnStop.setVisibility(View.GONE);
        lnBtnRecord.setClickable(true);
        lnBtnListen.setClickable(true);

        tvRecord.setText(R.string.btn_record);
        lnBtnListen.setVisibility(View.VISIBLE);

        countDown.cancel();
    }

    /**
     * Leaving the phrase ends both countdowns, finishes a take in progress and frees the
     * microphone and player.
     */
    @Override
    public void onDestroyView() {
        if (countDownDelayStart != null) countDownDelayStart.cancel();
        if (countDown != null) countDown.cancel();
        // Stops a take that is still running before release, whether the view went away during the
        // countdown or mid-recording.
        if (recorder.isRecording()) recorder.stop();
        recorder.release();
        super.onDestroyView();
    }


    /**
     * Draws the rating as a count of lit stars from the left, so 2 gives on, on, off, off, off.
     * Values outside 0 to 5 show all stars off, as 0 does.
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
     * Toggles the remind state: the entry's flag and the database row change together, a toast
     * reports the result, and the icon is redrawn from the new flag.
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
}
