package com.jalnotia.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.common.Util;
import com.jalnotia.conversation.database.BookMarkDB;
import com.jalnotia.conversation.entry.GeneralEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 1 and 2: the start copies the content database and opens HomeActivity, whose menu shows the
 * topics of each level with their progress.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void startCopiesDatabaseAndListsLevelOneTopics() {
        HomeActivity home = AppDriver.startApp();

        assertNotNull(Util.getDatabaseCommunicatePath(home));
        ListView list = home.findViewById(R.id.listcategory);
        assertEquals(3, list.getAdapter().getCount());
        View row = AppDriver.row(list, 0);
        assertEquals("Greetings", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Saludos", ((TextView) row.findViewById(R.id.tv_translate)).getText().toString());
        assertEquals(home.getString(R.string.menu_level1), ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void levelMenuShowsThatLevelWithStoredStars() {
        GeneralEntry restaurant = new GeneralEntry();
        restaurant.setId(4);
        restaurant.setStar(3);
        restaurant.setPassed(true);
        new BookMarkDB(AppDriver.context()).addCategoryBookmark(restaurant);
        HomeActivity home = AppDriver.startApp();
        Toolbar toolbar = home.findViewById(R.id.toolbar);

        toolbar.getMenu().performIdentifierAction(R.id.menu_level2, 0);
        AppDriver.waitUntil(() -> {
            ListView list = home.findViewById(R.id.listcategory);
            return list != null && list.getAdapter() != null
                    && ((GeneralEntry) list.getAdapter().getItem(0)).getId() == 4;
        });

        assertEquals(home.getString(R.string.menu_level2), toolbar.getTitle());
        ListView list = home.findViewById(R.id.listcategory);
        assertTrue(((GeneralEntry) list.getAdapter().getItem(0)).isPassed());
        View row = AppDriver.row(list, 0);
        assertEquals(R.drawable.ic_star_on, starOf(row, R.id.img_star3));
        assertEquals(R.drawable.ic_star_off, starOf(row, R.id.img_star4));
    }

    static int starOf(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
