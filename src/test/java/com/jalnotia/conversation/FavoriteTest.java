package com.jalnotia.conversation;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.common.Def;
import com.jalnotia.conversation.common.DefMessage;
import com.jalnotia.conversation.common.UtilStorage;
import com.jalnotia.conversation.database.BookMarkDB;
import com.jalnotia.conversation.database.CommunicateDB;
import com.jalnotia.conversation.entry.GeneralEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 8: the favourites screen lists the saved phrases, plays them in turn and opens practice and
 * the recorder with them.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    static ListView openFavourites(HomeActivity home) {
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_favorite, 0);
        AppDriver.idle();
        AppDriver.waitUntil(() -> ((ListView) home.findViewById(R.id.list_fav)).getAdapter() != null
                || home.findViewById(R.id.ln_empty).getVisibility() == View.VISIBLE);
        return home.findViewById(R.id.list_fav);
    }

    /** Saves the first phrases of topic 1 as favourites, each with an audio file on the device. */
    static void saveFavourites(HomeActivity home, int count) throws Exception {
        BookMarkDB db = new BookMarkDB(home);
        List<GeneralEntry> phrases = new CommunicateDB(home).getListPharse(1);
        for (GeneralEntry phrase : phrases.subList(0, count)) {
            phrase.setRemind(true);
            db.addBookmarkEntry(phrase);
            File audio = UtilStorage.createCacheFile(home, 0, Def.SDCARD_FOLDER, phrase.getSdcardAudioFolder(),
                    phrase.getMp3() + Def.TYPE_MP3_NAME, true);
            try (FileOutputStream out = new FileOutputStream(audio)) {
                out.write(new byte[64]);
            }
        }
    }

    static int colorOfRow(ListView list, int position) {
        return ((TextView) AppDriver.row(list, position).findViewById(R.id.tvkorean)).getCurrentTextColor();
    }

    @Test
    public void favouritesPlayInTurnAndOpenPracticeAndRecorder() throws Exception {
        HomeActivity home = AppDriver.startApp();
        saveFavourites(home, 5);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ListView list = openFavourites(home);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ln_practice).getVisibility());
        int current = home.getResources().getColor(R.color.background_purple_500_color);

        AppDriver.click(home, R.id.ic_play_all_sound);
        assertEquals(current, colorOfRow(list, 0));
        AppDriver.idleFor(100 + 1500);
        assertEquals(current, colorOfRow(list, 1));

        AppDriver.click(home, R.id.cb_speaking);
        Intent practice = AppDriver.started(PracticePhraseActivity.class);
        assertEquals(5, ((List<?>) practice.getSerializableExtra(DefMessage.EXTRA_PHRASE_LIST_DATA)).size());
        AppDriver.click(home, R.id.cb_recorder);
        Intent recorder = AppDriver.started(RecorderActivity.class);
        assertEquals(5, ((List<?>) recorder.getSerializableExtra(DefMessage.EXTRA_PHRASE_LIST_DATA)).size());

        // audio that can't be played gives its player back, for one phrase and for play-all
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        AppDriver.row(list, 2).findViewById(R.id.ic_speak).performClick();
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
        AppDriver.click(home, R.id.ic_play_all_sound);
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
    }

    @Test
    public void practiceRowNeedsFiveFavouritesAndNoneShowsTheEmptyView() throws Exception {
        HomeActivity home = AppDriver.startApp();
        openFavourites(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ln_empty).getVisibility());

        saveFavourites(home, 4);
        openFavourites(home);
        assertEquals(View.GONE, home.findViewById(R.id.ln_empty).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ln_practice).getVisibility());
    }
}
