/*
 * Runs a flashcard pass over one category: the base class loads the phrases for categoryEntry and
 * hands them to showPhrases, which shows the first. nextQuestion advances indexCurrent and swaps
 * in a new TestLearnPhraseFragment each time. updatePassedCategoryEntry ends the pass by storing
 * the flag and opening the phrase list.
 */
package com.jalnotia.conversation;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.base.BaseActivity;
import com.jalnotia.conversation.common.Def;
import com.jalnotia.conversation.common.Util;
import com.jalnotia.conversation.common.UtilLanguage;
import com.jalnotia.conversation.database.BookMarkDB;
import com.jalnotia.conversation.entry.GeneralEntry;
import com.jalnotia.conversation.fragment.TestLearnPhraseFragment;

import java.util.ArrayList;

/**
 * Steps through a category's phrases as flashcards, then offers the start-lesson screen, which
 * marks the category passed and goes on to its phrase list.
 */
public class LearnActivity extends BaseActivity {
    GeneralEntry categoryEntry;
    ArrayList<GeneralEntry> data;
    /**
     * Runs from 0 up to data.size(), where the size itself means the start-lesson screen. With
     * three phrases, indexes 0, 1 and 2 show phrases and 3 the start screen; an empty list goes
     * straight to it.
     */
    int indexCurrent = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Util.changeSystemStatusBar(R.color.main_jalnotia, this);
        setContentView(R.layout.activity_learn);
        categoryEntry = (GeneralEntry) getIntent().getSerializableExtra(Def.EXTRA_CATEFORY_ENTRY);
        initAds(true, true, true, false);
        getPhraseData(categoryEntry);
    }

    @Override
    protected void showPhrases(ArrayList<GeneralEntry> data) {
        this.data = data;
        showQuestion();
    }

    /**
     * Past the last phrase the fragment gets no phrase and shows the start-lesson screen.
     */
    private void showQuestion() {
        GeneralEntry phrase = indexCurrent < data.size() ? data.get(indexCurrent) : null;
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out)
                .replace(R.id.main_fragment, TestLearnPhraseFragment.newInstance(phrase)).commit();
    }

    public void nextQuestion() {
        indexCurrent++;
        showQuestion();
    }

    public void updatePassedCategoryEntry(boolean isPassed) {
        categoryEntry.setPassed(isPassed);
        new BookMarkDB(this).addCategoryBookmark(categoryEntry);
        Intent intent = new Intent(this, ListPharseActivity.class);
        intent.putExtra(Def.EXTRA_CATEFORY_ENTRY, categoryEntry);
        startActivity(intent);
        // finish removes the flashcards, so Back from the phrase list does not return to them.
        finish();
    }
}
