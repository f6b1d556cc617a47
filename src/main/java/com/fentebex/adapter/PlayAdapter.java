/*
 * Binds PlayBean entries to item_channel rows that show only an icon, which Glide loads from a
 * fixed site address plus each entry's s_ico path. Rows are recycled through a ViewHolder in the
 * view tag. getItem and getItemId return placeholders.
 */
package com.fentebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.fentebex.R;
import com.fentebex.bean.issue.PlayBean;
import com.fentebex.util.screen.ScreenSizeUtil;

import java.util.List;

public class PlayAdapter extends BaseAdapter {
    private Context context;
    private List<PlayBean> playBeans;

    public PlayAdapter(Context context, List<PlayBean> playBeans) {
        this.context = context;
        this.playBeans = playBeans;
    }

    @Override
    public int getCount() {
        return playBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_channel, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_photo);
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.ll_hold);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The container and the image are both resized on every bind, with 250 by 120 and 162 by
        // 67 as ScreenSizeUtil inputs, so recycled rows stay uniform.
        ScreenSizeUtil.setViewPx(context, viewHolder.container, 250, 120);
        ScreenSizeUtil.setViewPx(context, viewHolder.image, 162, 67);
        // The host has no trailing slash, so s_ico must begin with one for the URL to form a path.
        Glide.with(context).load("http://www.partnersite.example" + playBeans.get(position).s_ico).into(viewHolder.image);
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        LinearLayout container;
    }
}
