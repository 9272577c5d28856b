/*
 * Lists the phrases of the category passed in the intent, once the base class delivers them to
 * showPhrases. Until then adapter and data are null, which the search watcher, the test button and
 * onResume each check. The test screen gets the full list, not the filtered view.
 */
package com.jalnotia.conversation;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.adapter.PhraseAdapter;
import com.jalnotia.conversation.base.BaseActivity;
import com.jalnotia.conversation.common.Def;
import com.jalnotia.conversation.common.DefMessage;
import com.jalnotia.conversation.common.Util;
import com.jalnotia.conversation.common.UtilLanguage;
import com.jalnotia.conversation.database.BookMarkDB;
import com.jalnotia.conversation.entry.GeneralEntry;

import java.util.ArrayList;

/**
 * The phrases of a passed category. PhraseAdapter plays, translates and toggles each phrase; the
 * search box filters them and the test button opens the sentence test.
 */
public class ListPharseActivity extends BaseActivity {
    GeneralEntry categoryEntry;
    ArrayList<GeneralEntry> data;
    PhraseAdapter adapter;
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Util.changeSystemStatusBar(R.color.main_jalnotia, this);
        setContentView(R.layout.activity_list_phrase);
        categoryEntry = (GeneralEntry) getIntent().getSerializableExtra(Def.EXTRA_CATEFORY_ENTRY);
        ((TextView) findViewById(R.id.tv_title)).setText(categoryEntry.getTitle());
        list = findViewById(R.id.list_phrase);

        ((EditText) findViewById(R.id.edt_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke hands the whole current text to the adapter's filter; before the
                // phrases arrive the text is ignored.
                if (adapter != null) adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.btn_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the phrases are still loading or the category has none, so
                // TestActivity gets a non-empty list from here.
                if (data == null || data.isEmpty()) return;
                Intent intent = new Intent(ListPharseActivity.this, TestActivity.class);
                // The list travels as a Serializable extra, which requires GeneralEntry to be
                // Serializable.
                intent.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, data);
                startActivity(intent);
            }
        });

        initAds(true, true, true, false);
        getPhraseData(categoryEntry);
    }

    @Override
    protected void showPhrases(ArrayList<GeneralEntry> data) {
        this.data = data;
        adapter = new PhraseAdapter(this, data, null);
        list.setAdapter(adapter);
    }

    /**
     * Stars and favourites may have changed in the practice screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // adapter is set together with data in showPhrases, so a resume before the phrases arrive
        // is skipped.
        if (adapter != null) {
            new BookMarkDB(this).setBookmark(data);
            adapter.notifyDataSetChanged();
        }
    }
}
