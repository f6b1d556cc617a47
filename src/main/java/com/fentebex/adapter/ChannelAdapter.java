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
import com.fentebex.bean.issue.IssueChannelBean;
import com.fentebex.util.screen.ScreenSizeUtil;

import java.util.List;

/**
 * 发行详情中其他频道的台标，一格一个，台标与 PlayAdapter 取自同一服务器
 */
public class ChannelAdapter extends BaseAdapter {
    private Context context;
    private List<IssueChannelBean> channelBeans;

    public ChannelAdapter(Context context, List<IssueChannelBean> channelBeans) {
        this.context = context;
        this.channelBeans = channelBeans;
    }

    @Override
    public int getCount() {
        return channelBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return channelBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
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
        ScreenSizeUtil.setViewPx(context, viewHolder.container, 250, 120);
        ScreenSizeUtil.setViewPx(context, viewHolder.image, 162, 67);
        Glide.with(context).load("http://www.partnersite.example" + channelBeans.get(position).s_ico).into(viewHolder.image);
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        LinearLayout container;
    }
}
