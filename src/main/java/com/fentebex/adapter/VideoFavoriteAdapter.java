/*
 * Binds FavoriteBean entries to item_favorite_video rows with a thumbnail, a title and a read
 * count. The more button hands the row position to an OnMoreOnClickListener. The play button opens
 * WebViewActivity with the entry's sourceurl and title. getItem returns the real bean and the id
 * is the position, so list click handlers can fetch entries directly.
 */
package com.fentebex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fentebex.R;
import com.fentebex.activity.webview.WebViewActivity;
import com.fentebex.bean.mine.FavoriteBean;
import com.fentebex.util.screen.ScreenSizeUtil;

import java.util.List;

/**
 * Description:
 *  视频收藏适配器
 */
public class VideoFavoriteAdapter extends BaseAdapter {
    private Context context;
    private List<FavoriteBean> favorites;
    private OnMoreOnClickListener moreClickListener;

    public VideoFavoriteAdapter(Context context, List<FavoriteBean> favorites) {
        this.context = context;
        this.favorites = favorites;
    }

    @Override
    public int getCount() {
        return favorites.size();
    }

    @Override
    public FavoriteBean getItem(int position) {
        return favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when entries are added or removed and are not stable.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FavoriteViewHolder holder;
        // A row is inflated only when no recycled view is given; the holder kept in the tag spares
        // later lookups.
        if (view == null) {
            holder = new FavoriteViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_favorite_video,null);
            holder.videoLayout = (RelativeLayout) view.findViewById(R.id.rl_video);
            holder.videoImageView = (ImageView) view.findViewById(R.id.iv_video);
            holder.alphaImageView = (ImageView) view.findViewById(R.id.iv_alpha);
            holder.playButton = (ImageView) view.findViewById(R.id.iv_play);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.moreButton = (ImageView) view.findViewById(R.id.iv_more);
            holder.readCountView = (TextView) view.findViewById(R.id.tv_read_count);

            view.setTag(holder);
        } else {
            holder = (FavoriteViewHolder) view.getTag();
        }

        // Sizing by ScreenSizeUtil from the pair 272 by 142 and the thumbnail load both run on
        // every bind. Because DiskCacheStrategy.ALL is used, Glide caches both the source image
        // and the resized image on disk.
        ScreenSizeUtil.setViewPx(context,holder.videoLayout,272,142);
        //设置图片
        Glide.with(context).load("http://app.example/" + favorites.get(position).vimg).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.videoImageView);
        // An alpha of 60 out of 255 dims the overlay to about 24% opacity.
        holder.alphaImageView.getBackground().setAlpha(60);
        //设置文本
        holder.titleView.setText(favorites.get(position).title);
        holder.readCountView.setText(favorites.get(position).browsenum);

        //点击更多
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is called without a null check, so setOnMoreOnClickListener must run before
                // the first tap; position is the one captured at this bind.
                moreClickListener.onMoreClick(position);
            }
        });

        //点击播放
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The web view screen receives the source address under url and the title under
                // title.
                context.startActivity(new Intent(context,WebViewActivity.class)
                .putExtra("url",favorites.get(position).sourceurl)
                .putExtra("title",favorites.get(position).title));
            }
        });

        return view;
    }

    /**
     * Holds the row's child views and is kept in the row tag.
     */
    static class FavoriteViewHolder {
        RelativeLayout videoLayout;
        ImageView videoImageView;
        ImageView alphaImageView;
        ImageView playButton;
        TextView titleView;
        ImageView moreButton;
        TextView readCountView;
    }

    public interface OnMoreOnClickListener {
        void onMoreClick(int position);
    }

    /**
     * Replaces any earlier listener; a single listener serves all rows.
     */
    public void setOnMoreOnClickListener(OnMoreOnClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }
}
