/*
 * Shows a list of photo paths as swipeable, zoomable pages with a position counter and optional
 * delete and save actions. It starts at a chosen index. The path list and start index come from
 * the launching intent. One PhotoView per path is kept in photoViews, and the inner adapter hands
 * each one out by position. Deleting records the path in application-wide lists, which the release
 * screen reads in onResume to drop the same photo. Saving writes the current page's drawing cache
 * to storage off the UI thread.
 */
package com.fentebex.activity.preview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.util.file.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerActivity extends BaseActivity {

    private List<String> photoPaths;
    private List<PhotoView> photoViews = new ArrayList<>();
    private ViewPager viewPager;
    private TextView countText,deleteText,saveText;
    /**
     * Index of the page on screen. onPageSelected keeps it in step, and delete and save use it to
     * pick the photo they act on.
     */
    private int currentIndex;
    private PhotoReViewAdapter pagerAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_view_pager);
        photoPaths = getIntent().getStringArrayListExtra("photoPathList");
        currentIndex = getIntent().getIntExtra("photoItem",0);
        viewPager = (ViewPager) findViewById(R.id.pager);
        countText = (TextView) findViewById(R.id.tv_count);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        saveText = (TextView) findViewById(R.id.tv_save);
        // Converts 15 density-independent pixels to pixels for the gap between pages. For example,
        // density 2.0 gives a 30 px gap.
        viewPager.setPageMargin((int) (getResources().getDisplayMetrics().density * 15));
        pagerAdapter = new PhotoReViewAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        countText.setText((currentIndex+1)+"/"+photoPaths.size());
    }

    @Override
    protected void initData() {
        updateButtons();
        //为每张图片创建一个可缩放的PhotoView
        for (int i = 0; i < photoPaths.size(); i++) {
            PhotoView view = new PhotoView(this);
            view.enable();
            // Drawing cache is switched on so that saveImage can read the rendered bitmap of the
            // current page.
            view.setDrawingCacheEnabled(true);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoViews.add(view);
        }
    }

    @Override
    protected void initListener() {
       // Keeps currentIndex and the "n/total" counter in step with swiping. The counter is
       // one-based, so position 0 of 4 shows "1/4".
       viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
           @Override
           public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

           }

           @Override
           public void onPageSelected(int position) {
               currentIndex = position;
               countText.setText((position+1)+"/"+photoPaths.size());
           }

           @Override
           public void onPageScrollStateChanged(int state) {

           }
       });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出框提示确定对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(ViewPagerActivity.this);
                builder.setMessage("是否确定删除?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Paths without "/storage/" are treated as online images. Only those are
                        // recorded as deleted server images, which the update request later sends
                        // encrypted.
                        if(!photoPaths.get(currentIndex).contains("/storage/")){
                            app.setDeleteImageStr(photoPaths.get(currentIndex));//保存已经删除的线上图片
                        }
                        // Every deleted path, local or online, goes to the shared delete list. The
                        // release screen prunes its photo lists with it on resume and then clears
                        // it.
                        app.getDeleteList().add(photoPaths.get(currentIndex));
                        photoPaths.remove(currentIndex);
                        // getItemPosition returns POSITION_NONE, so this call rebuilds every page
                        // from the shortened list.
                        pagerAdapter.notifyDataSetChanged();
                        // currentIndex is left unchanged and now points at the photo that
                        // followed. For example, deleting index 1 of 3 shows "2/2".
                        countText.setText((currentIndex+1)+"/"+photoPaths.size());
                        // With no photos left there is nothing to page through, so the screen
                        // closes.
                        if(photoPaths.size() == 0){
                            finish();
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               saveImage();
            }
        });
    }

    private String toPreviewPath(String path) {
        String finalPath = "";
        if (!path.equals("")) {
            StringBuilder builder = new StringBuilder(path);
            // Inserts "_1080" before the last dot, so "a/b.jpg" becomes "a/b_1080.jpg". An empty
            // path returns an empty string.
            builder.insert(builder.lastIndexOf("."),"_1080");
            finalPath = builder.toString();
        }
        return finalPath;
    }

    private void saveImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ViewPagerActivity.this,"图片已保存到<手机相册-示例>",Toast.LENGTH_SHORT).show();
                    }
                });
                // Runs on the worker thread and reads the cache of whichever page is current at
                // the moment it executes.
                FileUtil.saveBitmap(ViewPagerActivity.this,photoViews.get(currentIndex).getDrawingCache());
            }
        }).start();
    }

    /**
     * 根据传入的参数更新删除和保存按钮的显示
     */
    private void updateButtons() {
        // Only the presence of each extra matters, not its value. Any "delete" string hides
        // delete, and any "save" string shows save.
        if (getIntent().getStringExtra("delete") != null) {
            deleteText.setVisibility(View.GONE);
        }
        if(getIntent().getStringExtra("save")!=null){
            saveText.setVisibility(View.VISIBLE);
        }
    }

    private class PhotoReViewAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            // The page count always equals the current size of photoPaths, so it shrinks with each
            // deletion.
            return photoPaths.size()>3?photoPaths.size():photoPaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Local files are loaded by Glide as file URIs, downscaled to 480x800, with a
            // placeholder shown while loading. Other paths go through loadImage with the preview
            // size resource.
            if(photoPaths.get(position).contains("/storage/")) {
                Glide.with(ViewPagerActivity.this).load("file://" + photoPaths.get(position))
                        .override(480, 800)
                        .placeholder(R.mipmap.no_picture)
                        .into(photoViews.get(position));
            }else{
                loadImage(photoPaths.get(position),photoViews.get(position),
                        getResources().getInteger(R.integer.preview));
            }
            // Tapping a photo closes the preview.
            photoViews.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }

            });
            container.addView(photoViews.get(position));
            // The view itself is the page key. isViewFromObject matches it by identity, and
            // destroyItem removes it from the container.
            return photoViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
