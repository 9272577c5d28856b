/*
 * Shows a phrase split into single words in a grid inside a dialog-sized window, and translates a
 * tapped word out of the learning language. The phrase arrives as a String under EXTRA_PHRASE, and
 * closing plays a zoom transition.
 */
package com.jalnotia.conversation.base;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.base.adapter.PlusTranslateAdapter;
import com.jalnotia.conversation.common.Def;
import com.jalnotia.conversation.common.Util;
import com.jalnotia.conversation.common.UtilFunction;
import com.jalnotia.conversation.common.UtilLanguage;

public class BasePlusTranslateActivity extends Activity {
	GridView list;
	public final static String EXTRA_PHRASE = "EXTRA_PHRASE";
	public final static String EXTRA_FROM_TRANSLATE = "EXTRA_PHRASE";

	PlusTranslateAdapter adapter;

	/**
	 * Source language for every translation, fixed to Def.LANG_CODE_LEARNING.
	 */
	String fromLangCd = Def.LANG_CODE_LEARNING;
	String[] lstphrase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog_plus);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Width is 0.9 of the screen as Util.getSreenWidth computes it, and height wraps the grid.
		getWindow().setLayout(Util.getSreenWidth(this, 0.9),
				LayoutParams.WRAP_CONTENT);
		Intent intent = getIntent();
		String phrase = (String) intent.getSerializableExtra(EXTRA_PHRASE);
		// A missing or empty phrase returns before the grid and close button get listeners.
		if (phrase == null || phrase.equals(""))
			return;
		// Splits on single spaces: "good morning" gives the two cells "good" and "morning".
		lstphrase = phrase.split(" ");

		list = findViewById(R.id.gridview_translate);
		if (phrase != null) {
			adapter = new PlusTranslateAdapter(this, lstphrase);
			list.setAdapter(adapter);
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter holds the same array, so position indexes the tapped word.
				Util.translate(BasePlusTranslateActivity.this, lstphrase[position], fromLangCd);
			}

		});

		findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// The zoom transition is set after super.finish so it animates this window's exit.
		overridePendingTransition(R.animator.zoom_in, R.animator.zoom_out);
	}
}
