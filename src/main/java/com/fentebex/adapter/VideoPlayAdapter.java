/*
 * Shows each PlayBean as an item_channel row holding an image that Glide loads from playImgUrl.
 * Rows are recycled through a PlayViewHolder kept in the tag.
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

/**
 * Description:
 *  视频要播列表
 */
public class VideoPlayAdapter extends BaseAdapter{
    private Context context;
    private List<PlayBean> plays;

    public VideoPlayAdapter(Context context, List<PlayBean> plays) {
        this.context = context;
        this.plays = plays;
    }

    @Override
    public int getCount() {
        return plays.size();
    }

    @Override
    public Object getItem(int position) {
        // No item or id is offered, so callers index the list themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PlayViewHolder holder;
        // Child lookups happen only when a row is first inflated.
        if (view == null) {
            holder = new PlayViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_channel,null);
            holder.photoView = (ImageView)view.findViewById(R.id.iv_photo);
            holder.holdLayout = (LinearLayout) view.findViewById(R.id.ll_hold);

            view.setTag(holder);
        } else {
            holder = (PlayViewHolder) view.getTag();
        }

        // On every bind, before the image loads, ScreenSizeUtil sizes the holder layout from the
        // pair 250 by 120 and the image from 162 by 67.
        ScreenSizeUtil.setViewPx(context,holder.holdLayout,250,120);
        //平台
        ScreenSizeUtil.setViewPx(context,holder.photoView,162,67);
        Glide.with(context).load(plays.get(position).playImgUrl).into(holder.photoView);

        return view;
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to its adapter.
     */
    class PlayViewHolder {
        ImageView photoView;
        LinearLayout holdLayout;
    }
}
