package com.jalnotia.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.common.Def;
import com.jalnotia.conversation.database.BookMarkDB;
import com.jalnotia.conversation.entry.GeneralEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 3: a topic not yet passed is learnt as flashcards, then marked passed.
 */
@RunWith(RobolectricTestRunner.class)
public class LearnTest {

    @Test
    public void learningATopicSavesForgottenPhrasesAndPassesIt() {
        HomeActivity home = AppDriver.startApp();
        ListView topics = home.findViewById(R.id.listcategory);
        AppDriver.row(topics, 0).findViewById(R.id.item_general).performClick();
        LearnActivity learn = AppDriver.follow(LearnActivity.class);
        AppDriver.waitUntil(() -> learn.data != null);
        AppDriver.idle();
        assertEquals("Hello", ((TextView) learn.findViewById(R.id.tvenglish)).getText().toString());

        // a quick second tap on "not remember" is ignored, so no phrase is skipped
        tap(learn.findViewById(R.id.ln_btn_not_remember));
        tap(learn.findViewById(R.id.ln_btn_not_remember));
        AppDriver.idleFor(500);
        GeneralEntry saved = new BookMarkDB(learn).getAllRemindEntry().get(0);
        assertEquals("Hello", saved.getEnglish());
        for (int i = 1; i < learn.data.size(); i++) {
            assertEquals(learn.data.get(i).getEnglish(), ((TextView) learn.findViewById(R.id.tvenglish)).getText().toString());
            AppDriver.click(learn, R.id.ln_btn_remembered);
            AppDriver.idleFor(500);
        }

        AppDriver.click(learn, R.id.cb_start_lesson);
        assertTrue(new BookMarkDB(learn).getAllCategoryBookMark().get(0).isPassed());
        ListPharseActivity list = AppDriver.follow(ListPharseActivity.class);
        assertEquals(1, ((GeneralEntry) list.getIntent().getSerializableExtra(Def.EXTRA_CATEFORY_ENTRY)).getId());
    }

    /** A finger's tap, which a view made unclickable ignores. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        AppDriver.idle();
    }
}
