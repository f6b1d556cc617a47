/*
 * Binds InformationBean entries to rows built from item_information. Each row shows an image that
 * Glide loads from a fixed host plus the entry's vImg path, a title and a browse count. getView
 * reuses recycled rows through a ViewHolder held in the row's tag. getItem and getItemId return
 * placeholder values, so callers must index the list themselves.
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
import com.fentebex.R;
import com.fentebex.bean.issue.InformationBean;
import com.fentebex.util.screen.ScreenSizeUtil;

import java.util.List;

public class InformationAdapter extends BaseAdapter {
    private Context context;
    private List<InformationBean> informationBeans;

    public InformationAdapter(Context context, List<InformationBean> informationBeans) {
        this.context = context;
        this.informationBeans = informationBeans;
    }

    @Override
    public int getCount() {
        return informationBeans.size();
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
            // Inflating with a null parent means the layout attributes on the item's root view are
            // ignored.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_information, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_image);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.readCount = (TextView) convertView.findViewById(R.id.tv_read_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Sizing runs on every bind, so a recycled row is reset with the same 250 by 156 inputs.
        ScreenSizeUtil.setViewPx(context, viewHolder.image, 250, 156);
        Glide.with(context).load("http://app.appsite.example/" + informationBeans.get(position).vImg).into(viewHolder.image);
        viewHolder.title.setText(informationBeans.get(position).vTitle);
        viewHolder.readCount.setText(informationBeans.get(position).vBrowseNum);
        return convertView;
    }

    /**
     * Caches the three child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView image;
        TextView title, readCount;
    }
}
