/*
 * Drives the phrase list of the first topic under Robolectric. openPassedTopic marks topic id 1 as
 * passed in the bookmark database before the app starts, taps that topic's row on the home screen
 * and returns ListPharseActivity once its adapter exists. The test then works on that screen's
 * rows. SentenceTestTest and TranslateTest reuse the helper to start from the same list.
 */
package com.jalnotia.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.common.DefMessage;
import com.jalnotia.conversation.database.BookMarkDB;
import com.jalnotia.conversation.entry.GeneralEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: a passed topic opens its phrase list, whose rows play, play slowly, toggle favourites,
 * filter and open practice.
 */
@RunWith(RobolectricTestRunner.class)
public class PhraseListTest {

    static ListPharseActivity openPassedTopic() {
        GeneralEntry greetings = new GeneralEntry();
        greetings.setId(1);
        greetings.setPassed(true);
        // Saved before startApp, so the home screen already finds topic 1 marked as passed when it
        // builds its category list.
        new BookMarkDB(AppDriver.context()).addCategoryBookmark(greetings);
        HomeActivity home = AppDriver.startApp();
        AppDriver.row(home.findViewById(R.id.listcategory), 0).findViewById(R.id.item_general).performClick();
        ListPharseActivity list = AppDriver.follow(ListPharseActivity.class);
        // The adapter is assigned some time after the activity is created, so callers wait for it
        // before reading or tapping rows.
        AppDriver.waitUntil(() -> list.adapter != null);
        return list;
    }

    @Test
    public void rowsSpeakToggleFavouriteFilterAndOpenPractice() {
        ListPharseActivity activity = openPassedTopic();
        ListView list = activity.findViewById(R.id.list_phrase);
        // Topic 1 holds five phrases in the bundled data, and every index used below is counted
        // against these five.
        assertEquals(5, list.getAdapter().getCount());

        AppDriver.row(list, 0).findViewById(R.id.ic_speak).performClick();
        // The normal and slow buttons both speak through this one TextToSpeech instance, so a
        // single shadow captures both spoken texts.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("Hello", tts.getLastSpokenText());
        AppDriver.row(list, 1).findViewById(R.id.btn_sound_slow).performClick();
        assertEquals("Hi, how are you?", tts.getLastSpokenText());

        AppDriver.row(list, 0).findViewById(R.id.img_fav).performClick();
        // The heart on row 0 saves "Hello" as a remind entry, which is why the remind list, not
        // the plain bookmark list, is read back.
        assertTrue(new BookMarkDB(activity).getAllRemindEntry().get(0).getEnglish().equals("Hello"));

        ((EditText) activity.findViewById(R.id.edt_search)).setText("you");
        // Filtering by "you" drops one of the five phrases; the wait covers the filter finishing
        // after the text change.
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == 4);

        View row = AppDriver.row(list, 2);
        row.findViewById(R.id.ln_item_phrase).performClick();
        Intent practice = AppDriver.started(PracticePhraseActivity.class);
        // Position 2 with a list of size 4 shows that practice receives the filtered list and the
        // index within it, not the whole topic.
        assertEquals(2, practice.getIntExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, -1));
        assertEquals(4, ((java.util.List<?>) practice.getSerializableExtra(DefMessage.EXTRA_PHRASE_LIST_DATA)).size());
    }
}
