/*
 * Fills the release page's photo grid. Each cell is a third of the screen width high. In mode "2",
 * paths that exist as local files load straight from disk; every other path goes through
 * BaseReleaseActivity.loadImage at the thumbnail size. Tapping a cell opens ViewPagerActivity with
 * all current paths and the tapped index. The list is the caller's own, so changes show after
 * notifyDataSetChanged or setLoadType.
 */
package com.fentebex.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bumptech.glide.Glide;
import com.fentebex.R;
import com.fentebex.activity.preview.ViewPagerActivity;
import com.fentebex.activity.release.BaseReleaseActivity;
import com.fentebex.util.screen.ScreenSizeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布页的相册：显示已选的本地照片和服务器上的照片，点击后在 ViewPagerActivity 中预览并可删除
 */
public class AlbumAdapter extends BaseAdapter {
    /**
     * Typed as BaseReleaseActivity so getView can call loadImage, which adds the host and the
     * thumbnail suffix.
     */
    private BaseReleaseActivity context;
    /**
     * Held by reference, not copied; the caller edits it and then refreshes the adapter.
     */
    private List<PhotoInfo> photos;

    /**
     * "1": all photos are on the server (edit mode); "2": gallery picks come first, then the
     * server's photos
     */
    private String loadType = "1";

    public AlbumAdapter(BaseReleaseActivity context, List<PhotoInfo> photos) {
        this.context = context;
        this.photos = photos;
    }

    /**
     * 设置照片来源并刷新
     */
    public void setLoadType(String loadType) {
        this.loadType = loadType;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_photo, null);
        ImageView image = (ImageView) itemView.findViewById(R.id.iv_photo);
        // Height is a third of the window width, e.g. 1080 px wide gives 360 px cells.
        image.getLayoutParams().height = ScreenSizeUtil.getWinWidth(context) / 3;
        String path = photos.get(position).getPhotoPath();
        // A local path in mode "2" loads from disk. Paths that are not files, such as server
        // paths, and all paths in mode "1" go through loadImage.
        if (loadType.equals("2") && new File(path).isFile()) {
            Glide.with(context).load(new File(path)).placeholder(R.mipmap.no_picture).into(image);
        } else {
            context.loadImage(path, image, context.getResources().getInteger(R.integer.thumbnail));
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path list is built at tap time, so the preview matches the photos as they
                // are then.
                ArrayList<String> paths = new ArrayList<>();
                for (PhotoInfo photo : photos) {
                    paths.add(photo.getPhotoPath());
                }
                // No "delete" extra, so the preview offers deletion; BaseReleaseActivity drops the
                // deleted photos in onResume.
                Intent intent = new Intent(context, ViewPagerActivity.class);
                intent.putStringArrayListExtra("photoPathList", paths);
                // The tapped index lets the preview open on that photo.
                intent.putExtra("photoItem", position);
                context.startActivity(intent);
            }
        });
        return itemView;
    }
}
