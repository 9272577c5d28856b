/*
 * Runs a phrase-building test: the phrase's English text is split into words, or into letters when
 * it is one word. Each piece gets an empty slot in flexboxWord and a shuffled tile in
 * flexboxChoose. Each tile tap is compared with the word at posCompleteSen. A match fills that
 * slot, disables the tile and moves on. A miss shakes the tile, and after two misses in a row a
 * miss highlights the right tile instead. Matching the last word schedules
 * TestActivity.nextQuestion one second later through a Timer and handlernextQuestion.
 */
package com.jalnotia.conversation.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.TestActivity;
import com.jalnotia.conversation.entry.GeneralEntry;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Test where the user rebuilds the phrase by tapping shuffled tiles in order. A word slot in
 * flexboxWord has id i for word i. A choice tile in flexboxChoose has id i for its index in
 * listChoose.
 */
public class TestCompleteWordFragment extends BaseTestFragment {
    private View fragment;
    /**
     * The phrase under test, read from the arguments or from saved state. If it is null,
     * onCreateView returns the layout with no slots or tiles.
     */
    private GeneralEntry currenPhraseEntry;
    private FlexboxLayout flexboxWord, flexboxChoose;
    private TextView tvMean;
    /**
     * Holds the expected pieces in order. Index i here is also the id of slot i in flexboxWord.
     */
    private List<String> wordArray;
    /**
     * Starts empty and is filled by getRandomItem with the same pieces as wordArray in random
     * order. Tile id i in flexboxChoose is index i here.
     */
    private List<String> listChoose = new ArrayList<>();
    /**
     * posCompleteSen is the index of the next word to match. countHint counts wrong taps since the
     * last correct one.
     */
    private int posCompleteSen, countHint = 0;

    public static TestCompleteWordFragment newInstance(GeneralEntry phraseEntry) {
        TestCompleteWordFragment fragment = new TestCompleteWordFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            currenPhraseEntry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_ENTRY");
        }

        // Saved state is read after the arguments under the same key, so after recreation the
        // saved phrase wins.
        if (savedInstanceState != null) {
            currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The phrase is kept so a recreated fragment restores the same question.
        outState.putSerializable("EXTRA_PHRASE_ENTRY", currenPhraseEntry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_complete_word, container, false);
        if (currenPhraseEntry != null) initViewComplete();
        return fragment;
    }

    private void initViewComplete() {
        // Guards the later getActivity() and getResources() calls, which need an attached
        // fragment.
        if (!isAdded()) return;
        flexboxWord = fragment.findViewById(R.id.flexbox_word);
        flexboxChoose = fragment.findViewById(R.id.flexbox_choose);
        tvMean = fragment.findViewById(R.id.tvMean);

        flexboxWord.setFlexDirection(FlexDirection.ROW);
        flexboxChoose.setFlexDirection(FlexDirection.ROW);
        run();
    }

    /**
     * The handler is bound to the looper of the thread that constructs the fragment. That lets the
     * Timer thread hand the move to the next question back to that thread.
     */
    Handler handlernextQuestion = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The fragment may have been removed during the one-second delay, in which case no
            // question is advanced.
            if(isAdded()){
                ((TestActivity) getActivity()).nextQuestion();
            }
            return false;

        }
    });

    private void nextQuestion() {
        // A Timer runs its task on its own background thread. The task only posts an empty message
        // after 1000 ms, and the handler does the actual work.
        final Timer nextQuestionTimer = new Timer();
        nextQuestionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handlernextQuestion.sendEmptyMessage(0);
                // The one task has run, so the timer's thread can end.
                nextQuestionTimer.cancel();

            }
        },  1000);
    }

    private void run() {
        // The phrase audio plays 500 ms after the slots and tiles are set up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playSound();
            }
        }, 500);
        tvMean.setText(currenPhraseEntry.getTranslate());

        // Split into words; a single word is split into letters instead
        wordArray = new ArrayList<String>(Arrays.asList(currenPhraseEntry.getEnglish().trim().split(" ")));
        // A phrase with no spaces is split into characters, so "Yes" gives the pieces "Y", "e",
        // "s". "Good morning" stays as the two pieces "Good" and "morning".
        if (wordArray.size() <= 1) {
            wordArray = new ArrayList<String>(Arrays.asList(currenPhraseEntry.getEnglish().trim().split("")));
        }
        posCompleteSen = 0;

        // listChoose ends up with as many entries as wordArray, so the loop below can read index i
        // from both lists.
        getRandomItem(wordArray);

        if (listChoose == null || listChoose.size() <= 0) return;
        for (int i = 0; i < wordArray.size(); i++) {
            // An empty piece gets no slot or tile, which leaves a gap in the id sequence. The tap
            // handler steps over that gap.
            if (!TextUtils.isEmpty(wordArray.get(i)))
                createListWord(i, wordArray.get(i), flexboxWord);
            if (!TextUtils.isEmpty(listChoose.get(i)))
                createListChoose(i, listChoose.get(i), flexboxChoose);
        }
    }

    // Appends the items of arrayList to listChoose in random order
    private void getRandomItem(List<String> arrayList) {
        // Works on a copy so wordArray keeps its order. Each pass picks a random remaining item
        // and removes it, so every item is added exactly once. With three words it picks from 3,
        // then 2, then 1.
        List<String> list = new ArrayList<String>(arrayList);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int pos = (int) (Math.random() * list.size());
            listChoose.add(list.get(pos));
            list.remove(pos);
        }
    }

    /**
     * Builds an answer slot with id equal to its word index. The slot starts with its word in
     * background_main_color, and a correct tap recolours it to text_grey_800_color.
     */
    private void createListWord(final int id, String word, FlexboxLayout flexboxResults) {
        TextView btnResult = new TextView(getActivity());
        btnResult.setId(id);
        btnResult.setTextSize(20);
        btnResult.setText(word);
        btnResult.setBackgroundResource(R.drawable.textview_line);
        btnResult.setTextColor(getResources().getColor(R.color.background_main_color));
        // The sdp dimensions are turned into pixel sizes for this device.
        int padding = getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._5sdp);
        int margin = getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._2sdp);
        btnResult.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);
        btnResult.setLayoutParams(layoutParams);

        flexboxResults.addView(btnResult);
    }

    private void createListChoose(final int id, final String word, FlexboxLayout flexboxResults) {
        final TextView btnResult = new TextView(getActivity());
        btnResult.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        btnResult.setText(word);
        btnResult.setTextColor(getResources().getColor(R.color.text_grey_600_color));
        btnResult.setId(id);
        btnResult.setTextSize(18);
        btnResult.setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._7sdp);
        int paddingHorizontal = getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._11sdp);
        int margin = getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._3sdp);
        btnResult.setOnClickListener(v -> {
            // Taps are ignored on an empty tile or once every word has been matched.
            if (TextUtils.isEmpty(btnResult.getText().toString()) || posCompleteSen >= wordArray.size()) {
                return;
            }
            // Slot and tile ids overlap, so the slot is looked up only inside flexboxWord.
            TextView txtResult = flexboxWord.findViewById(posCompleteSen);
            // Skip a position that has no word view
            if (txtResult == null) {
                // A position with no slot (an empty piece) is skipped by one step. The new
                // position is then used for the comparison below.
                txtResult = flexboxWord.findViewById(++posCompleteSen);
            }

            // The comparison ignores case, so a tile "hello" matches the expected "Hello".
            // Repeated words match whichever of their equal tiles is tapped first.
            if (wordArray.get(posCompleteSen).toLowerCase().equalsIgnoreCase(btnResult.getText().toString().toLowerCase())) {
                txtResult.setTextColor(getResources().getColor(R.color.text_grey_800_color));
                // The slot shows the phrase's own spelling and casing, not the tile's.
                txtResult.setText(wordArray.get(posCompleteSen));

                btnResult.setTextColor(getResources().getColor(R.color.text_grey_200_color));
                btnResult.setBackgroundResource(R.drawable.background_word_correct);
                // A matched tile becomes unclickable, which also keeps getHintView from
                // highlighting it again.
                btnResult.setClickable(false);
                // This check runs before posCompleteSen advances. With three words, a correct tap
                // at position 2 schedules the next question.
                if (posCompleteSen >= wordArray.size() - 1) {
                    nextQuestion();
                }
                playCorrect();
                countHint = 0;
                // A correct answer clears the miss count and points at the next word.
                posCompleteSen = posCompleteSen + 1;
            } else {
                // The first two misses shake the tile and raise countHint to 2. Every later miss
                // highlights the right tile and replays the audio until a correct tap resets the
                // count.
                if (countHint >= 2) {
                    getHintView();
                    playSound();
                } else {
                    playincorrect();
                    startShakeButton(btnResult);
                    countHint++;
                }
            }
        });
        btnResult.setPadding(paddingHorizontal, padding, paddingHorizontal, padding);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);
        btnResult.setLayoutParams(layoutParams);
        flexboxResults.addView(btnResult);
    }

    // Highlights the choice that matches the next expected word
    private void getHintView() {
        // Tile ids run from 0 to listChoose.size() - 1, so each tile is checked. Only the first
        // clickable tile whose text equals the expected word is highlighted.
        for (int i = 0; i < listChoose.size(); i++) {
            TextView textView = flexboxChoose.findViewById(i);
            if (textView != null && textView.isClickable() && textView.getText().equals(wordArray.get(posCompleteSen))) {
                textView.setTextColor(getResources().getColor(R.color.text_white_color));
                textView.setBackgroundResource(R.drawable.btn_red_background);
                return;
            }
        }
    }

    private void startShakeButton(View view) {
        Animation animShake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        view.startAnimation(animShake);
    }

}
