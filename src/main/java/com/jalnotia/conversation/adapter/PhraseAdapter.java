/*
 * A list adapter that shows phrase entries as rows with their text, speaker name, star rating and
 * bookmark icon, and that can filter them by typed text. getView binds each row from the current
 * entries list and wires its buttons; the speak button and a row tap go to the OnClickPhrase
 * callback when one was given, otherwise to the local playSound and startSpeaking. The filter
 * searches lstfilter and replaces entries with the matches, so getCount, getItem and every click
 * handler index into the filtered list. playSound reuses one MediaPlayer for cached mp3 files and
 * falls back to text-to-speech on any failure.
 */
package com.jalnotia.conversation.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.HomeActivity;
import com.jalnotia.conversation.PracticePhraseActivity;
import com.jalnotia.conversation.common.Util;
import com.jalnotia.conversation.common.UtilLanguage;
import com.jalnotia.conversation.common.UtilStorage;
import com.jalnotia.conversation.database.BookMarkDB;
import com.jalnotia.conversation.entry.GeneralEntry;
import com.jalnotia.conversation.interfaceobject.OnClickPhrase;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Locale;

public class PhraseAdapter extends BaseAdapter implements Filterable {
	Context mContext;
	ArrayList<GeneralEntry> entries;
	MediaPlayer mp;
	public Resources res;
	/**
	 * Position whose phrase text and speak button are drawn red; the starting value -1 matches no
	 * row.
	 */
	int posReminder = -1;
	/**
	 * Row being practised: rows before it get red speaker names, the row itself is drawn purple,
	 * and -1 marks no row.
	 */
	int indexCurrent = -1;
	PhraseFilter phrasefilter;
	/**
	 * Full list that every filter pass searches; publishResults never changes it, so each new
	 * query starts from all entries again.
	 */
	private ArrayList<GeneralEntry> lstfilter;
	OnClickPhrase onclickPhrase;

	public PhraseAdapter(Context context, ArrayList<GeneralEntry> data, OnClickPhrase onclickPhrase) {
		mContext = context;
		entries = data;
		phrasefilter = new PhraseFilter();
		// Both fields start as the same list object; entries is later pointed at a new list by
		// publishResults while lstfilter stays whole.
		lstfilter = data;
		this.onclickPhrase = onclickPhrase;
	}

	public ArrayList<GeneralEntry> getEntries() {
		return entries;
	}

	public ArrayList<GeneralEntry> getData() {
		return entries;
	}

	/**
	 * Replaces only the displayed list, not lstfilter, and does not call notifyDataSetChanged
	 * itself.
	 */
	public void setData(ArrayList<GeneralEntry> entries) {
		this.entries = entries;
	}

	public int getPosReminder() {
		return posReminder;
	}

	public void setPosReminder(int posReminder) {
		this.posReminder = posReminder;
	}
	
	public void setIndexCurrent(int indexCurrent) {
		this.indexCurrent = indexCurrent;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the entry rather than its position, so it stays with the entry after
		// filtering reorders rows.
		return entries.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row already carries its ViewHolder as a tag, so the findViewById lookups run
		// only when a row is first inflated.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_phrase, null);
			holder = new ViewHolder();
			holder.tvEnglish = convertView.findViewById(R.id.tvkorean);
			holder.tvtranslate = convertView.findViewById(R.id.tvtranslate);
			holder.tvPerson = convertView.findViewById(R.id.tv_person);
			holder.img = convertView.findViewById(R.id.img_sound);
			holder.img_fav = convertView.findViewById(R.id.img_fav);
			holder.icspeak = convertView.findViewById(R.id.ic_speak);
			holder.lnItemPhrase = convertView.findViewById(R.id.ln_item_phrase);

			holder.lnStar = convertView.findViewById(R.id.ln_star);
			holder.imgStar1 = convertView.findViewById(R.id.img_star1);
			holder.imgStar2 = convertView.findViewById(R.id.img_star2);
			holder.imgStar3 = convertView.findViewById(R.id.img_star3);
			holder.imgStar4 = convertView.findViewById(R.id.img_star4);
			holder.imgStar5 = convertView.findViewById(R.id.img_star5);
			holder.btnSoundSlow = convertView.findViewById(R.id.btn_sound_slow);
			holder.imgTranslate = convertView.findViewById(R.id.img_translate);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GeneralEntry entry = entries.get(position);

		holder.tvtranslate.setText(entry.getTranslate());
		holder.tvEnglish.setText(entry.getEnglish());

		// The speaker label is hidden when the person is null or empty, so rows without a speaker
		// take no space for it.
		if ((entry.getPerson() != null) && (!entry.getPerson().equals(""))) {
			holder.tvPerson.setText(entry.getPerson());
			holder.tvPerson.setVisibility(View.VISIBLE);
		} else {
			holder.tvPerson.setVisibility(View.GONE);
		}
		// The translate button shows only when the entry has an empty translation, letting the
		// user look the phrase up instead.
		if (entry.getTranslate().equals("")) {
			holder.imgTranslate.setVisibility(View.VISIBLE);
		} else {
			holder.imgTranslate.setVisibility(View.GONE);
		}
		// With indexCurrent 3, rows 0 to 2 get red speaker names and rows 3 and later get grey,
		// though row 3 is turned red again in the branch below.
		if (indexCurrent > position) {
			holder.tvPerson.setTextColor(mContext.getResources().getColor(R.color.text_red_500_color));
		} else {
			holder.tvPerson.setTextColor(mContext.getResources().getColor(R.color.text_grey_600_color));
		}

		// posReminder is tested first, so if it equals indexCurrent the row gets the red reminder
		// colours rather than purple.
		if (position == posReminder) {
			holder.tvEnglish.setTextColor(mContext.getResources().getColor(R.color.text_red_500_color));
			holder.icspeak.setColor(mContext.getResources().getColor(R.color.background_red_500_color));
		} else if (position == indexCurrent) {
			holder.tvEnglish.setTextColor(mContext.getResources().getColor(R.color.background_purple_500_color));
			holder.icspeak.setColor(mContext.getResources().getColor(R.color.background_purple_500_color));
			holder.tvPerson.setTextColor(mContext.getResources().getColor(R.color.text_red_500_color));
		} else {
			holder.tvEnglish.setTextColor(mContext.getResources().getColor(R.color.main_jalnotia));
			holder.icspeak.setColor(mContext.getResources().getColor(R.color.main_jalnotia));
		}
		// A rating n from 1 to 5 lights the first n stars; 0 and any value outside that range show
		// all stars off.
		switch (entry.getStar()) {
		case 0:
			holder.imgStar1.setImageResource(R.drawable.ic_star_off);
			holder.imgStar2.setImageResource(R.drawable.ic_star_off);
			holder.imgStar3.setImageResource(R.drawable.ic_star_off);
			holder.imgStar4.setImageResource(R.drawable.ic_star_off);
			holder.imgStar5.setImageResource(R.drawable.ic_star_off);
			break;
		case 1:
			holder.imgStar1.setImageResource(R.drawable.ic_star_on);
			holder.imgStar2.setImageResource(R.drawable.ic_star_off);
			holder.imgStar3.setImageResource(R.drawable.ic_star_off);
			holder.imgStar4.setImageResource(R.drawable.ic_star_off);
			holder.imgStar5.setImageResource(R.drawable.ic_star_off);
			break;
		case 2:
			holder.imgStar1.setImageResource(R.drawable.ic_star_on);
			holder.imgStar2.setImageResource(R.drawable.ic_star_on);
			holder.imgStar3.setImageResource(R.drawable.ic_star_off);
			holder.imgStar4.setImageResource(R.drawable.ic_star_off);
			holder.imgStar5.setImageResource(R.drawable.ic_star_off);
			break;
		case 3:
			holder.imgStar1.setImageResource(R.drawable.ic_star_on);
			holder.imgStar2.setImageResource(R.drawable.ic_star_on);
			holder.imgStar3.setImageResource(R.drawable.ic_star_on);
			holder.imgStar4.setImageResource(R.drawable.ic_star_off);
			holder.imgStar5.setImageResource(R.drawable.ic_star_off);

			break;
		case 4:
			holder.imgStar1.setImageResource(R.drawable.ic_star_on);
			holder.imgStar2.setImageResource(R.drawable.ic_star_on);
			holder.imgStar3.setImageResource(R.drawable.ic_star_on);
			holder.imgStar4.setImageResource(R.drawable.ic_star_on);
			holder.imgStar5.setImageResource(R.drawable.ic_star_off);
			break;
		case 5:
			holder.imgStar1.setImageResource(R.drawable.ic_star_on);
			holder.imgStar2.setImageResource(R.drawable.ic_star_on);
			holder.imgStar3.setImageResource(R.drawable.ic_star_on);
			holder.imgStar4.setImageResource(R.drawable.ic_star_on);
			holder.imgStar5.setImageResource(R.drawable.ic_star_on);
			break;
		default:
			holder.imgStar1.setImageResource(R.drawable.ic_star_off);
			holder.imgStar2.setImageResource(R.drawable.ic_star_off);
			holder.imgStar3.setImageResource(R.drawable.ic_star_off);
			holder.imgStar4.setImageResource(R.drawable.ic_star_off);
			holder.imgStar5.setImageResource(R.drawable.ic_star_off);

			break;
		}

		// Listeners are set on every bind because rows are recycled and the captured position must
		// match the row now shown.
		holder.img_fav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addFav(holder.img_fav, position);
			}
		});
		holder.icspeak.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					if (onclickPhrase!=null) {
						onclickPhrase.playSoundPhrase(position);
					} else {
						// Without a callback the phrase plays at normal speed from "<mp3>.mp3",
						// with 0.7 as the text-to-speech rate if the file fails.
						GeneralEntry entery = entries.get(position);
						playSound(entery.getEnglish(), 0.7f, entries.get(position).getMp3()+ ".mp3");	
					}

				
			}
		});
		holder.lnItemPhrase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onclickPhrase!=null) {
					onclickPhrase.startSpeaking(position);
				} else {
					startSpeaking(position);	
				}
				

			}
		});

		holder.btnSoundSlow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GeneralEntry entery = entries.get(position);
				// The slow button never uses the callback; it plays "<mp3>slow.mp3" and falls back
				// to text-to-speech at rate 0.5.
				playSound(entery.getEnglish(), 0.5f, entries.get(position).getMp3() + "slow.mp3");
			}
		});

		holder.imgTranslate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mContext is cast to Activity here, so the adapter must be built with an Activity
				// context for this button to work.
				Util.translate((Activity) mContext, entry.getEnglish(), "en");
			}
		});
		updateRemindUI(holder.img_fav, position);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return phrasefilter;
	}

	private void updateRemindUI(ImageView img_fav, int pos) {
		if (entries.get(pos).isRemind()) {
			img_fav.setImageResource(R.drawable.ic_favorate_on);
		} else {
			img_fav.setImageResource(R.drawable.ic_favorate_off);
		}
	}

	/**
	 * Toggles the entry's remind flag in memory and in BookMarkDB, shows a toast, then redraws all
	 * rows and sets this row's icon at once.
	 */
	private void addFav(ImageView img_fav, int position) {

		BookMarkDB db = new BookMarkDB(mContext);
		if (entries.get(position).isRemind()) {
			entries.get(position).setRemind(false);
			db.removeRemindEntry(entries.get(position));
			Toast.makeText(mContext, R.string.delete_remind, Toast.LENGTH_LONG).show();

		} else {
			entries.get(position).setRemind(true);
			db.addBookmarkEntry(entries.get(position));
			Toast.makeText(mContext, R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
		}
		notifyDataSetChanged();
		updateRemindUI(img_fav, position);
	}

	static class ViewHolder {
		TextView tvEnglish, tvtranslate, tvPerson;
		ImageView img, img_fav;
		CircleButton icspeak;
		LinearLayout lnStar;
		LinearLayout lnItemPhrase;
		ImageView imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;
		ImageButton btnSoundSlow, imgTranslate;
	}

	/**
	 * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
	 * entries is swapped only on the UI thread.
	 */
	private class PhraseFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// constraint text input by user
			String filterString = constraint.toString().toLowerCase(Locale.getDefault());

			FilterResults results = new FilterResults();

			final ArrayList<GeneralEntry> list = new ArrayList<GeneralEntry>();
			for (int i = 0; i < lstfilter.size(); i++) {

				// A match is a case-insensitive substring of English plus translation, for example
				// "morn" matches "Good morning"; an empty query matches every entry.
				String text = lstfilter.get(i).getEnglish() + " " + lstfilter.get(i).getTranslate();
				// In Vietnamese mode the Vietnamese text is appended too, so queries in that
				// language also find entries.
				if (UtilLanguage.isVietnamese(mContext)) {
					text += " " + lstfilter.get(i).getVi_();
				}

				if (text.toLowerCase(Locale.getDefault()).contains(filterString)) {
					list.add(lstfilter.get(i));
				}
			}
			results.count = list.size();
			results.values = list;

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The adapter now shows only the matches; positions used by clicks, playSound and
			// startSpeaking refer to this new list.
			entries = (ArrayList<GeneralEntry>) results.values;
			notifyDataSetChanged();
		}

	}

	/**
	 * Returns true when the mp3 starts and false when it falls back to text-to-speech; an existing
	 * player is reset so it can take a new source.
	 */
	protected boolean playSound(String english, float rateSpeak, String file_name) {

		if (mp != null) {
			mp.reset();
		} else {
			mp = new MediaPlayer();
		}
		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}
			// The audio folder is taken from the first entry of the current list, so entries must
			// not be empty when this runs.
			File file = UtilStorage.getCacheFile(mContext, "jalnotia.englishconversation" + File.separator
					+ entries.get(0).getSdcardAudioFolder(), file_name);
			// When no file is found no data source is set, so prepare fails and control reaches
			// the text-to-speech fallback.
			if (file != null) {
				try (FileInputStream inputStream = new FileInputStream(file)) {
					mp.setDataSource(inputStream.getFD());
				}
			}
			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();
			return true;
		} catch (Exception e) {
			// fall back to text-to-speech when the audio file can't be played
			mp.release();
			// Clearing the field makes the next call create a fresh player instead of touching the
			// released one.
			mp = null;
			HomeActivity.speakUSLocale(english, rateSpeak);
			return false;
		}
	}

	/**
	 * Hands the whole current list and the tapped position to PracticePhraseActivity, so after
	 * filtering the position still points at the same entry.
	 */
	protected void startSpeaking(int position) {
		Intent intent = new Intent(mContext, PracticePhraseActivity.class);
		intent.putExtra("EXTRA_PHRASE_LIST_DATA", entries);
		intent.putExtra("EXTRA_POSITION_PHRASE_ENTRY", position);
		mContext.startActivity(intent);
	}
}
