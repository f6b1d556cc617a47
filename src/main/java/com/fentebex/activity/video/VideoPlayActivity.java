/*
 * Plays the video at the "url" extra full screen in a VideoView on black. It relies on
 * BaseActivity's order: initView builds the view, then initData attaches a MediaController and
 * starts playback.
 */
package com.fentebex.activity.video;

import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fentebex.activity.base.BaseActivity;
import com.fentebex.util.screen.WindowUtil;

/**
 * 全屏播放 extra "url" 的视频
 */
public class VideoPlayActivity extends BaseActivity {

    private VideoView videoView;

    @Override
    protected void initView() {
        // Set before setContentView so the window is already full screen when the layout is first
        // shown.
        WindowUtil.setFullScreen(this);
        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        rootLayout.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(rootLayout);
    }

    @Override
    protected void initData() {
        // The MediaController gives the user play, pause and seek controls over videoView.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.start();
    }
}
