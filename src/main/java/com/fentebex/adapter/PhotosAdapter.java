/*
 * Shows a list of photo paths as thumbnails and opens ViewPagerActivity at the tapped photo.
 * getView inflates a fresh row every time, ignoring convertView. Images load through the hosting
 * BaseActivity, so the context must be a BaseActivity.
 */
package com.fentebex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.activity.preview.ViewPagerActivity;
import com.fentebex.util.screen.ScreenSizeUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotosAdapter extends BaseAdapter {
    private Context context;
    private List<String> photos;

    public PhotosAdapter(Context context, List<String> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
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
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_photo, null);
        ImageView image = (ImageView) itemView.findViewById(R.id.iv_photo);
        ((BaseActivity) context).loadImage(photos.get(position).toString(), image, context.getResources().getInteger(R.integer.thumbnail));
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        // The height becomes a third of the window width; a width of 1080 gives 360. This changes,
        // in place, the params object the image already holds.
        layoutParams.height = ScreenSizeUtil.getWinWidth(context) / 3;
        // The max height is taken from the params' width, which is whatever item_photo declares.
        image.setMaxHeight(layoutParams.width);
        // Each row gets its own listener, carrying the whole list and this row's index.
        image.setOnClickListener(new PhotoOnClickListener(photos, position));
        return itemView;
    }

    private class PhotoOnClickListener implements View.OnClickListener {
        private List<String> photoPaths;
        private int position;

        public PhotoOnClickListener(List<String> urls, int position) {
            photoPaths = urls;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ViewPagerActivity.class);
            // The cast requires the adapter's list to be an ArrayList, otherwise the click throws
            // ClassCastException. The extras pass the starting index and fixed flag strings.
            intent.putStringArrayListExtra("photoPathList", (ArrayList<String>) photoPaths);
            intent.putExtra("photoItem", position);
            intent.putExtra("type", "1");
            intent.putExtra("delete", "not");
            intent.putExtra("save", "save");
            context.startActivity(intent);
        }
    }
}
