/*
 * Binds a list of AppEntry items to rows of item_appawabe, each with name, description, icon, an
 * install-or-open button and a share button. Rows are recycled through a ViewHolder kept in the
 * view's tag. Installation state is checked when a row is bound, to set the label, and again at
 * click time, to choose the action.
 */
package com.jalnotia.conversation.awabeapp;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.common.UtilFunction;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class JalnotiaAppAdapter extends BaseAdapter {
    /**
     * Holds the list passed to the constructor itself, not a copy, and that list must not be null
     * because getCount reads its size.
     */
    ArrayList<AppEntry> entries = new ArrayList<>();
    Activity mContext;

    public Resources res;
    DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.ic_android_app)
            .showImageOnLoading(R.drawable.ic_android_app)
            .cacheOnDisk(true).cacheInMemory(true)
            .considerExifParams(true).build();

    public JalnotiaAppAdapter(Activity activity, ArrayList<AppEntry> d) {
        mContext = activity;
        entries = d;
    }

    public int getCount() {
        return entries.size();
    }

    public Object getItem(int position) {
        return entries.get(position);
    }

    public long getItemId(int position) {
        // The row id is the entry's database id, not its position.
        return entries.get(position).getId();
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView tvtitle;
        public TextView tvinstall;
        public TextView tvdes;
        public ImageView img;
        public ImageButton btnShare;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final AppEntry entry = entries.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_appawabe, null);

            holder = new ViewHolder();
            holder.tvtitle = convertView.findViewById(R.id.tv_title);
            holder.tvinstall = convertView
                    .findViewById(R.id.tv_install);
            holder.tvdes = convertView.findViewById(R.id.tv_des);
            holder.img = convertView.findViewById(R.id.img_icon_app);
            holder.btnShare = convertView.findViewById(R.id.btn_share);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvtitle.setText(entry.getName());
        holder.tvdes.setText(entry.getDes());
        // Checked on every bind, so a row shows the current state when it scrolls back into view.
        if (!UtilFunction.isAppInstall(mContext, entry.getStrpackage())) {
            holder.tvinstall.setText("INSTALL");
        } else {
            holder.tvinstall.setText("OPEN");
        }
        // While the activity has not set the static loader, icons are simply not requested.
        if (JalnotiaAppActivity.imageloader != null) {
            JalnotiaAppActivity.imageloader.displayImage(entry.getLinkIcon(),
                    holder.img, optionsImage);
        }
        // Listeners are set again on each bind so a recycled row acts on the entry now at its
        // position, captured as final.
        holder.tvinstall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rechecks at click time instead of trusting the label, which may be stale.
                if (!UtilFunction.isAppInstall(mContext, entry.getStrpackage())) {
                    UtilFunction.gotoAppMarket(mContext, entry.getStrpackage());
                } else {
                    UtilFunction.openApp(mContext, entry.getStrpackage());
                }
            }
        });

        // Shares the entry's name, description and package through UtilFunction.share.
        holder.btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilFunction.share(mContext,entry.getName(),
                        entry.getDes(),entry.getStrpackage());
            }
        });

        return convertView;
    }
}
