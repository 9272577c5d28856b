/*
 * Adapts a String array to grid cells, one TextView per word, reusing recycled cells through a
 * holder kept in each cell's tag.
 */
package com.jalnotia.conversation.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotia.awabeconversation.R;

public class PlusTranslateAdapter extends BaseAdapter {

	Context mContext;
	String[] entries;

	public PlusTranslateAdapter(Context context, String[] entries) {
		this.mContext = context;
		this.entries = entries;
	}

	@Override
	public int getCount() {
		// entries must be non-null, since its length is read directly.
		return entries.length;
	}

	@Override
	public Object getItem(int position) {
		return entries[position];
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, as entries carry no other key.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A cell is inflated only when none is recycled; its holder goes into the tag so later
		// binds skip findViewById.
		if (convertView == null) {

			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_text_translate, null);
			holder = new ViewHolder();
			holder.tvtranslate = convertView.findViewById(R.id.tv_text_translate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		String phrase = entries[position];
		holder.tvtranslate.setText(phrase);
		return convertView;
	}

	static class ViewHolder {
		TextView tvtranslate;

	}
}
