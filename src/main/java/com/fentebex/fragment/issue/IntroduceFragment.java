/*
 * Fills an issue's introduction page through its public setters: setContent shows HTML text
 * clipped to five lines with an arrow that expands or collapses it, setContentTextSize changes its
 * size, and setMovieView, setImageView and setAboutView each rebuild a row of images sized from
 * the window width. The views found in initViews must exist before any setter runs. The expanded
 * flag is shared between the arrow's click handler and the five-line limit.
 */
package com.fentebex.fragment.issue;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fentebex.R;
import com.fentebex.activity.issue.IssueDetailActivity;
import com.fentebex.bean.issue.IssueAboutBean;
import com.fentebex.bean.issue.IssueMovieBean;
import com.fentebex.fragment.base.BaseFragment;
import com.fentebex.util.json.JsonUtil;
import com.fentebex.util.screen.ScreenSizeUtil;

import java.util.List;

public class IntroduceFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout movieTitleLayout;// 电影标题布局
    private TextView movieCountView;// 电影个数
    private LinearLayout movieContainer;// 装电影的容器
    private LinearLayout imageTitleLayout;// 图片标题布局
    private TextView imageCountView;// 图片个数
    private LinearLayout imageContainer;// 图片的容器
    private LinearLayout parentLayout;// 父布局
    private LinearLayout aboutTitleLayout;// 有关标题容器
    private LinearLayout aboutContainer;// 装有关专题的容器
    private TextView contentView;// 文章内容
    private ImageView scalingButton;// 伸缩按钮
    /**
     * Starts false, the collapsed state; only onClick changes it.
     */
    private boolean expanded;// 展开标志 true代表展开

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_introduce, container, false);
    }

    @Override
    protected void initViews(View view) {
        movieCountView = (TextView) view.findViewById(R.id.tv_movie_count);
        movieContainer = (LinearLayout) view.findViewById(R.id.ll_movie);
        imageCountView = (TextView) view.findViewById(R.id.tv_image_count);
        imageContainer = (LinearLayout) view.findViewById(R.id.ll_image);
        aboutContainer = (LinearLayout) view.findViewById(R.id.ll_issue);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        scalingButton = (ImageView) view.findViewById(R.id.iv_scaling);
        movieTitleLayout = (LinearLayout) view.findViewById(R.id.ll_movie_title);
        imageTitleLayout = (LinearLayout) view.findViewById(R.id.ll_image_title);
        aboutTitleLayout = (LinearLayout) view.findViewById(R.id.ll_about_title);
        parentLayout = (LinearLayout) view.findViewById(R.id.ll_parent);


    }

    @Override
    protected void initData() {
        // The arrow starts pointing down because the text begins collapsed.
        scalingButton.setImageResource(R.mipmap.arrow_down);
    }

    @Override
    protected void initEvents() {
        scalingButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scaling:
                // Collapsing restores the five-line limit but leaves the margins set on expand in
                // place.
                if (expanded) {// 已展开，收起来
                    expanded = false;
                    contentView.setMaxLines(5);
                    scalingButton.setImageResource(R.mipmap.arrow_down);
                } else {// 没展开，展开
                    expanded = true;
                    // On expand the text gets 12dp margins on the left, right and top, converted
                    // to pixels for the screen density.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                            .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = ScreenSizeUtil.dip2px(getActivity(), 12);
                    params.rightMargin = ScreenSizeUtil.dip2px(getActivity(), 12);
                    params.topMargin = ScreenSizeUtil.dip2px(getActivity(), 12);

                    // Integer.MAX_VALUE lifts the line limit so the whole text shows.
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    contentView.setLayoutParams(params);
                    scalingButton.setImageResource(R.mipmap.arrow_up);
                }
                break;
        }
    }

    public void setContent(String content) {
        contentView.setText(Html.fromHtml(content));
        // The line count is only known after layout, so the check is posted to run once the text
        // has been measured. Example: eight lines are cut to five and the arrow shows; five or
        // fewer lines hide the arrow and nothing is cut.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                if (contentView.getLineCount() > 5) {
                    contentView.setMaxLines(5);
                    scalingButton.setVisibility(View.VISIBLE);
                } else {
                    scalingButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 设置字体大小
     */
    public void setContentTextSize(float textSize) {
        contentView.setTextSize(textSize);
    }

    /**
     * 电影
     */
    public void setMovieView(List<IssueMovieBean> mMovies) {
        // An empty list hides the movie title; the count is still set, to "0", and the loop adds
        // nothing.
        if (mMovies.size() == 0) {
            movieTitleLayout.setVisibility(View.GONE);
        }
        movieCountView.setText(mMovies.size() + "");
        // Sizes scale a 750-unit design width to the window width with integer division. Example:
        // on a 1080-pixel-wide window each poster is 1080*240/750 = 345 by 1080*136/750 = 195
        // pixels, with a left margin of 1080*20/750 = 28.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenSizeUtil
                .getWinWidth(getActivity()) * 240 / 750, ScreenSizeUtil.getWinWidth
                (getActivity()) * 136 / 750);
        params.setMargins(ScreenSizeUtil
                .getWinWidth(getActivity()) * 20 / 750, 0, 0, 0);


        // The container is emptied first, so a refresh replaces the rows instead of adding to them.
        movieContainer.removeAllViews();
        for (int i = 0; i < mMovies.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(params);

            // Each image name is appended to the upload path; Glide caches all versions on disk
            // and shows the no_picture placeholder while loading.
            Glide.with(this).load("http://files.shop.example/upload/" + mMovies.get
                    (i).image).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap
                    .no_picture).into(imageView);

            movieContainer.addView(imageView);
        }
    }

    /**
     * 图片
     */
    public void setImageView(String images) {
        // Null or the literal text "[]" counts as no images and hides the image title; anything
        // else is parsed as a JSON array of photo records.
        if (images == null || images.equals("[]")) {
            imageTitleLayout.setVisibility(View.GONE);
        } else {
            List<PhotoInfo> paths = JsonUtil.jsonArrayToList(images);
            imageCountView.setText(paths.size() + "");
            // Thumbnails are square: on a 1080-pixel window 1080*136/750 = 195 pixels on each
            // side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenSizeUtil
                    .getWinWidth(getActivity()) * 136 / 750, ScreenSizeUtil.getWinWidth
                    (getActivity()) * 136 / 750);
            params.setMargins(ScreenSizeUtil
                    .getWinWidth(getActivity()) * 20 / 750, 0, 0, 0);

            // Emptied first so a repeat call replaces the thumbnails instead of appending to them.
            imageContainer.removeAllViews();
            for (int i = 0; i < paths.size(); i++) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(params);

                // The photo path is joined to the host with no separator added.
                Glide.with(this).load("http://www.portal.example" + paths.get(i).getPhotoPath()).diskCacheStrategy(DiskCacheStrategy
                        .ALL).placeholder(R.mipmap.no_picture).into(imageView);
                imageContainer.addView(imageView);
            }
        }
    }

    /**
     * 有关专题
     */
    public void setAboutView(final List<IssueAboutBean> mAbouts) {
        // An empty list hides the related-topics title; the loop then adds nothing.
        if (mAbouts.size() == 0) {
            aboutTitleLayout.setVisibility(View.GONE);
        }

        // Cards are 194 by 320 design units, which on a 1080-pixel window is 279 by 460 pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenSizeUtil
                .getWinWidth(getActivity()) * 194 / 750, ScreenSizeUtil.getWinWidth(getActivity()) *
                320 / 750);
        params.setMargins(ScreenSizeUtil
                .getWinWidth(getActivity()) * 20 / 750, 0, 0, 0);

        aboutContainer.removeAllViews();
        for (int i = 0; i < mAbouts.size(); i++) {
            // 获得每个item的布局
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_issue_about,
                    null);
            ImageView photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
            TextView titleView = (TextView) itemView.findViewById(R.id.tv_movie_name);

            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(this).load("http://files.shop.example/upload/" + mAbouts.get(i).image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.no_picture)
                    .into(photoView);
            titleView.setText(mAbouts.get(i).title);

            // The card was inflated without a parent, so it carries no layout params from the XML
            // and takes its size from these.
            itemView.setLayoutParams(params);

            aboutContainer.addView(itemView);

            // A final copy of the index lets the click listener open the detail page with this
            // card's infoID.
            final int position = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), IssueDetailActivity.class).putExtra
                            ("id", mAbouts.get(position).infoID));
                }
            });
        }
    }
}
