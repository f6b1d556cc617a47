/*
 * Binds VideoBean entries to item_video rows that show a poster, a title and a read count, and
 * routes taps. The more button reports the row position to a listener. The poster opens
 * VideoPlayActivity with the video's sourceurl, and the title or the bottom bar opens
 * VideoDetailActivity with its vid. Rows are recycled through a VideoViewHolder stored as the view
 * tag.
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
import com.fentebex.R;
import com.fentebex.activity.video.VideoDetailActivity;
import com.fentebex.activity.video.VideoPlayActivity;
import com.fentebex.bean.issue.VideoBean;
import com.fentebex.util.screen.ScreenSizeUtil;

import java.util.List;

/**
 * Description:
 *  视频适配器
 */
public class VideoAdapter extends BaseAdapter {
    private Context context;
    OnMoreClickListener moreClickListener;
    int position = 0;

    /**
     * Callback for the more button; it receives the row position, which indexes the list given to
     * the constructor.
     */
    public interface OnMoreClickListener {
        void onMoreClick(int position);
    }

    public void setOnMoreClickListener(VideoAdapter.OnMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    /**
     * Caches a row's child views so that a recycled row skips the findViewById lookups.
     */
    static class VideoViewHolder {
        RelativeLayout posterLayout;
        ImageView imageView;
        ImageView bgImageView;
        TextView titleView;
        RelativeLayout bottomLayout;
        ImageView moreButton;
        TextView readCountView;
        ImageView playButton;
    }

    private List<VideoBean> videos;

    public VideoAdapter(Context context, List<VideoBean> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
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
    public View getView(int position, View view, ViewGroup parent) {
        VideoViewHolder holder;
        // A null view means there is no row to recycle, so one is inflated, its children are
        // looked up once and the holder is stored in the tag.
        if (view == null) {
            holder = new VideoViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_video,null);
            holder.posterLayout = (RelativeLayout) view.findViewById(R.id.rl_poster_bg);
            holder.imageView = (ImageView) view.findViewById(R.id.iv_image);
            holder.bgImageView = (ImageView) view.findViewById(R.id.iv_bg);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_bot);
            holder.moreButton = (ImageView) view.findViewById(R.id.iv_more);
            holder.readCountView = (TextView) view.findViewById(R.id.tv_read_count);
            holder.playButton = (ImageView) view.findViewById(R.id.iv_play);

            // Poster sizing by ScreenSizeUtil from the pair 750 by 412 runs only on inflation, so
            // a recycled row keeps the size it was first given.
            ScreenSizeUtil.setViewPx(context,holder.posterLayout,750,412);
            view.setTag(holder);
        } else {
            // A recycled row carries the holder that was set when it was inflated.
            holder = (VideoViewHolder) view.getTag();
        }

        // A background alpha of 60 out of 255 leaves the overlay about 24% opaque; it is reapplied
        // on each bind.
        holder.bgImageView.getBackground().setAlpha(60);
        // Listeners are replaced on every bind so that a recycled row acts on its current
        // position, not the one it was built for. The more listener must be set before any tap,
        // because it is called without a null check.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreClickListener.onMoreClick(position);
            }
        });

        holder.posterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, VideoPlayActivity.class).putExtra("url", videos.get(position).sourceurl));
            }
        });

        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title and the bottom bar both open the detail screen with the video's vid
                // under the key id.
                context.startActivity(new Intent(context, VideoDetailActivity.class).putExtra("id", videos.get(position).vid));
            }
        });

        holder.bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, VideoDetailActivity.class).putExtra("id", videos.get(position).vid));
            }
        });

        //设置图片
        Glide.with(context).load("http://app.example/" + videos.get(position).vimg).into(holder.imageView);
        holder.titleView.setText(videos.get(position).title);
        holder.readCountView.setText(videos.get(position).browsenum);

        return view;
    }
}
