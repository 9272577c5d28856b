/*
 * Covers three translation paths from the phrase list and practice screens. Row 3 of the first
 * topic has no stored translation, so its translate icon shows and opens DictionaryActivity, whose
 * WebView loads a page built from source en, target es and the encoded phrase. With no active
 * network the same tap only shows a toast. In practice, the plus button lists the phrase's words
 * in a grid and sends the tapped word to DictionaryActivity.
 */
package com.jalnotia.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.base.BasePlusTranslateActivity;
import com.jalnotia.conversation.common.DefMessage;
import com.jalnotia.conversation.entry.GeneralEntry;
import com.jalnotia.conversation.translate.DictionaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Job 10: a phrase without a stored translation is translated online, offline gives a message, and
 * a phrase of several words opens the word-by-word dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {

    @Test
    public void phraseWithoutTranslationOpensTheTranslationPage() {
        ListPharseActivity list = PhraseListTest.openPassedTopic();
        View row = AppDriver.row((ListView) list.findViewById(R.id.list_phrase), 3);
        // The translate icon is visible on this row because the phrase has no stored translation.
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_translate).getVisibility());

        row.findViewById(R.id.img_translate).performClick();
        DictionaryActivity dictionary = AppDriver.follow(DictionaryActivity.class);
        String url = shadowOf(findWebView(dictionary)).getLastLoadedUrl();
        // The URL doubles as the failure message; spaces in the phrase appear as %20.
        assertTrue(url, url.contains("sl=en") && url.contains("tl=es") && url.contains("text=Not%20bad.%20Nice%20to%20see%20you%20again."));
    }

    /**
     * Takes the first child of the activity's content frame, where the WebView sits.
     */
    static WebView findWebView(DictionaryActivity activity) {
        return (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void offlineTranslateOnlyShowsAMessage() {
        ListPharseActivity list = PhraseListTest.openPassedTopic();
        AppDriver.started(DictionaryActivity.class);
        // A null active network makes the tap below count as offline.
        shadowOf((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        AppDriver.row((ListView) list.findViewById(R.id.list_phrase), 3).findViewById(R.id.img_translate).performClick();

        // Offline, the tap opens no DictionaryActivity and shows the no-connection message
        // instead.
        assertNull(AppDriver.started(DictionaryActivity.class));
        assertEquals(list.getString(R.string.no_internet_connect_translate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plusDialogListsTheWordsAndTranslatesTheOneTapped() {
        GeneralEntry phrase = new GeneralEntry();
        phrase.setEnglish("See you later!");
        PracticePhraseActivity practice = PracticeTest.openPractice(new Intent(AppDriver.context(), PracticePhraseActivity.class)
                .putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, new ArrayList<>(Arrays.asList(phrase))));
        AppDriver.click(practice, R.id.img_plus);
        BasePlusTranslateActivity plus = AppDriver.follow(BasePlusTranslateActivity.class);
        GridView grid = plus.findViewById(R.id.gridview_translate);
        // "See you later!" yields three words; the exclamation mark does not make a fourth.
        assertEquals(3, grid.getAdapter().getCount());

        // Position 1 picks the second word, "you".
        grid.performItemClick(null, 1, 1);
        Intent translate = AppDriver.started(DictionaryActivity.class);
        assertEquals("you", translate.getStringExtra("EXTRA_WORD_TRANSLATE"));
        // The close text finishes the dialog activity.
        AppDriver.click(plus, R.id.tv_close);
        assertTrue(plus.isFinishing());
    }
}
