/*
 * Binds IssueBean entries to rows from item_issue, each showing a poster fetched by Glide, the
 * title, a type line, two counts and a date. Rows are recycled through a ViewHolder kept in the
 * view tag. getItem and getItemId return placeholders.
 */
package com.fentebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fentebex.R;
import com.fentebex.bean.issue.IssueBean;
import com.fentebex.util.date.DataUtil;
import com.fentebex.util.screen.ScreenSizeUtil;

import java.util.List;

public class IssueAdapter extends BaseAdapter {
    private Context context;
    private List<IssueBean> issueBeans;

    public IssueAdapter(Context context, List<IssueBean> issueBeans) {
        this.context = context;
        this.issueBeans = issueBeans;
    }

    @Override
    public int getCount() {
        return issueBeans.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_issue, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_image);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.type = (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.movement = (TextView) convertView.findViewById(R.id.tv_movement);
            viewHolder.channel = (TextView) convertView.findViewById(R.id.tv_channel);
            viewHolder.date = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Resized on every bind, so recycled rows get the same 219 by 283 inputs to
        // ScreenSizeUtil.
        ScreenSizeUtil.setViewPx(context, viewHolder.image, 219, 283);
        // The image URL is a fixed upload path plus adImage. The placeholder shows while the image
        // loads. DiskCacheStrategy.ALL keeps both the source and the resized result on disk, so
        // scrolling back does not refetch.
        Glide.with(context).load("http://fxp.appsite.example/upload/" + issueBeans.get(position).adImage).placeholder(R.mipmap.no_picture_vertical).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.image);
        viewHolder.title.setText(issueBeans.get(position).title);
        // The prefix reads as film type. The counts below get the Chinese counter suffixes 条 for
        // movement items and 家 for channels, and the string concatenation keeps setText on its
        // text overload.
        viewHolder.type.setText("影片类型：" + issueBeans.get(position).tagName);
        viewHolder.movement.setText(issueBeans.get(position).dynamic + "条");
        viewHolder.channel.setText(issueBeans.get(position).channel + "家");
        // screenTime is turned into display text by DataUtil.
        viewHolder.date.setText(DataUtil.milliSecondStampToDate(issueBeans.get(position).screenTime));
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView title, type, movement, channel, date;
    }
}
