/*
 * Runs the main screen: one container whose fragment the toolbar menu swaps, plus a US-English
 * speech engine that other screens reach through the static speakUSLocale. onCreate applies the
 * stored language, wires the menu, creates the image loader and speech engine, sets the alarms and
 * picks the first fragment. The engine and loader sit in static fields, so they outlast this
 * instance and are reachable without a reference to it.
 */
package com.jalnotia.conversation;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.awabeapp.JalnotiaAppActivity;
import com.jalnotia.conversation.base.BaseActionBarActivity;
import com.jalnotia.conversation.common.Def;
import com.jalnotia.conversation.common.Util;
import com.jalnotia.conversation.common.UtilLanguage;
import com.jalnotia.conversation.fragment.CommunicateFragment;
import com.jalnotia.conversation.fragment.FavoriteFragment;
import com.jalnotia.conversation.fragment.SettingFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

/**
 * The main screen: the toolbar menu switches between the topics of each level, the favourites and
 * the settings, and opens the app list. Opened from a favourite reminder, it shows that phrase.
 */
public class HomeActivity extends BaseActionBarActivity {
    public static ImageLoader imageloader;
    /**
     * Static so speakUSLocale works without a HomeActivity reference; it is built on the
     * application context, so it does not hold this activity.
     */
    private static TextToSpeech textToSpeech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout and menu inflate with the chosen language's
        // strings.
        UtilLanguage.updateLanguage(this);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_home);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onMenuItem(item.getItemId());
            }
        });

        JalnotiaAppActivity.initImageLoader(this);
        imageloader = JalnotiaAppActivity.imageloader;
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The engine reports its init through this callback; the language is set only on
                // success, and the null check covers the field not yet holding the engine.
                if (status == TextToSpeech.SUCCESS && textToSpeech != null) {
                    textToSpeech.setLanguage(Locale.US);
                }
            }
        });

        Util.setAlarmLearnDaily(this, Def.NUM_DAY_ALARM_LEARN_DAILY);
        Util.setAlarmLearnWordFav(this);
        getAppList();

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            // -1 is the default when the intent carries no reminder position, the same value the
            // favourite menu item passes.
            int posReminder = getIntent().getIntExtra(Def.EXTRA_PHRASE_ENTRY_POS, -1);
            if (posReminder != -1) {
                changeFragment(FavoriteFragment.newInstance(posReminder));
            } else {
                changeFragment(CommunicateFragment.newInstance(Def.TYPE_CHANGE_FRAGMENT_COMMUNICATE_LEVEL1));
            }
        }
    }

    private boolean onMenuItem(int id) {
        if (id == R.id.menu_level1) {
            changeFragment(CommunicateFragment.newInstance(Def.TYPE_CHANGE_FRAGMENT_COMMUNICATE_LEVEL1));
        } else if (id == R.id.menu_level2) {
            changeFragment(CommunicateFragment.newInstance(Def.TYPE_CHANGE_FRAGMENT_COMMUNICATE_LEVEL2));
        } else if (id == R.id.menu_level3) {
            changeFragment(CommunicateFragment.newInstance(Def.TYPE_CHANGE_FRAGMENT_COMMUNICATE_LEVEL3));
        } else if (id == R.id.menu_favorite) {
            changeFragment(FavoriteFragment.newInstance(-1));
        } else if (id == R.id.menu_setting) {
            changeFragment(new SettingFragment());
        } else if (id == R.id.menu_more_app) {
            startActivity(new Intent(this, JalnotiaAppActivity.class));
        } else {
            return false;
        }
        return true;
    }

    /**
     * replace drops whatever fragment the container held, so one screen fragment exists at a time;
     * nothing goes on the back stack, so Back leaves the activity instead of returning to the
     * previous menu choice.
     */
    private void changeFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment).commit();
    }

    public static void speakUSLocale(String text) {
        speakUSLocale(text, 1f);
    }

    /**
     * Speaks the text in US English; the fallback when a phrase's audio file can't be played.
     * Does nothing before HomeActivity has created the speech engine.
     */
    public static void speakUSLocale(String text, float rate) {
        if (textToSpeech == null || text == null) {
            return;
        }
        textToSpeech.setSpeechRate(rate);
        // QUEUE_FLUSH drops anything still being spoken, so a second tap cuts off the first phrase
        // rather than queueing behind it.
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }
}
