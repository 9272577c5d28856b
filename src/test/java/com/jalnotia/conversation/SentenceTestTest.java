/*
 * Opens a lesson's sentence test from the phrase list used in PhraseListTest and plays its tiles.
 * flexbox_word holds the sentence's slots and flexbox_choose the shuffled tiles. The tile helper
 * finds a clickable choice whose text does or does not match. The first sentence, "Hello", has
 * five slots, so the tiles here are single letters.
 */
package com.jalnotia.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnotia.awabeconversation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 9: the sentence test of a lesson: shuffled words tapped into order, wrong taps shake, the
 * third wrong tap shows a hint, and a finished sentence moves on.
 */
@RunWith(RobolectricTestRunner.class)
public class SentenceTestTest {

    /**
     * With wanted true, returns the first clickable tile showing exactly the text; with wanted
     * false, the first clickable tile showing anything else. Unclickable tiles are skipped, and
     * null means no tile fits.
     */
    static TextView tile(ViewGroup choices, String text, boolean wanted) {
        for (int i = 0; i < choices.getChildCount(); i++) {
            TextView tile = (TextView) choices.getChildAt(i);
            if (tile.isClickable() && tile.getText().toString().equals(text) == wanted) return tile;
        }
        return null;
    }

    @Test
    public void tilesTappedIntoOrderCompleteTheSentence() {
        ListPharseActivity list = PhraseListTest.openPassedTopic();
        AppDriver.click(list, R.id.btn_test);
        TestActivity test = AppDriver.follow(TestActivity.class);
        AppDriver.idle();
        ViewGroup words = test.findViewById(R.id.flexbox_word);
        ViewGroup choices = test.findViewById(R.id.flexbox_choose);
        assertEquals("Hello".length(), words.getChildCount());

        // The first slot needs "H", so any other tile is a wrong tap and gets a shake animation.
        TextView wrong = tile(choices, "H", false);
        wrong.performClick();
        assertNotNull(wrong.getAnimation());
        // Two more wrong taps make three, after which the right tile carries the red background as
        // a hint.
        tile(choices, "H", false).performClick();
        tile(choices, "H", false).performClick();
        assertEquals(R.drawable.btn_red_background, shadowOf(tile(choices, "H", true).getBackground()).getCreatedFromResId());

        // Reads each slot's letter in order and taps a clickable tile with that letter.
        for (int i = 0; i < words.getChildCount(); i++) {
            tile(choices, ((TextView) words.getChildAt(i)).getText().toString(), true).performClick();
        }
        assertEquals(test.getResources().getColor(R.color.text_grey_800_color), ((TextView) words.getChildAt(4)).getCurrentTextColor());
        // With the word complete the activity moves to index 1, whose sentence has four slots.
        AppDriver.waitUntil(() -> test.indexCurrent == 1);
        AppDriver.idle();
        assertTrue(((ViewGroup) test.findViewById(R.id.flexbox_word)).getChildCount() == 4);
    }
}
