/*
 * Opens settings from the home toolbar menu and checks both stored choices. Picking the third
 * interval stores 3 through ReferenceControl and shows that entry of the interval array. Picking
 * the fourth language stores the code vi, after which CommunicateDB returns that language's
 * translation. The first assertions show Spanish as the display language before any choice.
 */
package com.jalnotia.conversation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.common.UtilLanguage;
import com.jalnotia.conversation.controller.ReferenceControl;
import com.jalnotia.conversation.database.CommunicateDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 11: the settings store the display language, which picks the translation column, and the
 * favourite-reminder interval.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void languageAndIntervalAreStored() {
        HomeActivity home = AppDriver.startApp();
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_setting, 0);
        AppDriver.idle();
        assertEquals("Español", ((TextView) home.findViewById(R.id.tv_language)).getText().toString());
        // With Spanish set, the first phrase of topic 1 comes back with the translation Hola.
        assertEquals("Hola", new CommunicateDB(home).getListPharse(1).get(0).getTranslate());

        AppDriver.click(home, R.id.ln_interval_remind);
        // Item 2 is the third entry of R.array.interval_remind; its stored value is 3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(3, ReferenceControl.getIntervalHaftHourReminder(home));
        assertEquals(home.getResources().getStringArray(R.array.interval_remind)[2],
                ((TextView) home.findViewById(R.id.tv_interval_remind)).getText().toString());

        AppDriver.click(home, R.id.ln_choose_language);
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(languages).clickOnItem(3);
        // Runs the work that follows the choice before the language code and translations are
        // read.
        AppDriver.idle();
        assertEquals("vi", UtilLanguage.getLanguageCode(home));
        assertEquals("Xin chào", new CommunicateDB(home).getListPharse(1).get(0).getTranslate());
    }
}
