/*
 * Backs a list of category rows. Each row shows the title, translation, a 0 to 5 star rating and a
 * category image, plus a background and title colour that cycle every 10 positions. Tapping a row
 * opens LearnActivity for a category not yet passed. For a passed one it plays the category's mp3
 * and opens ListPharseActivity. The two circle buttons open PracticePhraseActivity and
 * RecorderActivity, and every launch passes the entry under the same extra key. Row views are
 * recycled through a ViewHolder kept in each row's tag.
 */
package com.jalnotia.conversation.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.HomeActivity;
import com.jalnotia.conversation.LearnActivity;
import com.jalnotia.conversation.ListPharseActivity;
import com.jalnotia.conversation.PracticePhraseActivity;
import com.jalnotia.conversation.RecorderActivity;
import com.jalnotia.conversation.common.Util;
import com.jalnotia.conversation.common.UtilStorage;
import com.jalnotia.conversation.entry.GeneralEntry;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter{

    public Resources res;

    Context mContext;
    /**
     * The constructor and setData keep the caller's list itself, so entries must be non-null for
     * getCount. setData does not call notifyDataSetChanged.
     */
    ArrayList<GeneralEntry> entries = new ArrayList<GeneralEntry>();
    /**
     * One player shared by every row tap and reset on each play.
     */
    MediaPlayer mp;

    public CategoryAdapter(Context context, ArrayList<GeneralEntry> entries) {
        mContext = context;
        this.entries = entries;
    }

    public ArrayList<GeneralEntry> getData() {
        return entries;
    }

    public void setData(ArrayList<GeneralEntry> entries) {
        this.entries = entries;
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
        // Returns the entry's own id, not its position.
        return entries.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.item_category, null);
            viewHolder = new ViewHolder();
            viewHolder.lnCategory = convertView
                    .findViewById(R.id.item_general);
            viewHolder.tvtitle = convertView.findViewById(R.id.title);
            viewHolder.tvTranslate = convertView.findViewById(R.id.tv_translate);
            viewHolder.cbSpeaking = convertView.findViewById(R.id.cb_speaking);
            viewHolder.cbRecorder = convertView.findViewById(R.id.cb_recorder);

            viewHolder.imgCategory = convertView
                    .findViewById(R.id.img_category);
            viewHolder.imgTheme = convertView
                    .findViewById(R.id.img_theme);
            viewHolder.imgStar1 = convertView
                    .findViewById(R.id.img_star1);
            viewHolder.imgStar2 = convertView
                    .findViewById(R.id.img_star2);
            viewHolder.imgStar3 = convertView
                    .findViewById(R.id.img_star3);
            viewHolder.imgStar4 = convertView
                    .findViewById(R.id.img_star4);
            viewHolder.imgStar5 = convertView
                    .findViewById(R.id.img_star5);
            viewHolder.imgTranslate = convertView
                    .findViewById(R.id.img_translate);

            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final GeneralEntry entry = entries.get(position);
        viewHolder.tvtitle.setText(entry.getTitle());
        viewHolder.tvTranslate.setText(entry.getTranslate());
        // The translate button appears only when the translation text is empty, so the user can
        // request one.
        if (entry.getTranslate().equals("")) {
            viewHolder.imgTranslate.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgTranslate.setVisibility(View.GONE);
        }

        // Background and colour depend on the position, not the entry, so a category's look shifts
        // if the list order changes.
        setThemeTopic(position, viewHolder.imgTheme);
        setTitleColor(position, viewHolder.tvtitle);
        // Ratings 1 to 5 light that many stars from the left; 0, negatives and values above 5 all
        // fall to default with every star off. Each branch sets all five icons, because a recycled
        // row still shows the previous row's stars.
        switch (entry.getStar()) {
            case 5:
                viewHolder.imgStar1.setImageResource(R.drawable.ic_star_on);
                viewHolder.imgStar2.setImageResource(R.drawable.ic_star_on);
                viewHolder.imgStar3.setImageResource(R.drawable.ic_star_on);
                viewHolder.imgStar4.setImageResource(R.drawable.ic_star_on);
                viewHolder.imgStar5.setImageResource(R.drawable.ic_star_on);
                break;
            case 4:
                viewHolder.imgStar1.setImageResource(R.drawable.ic_star_on);
                viewHolder.imgStar2.setImageResource(R.drawable.ic_star_on);
                viewHolder.imgStar3.setImageResource(R.drawable.ic_star_on);
                viewHolder.imgStar4.setImageResource(R.drawable.ic_star_on);
                viewHolder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 3:
                viewHolder.imgStar1.setImageResource(R.drawable.ic_star_on);
                viewHolder.imgStar2.setImageResource(R.drawable.ic_star_on);
                viewHolder.imgStar3.setImageResource(R.drawable.ic_star_on);
                viewHolder.imgStar4.setImageResource(R.drawable.ic_star_off);
                viewHolder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 2:
                viewHolder.imgStar1.setImageResource(R.drawable.ic_star_on);
                viewHolder.imgStar2.setImageResource(R.drawable.ic_star_on);
                viewHolder.imgStar3.setImageResource(R.drawable.ic_star_off);
                viewHolder.imgStar4.setImageResource(R.drawable.ic_star_off);
                viewHolder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 1:
                viewHolder.imgStar1.setImageResource(R.drawable.ic_star_on);
                viewHolder.imgStar2.setImageResource(R.drawable.ic_star_off);
                viewHolder.imgStar3.setImageResource(R.drawable.ic_star_off);
                viewHolder.imgStar4.setImageResource(R.drawable.ic_star_off);
                viewHolder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            default:
                viewHolder.imgStar1.setImageResource(R.drawable.ic_star_off);
                viewHolder.imgStar2.setImageResource(R.drawable.ic_star_off);
                viewHolder.imgStar3.setImageResource(R.drawable.ic_star_off);
                viewHolder.imgStar4.setImageResource(R.drawable.ic_star_off);
                viewHolder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
        }
        // When the static loader on HomeActivity is null, the category image keeps whatever the
        // recycled view last showed.
        if(HomeActivity.imageloader != null){
            HomeActivity.imageloader.displayImage((entry.getImgUrlCategory(mContext)), viewHolder.imgCategory);
        }

        viewHolder.lnCategory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // check passed state
                Intent intent = new Intent(mContext,
                        ListPharseActivity.class);
                // Reads entries.get(position) at click time, so after setData the tap uses the new
                // list's entry at that position.
                if (!entries.get(position).isPassed()) {
                    intent = new Intent(mContext,
                            LearnActivity.class);
                }else{
                    // Passed categories play their mp3 before the phrase list opens; a false
                    // result from playSound is ignored.
                    playSound(entries.get(position).getMp3()+".mp3");
                }
                intent.putExtra("EXTRA_CATEFORY_ENTRY",
                        entries.get(position));
                mContext.startActivity(intent);
            }
        });

        viewHolder.cbSpeaking.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        PracticePhraseActivity.class);
                intent.putExtra("EXTRA_CATEFORY_ENTRY",
                        entries.get(position));
                mContext.startActivity(intent);
            }
        });

        viewHolder.cbRecorder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        RecorderActivity.class);
                intent.putExtra("EXTRA_CATEFORY_ENTRY",
                        entries.get(position));
                mContext.startActivity(intent);
            }
        });

        viewHolder.imgTranslate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // translate
                Util.translate((Activity) mContext, entry.getTitle(),
                        "en");
            }
        });

        return convertView;
    }

    /**
     * Looks the file up in the audio folder of the first entry in the list, not the tapped one.
     * Any exception returns false, including prepare throwing when no cached file was found and no
     * source was set. Unlike RecorderActivity there is no speech fallback, and the player is kept
     * for the next reset.
     */
    protected boolean playSound(String file) {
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
            File audioFile = UtilStorage.getCacheFile(mContext, "jalnotia.englishconversation" + File.separator + entries.get(0).getSdcardAudioFolder(), file);
            if (audioFile != null) {
                try (FileInputStream fileInputStream = new FileInputStream(audioFile)) {
                    mp.setDataSource(fileInputStream.getFD());
                }
            }

            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * position % 10 picks one of ten backgrounds; for example, position 23 gives remainder 3 and
     * background_eight. For non-negative positions the default branch is reached only by remainder
     * 9.
     */
    private void setThemeTopic(int position, ImageView bgCategory) {
        switch (position % 10) {
            case 0:
                bgCategory.setImageResource(R.drawable.background_two);
                break;
            case 1:
                bgCategory.setImageResource(R.drawable.background_three);
                break;
            case 2:
                bgCategory.setImageResource(R.drawable.background_four);
                break;
            case 3:
                bgCategory.setImageResource(R.drawable.background_eight);
                break;
            case 4:
                bgCategory.setImageResource(R.drawable.background_six);
                break;
            case 5:
                bgCategory.setImageResource(R.drawable.background_seven);
                break;
            case 6:
                bgCategory.setImageResource(R.drawable.background_five);
                break;
            case 7:
                bgCategory.setImageResource(R.drawable.background_nine);
                break;
            case 8:
                bgCategory.setImageResource(R.drawable.background_eleven);
                break;
            default:
                bgCategory.setImageResource(R.drawable.background_twelve);
                break;
        }
    }

    /**
     * Uses the same position % 10 cycle as setThemeTopic, so each background is always paired with
     * the same title colour. For example, position 23 gets the remainder 3 colour.
     */
    private void setTitleColor(int position, TextView tvTitle) {
        switch (position % 10) {
            case 0:
                tvTitle.setTextColor(Color.parseColor("#EE4043"));
                break;
            case 1:
                tvTitle.setTextColor(Color.parseColor("#26ACCD"));
                break;
            case 2:
                tvTitle.setTextColor(Color.parseColor("#54ABFA"));
                break;
            case 3:
                tvTitle.setTextColor(Color.parseColor("#AA0D49"));
                break;
            case 4:
                tvTitle.setTextColor(Color.parseColor("#FEAE25"));
                break;
            case 5:
                tvTitle.setTextColor(Color.parseColor("#F59799"));
                break;
            case 6:
                tvTitle.setTextColor(Color.parseColor("#3438A0"));
                break;
            case 7:
                tvTitle.setTextColor(Color.parseColor("#156DFE"));
                break;
            case 8:
                tvTitle.setTextColor(Color.parseColor("#EF0C17"));
                break;
            default:
                tvTitle.setTextColor(Color.parseColor("#AA9A3A"));
                break;
        }
    }

    /**
     * Holds a row's child views on the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        LinearLayout lnCategory;
        ImageView imgTheme;
        ImageView imgCategory;
        TextView tvtitle;
        TextView tvTranslate;
        CircleButton cbSpeaking;
        CircleButton cbRecorder;
        ImageView imgStar1;
        ImageView imgStar2;
        ImageView imgStar3;
        ImageView imgStar4;
        ImageView imgStar5;
        ImageButton imgTranslate;
    }
}
