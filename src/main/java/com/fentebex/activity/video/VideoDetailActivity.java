/*
 * Shows one video's detail screen: a list whose header holds the poster, like, share and favorite
 * controls, plus slide-in panels for the full introduction and for a paged list of related
 * information. The intent extra "id" keys every request; loadVideoInfo starts the chain, and
 * onDataReceived branches on requestUrl to fill the header and main list, record a browse, and
 * then check the favorite state. Playing loads the video's source page into the embedded WebView,
 * whose page is rewritten into a bare autoplaying video element. initListener uses header views
 * found in initHeader, so it must run after initData.
 */
package com.fentebex.activity.video;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.activity.jumplogin.JumpLoginActivity;
import com.fentebex.activity.webview.WebViewActivity;
import com.fentebex.adapter.InformationAdapter;
import com.fentebex.adapter.VideoPlayAdapter;
import com.fentebex.bean.issue.InformationBean;
import com.fentebex.bean.issue.VideoDetailBean;
import com.fentebex.callback.widget.OnListLoadingListener;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.util.screen.ScreenSizeUtil;
import com.fentebex.widget.LoadingListView;
import com.fentebex.widget.SharePopWindow;
import com.fentebex.widget.TitleWidget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频详情
 */
public class VideoDetailActivity extends BaseActivity {
    private TitleWidget titleWidget;
    /**
     * Holds the header and the items from the detail response; its row positions are shifted by
     * one because of the header.
     */
    private LoadingListView mainList;//主要资料列表
    /**
     * Paged list inside the slide-in more-information panel, with no header, so its row positions
     * index moreItems directly.
     */
    private LoadingListView moreInfoList;//更多资料列表
    /**
     * Stays null until the detail response parses, so every handler that reads it checks for null
     * first or is only reachable after it is set.
     */
    private VideoDetailBean videoDetail;
    private List<InformationBean> mainItems = new ArrayList<>();
    private List<InformationBean> moreItems = new ArrayList<>();

    private View headerView;
    private RelativeLayout posterBg;
    private ImageView playButton;
    private ImageView poster;
    private ImageView likeIcon;
    private TextView likeCount;//点赞数
    private ImageView shareIcon;
    private ImageView favoriteIcon;
    private LinearLayout introduceLayout;
    private TextView nameText;
    private TextView typeText;
    private TextView introduceText;
    private TextView moreInfoText;//更多资料
    private GridView playGrid;
    private View divider;
    private ImageView background;


    private VideoPlayAdapter playAdapter;
    private InformationAdapter mainAdapter;
    private InformationAdapter moreInfoAdapter;

    private View introduceView;
    private View moreInfoView;
    private TextView introduceTag;
    private TextView moreInfoBack;

    /**
     * Each request reuses its own map, so a new call overwrites the previous values instead of
     * adding to them.
     */
    private Map<String, String> videoParams = new ArrayMap<>();//详情参数
    private Map<String, String> infoParams = new ArrayMap<>();//更多资料参数
    /**
     * One-based page of the more-information request; 1 also means the response replaces the list
     * instead of appending to it.
     */
    private int pageIndex = 1;

    private SharePopWindow sharePopWindow;

    private WebView webView;
    private ImageView fullScreenButton;
    /**
     * Its "type" value tells the browse response branch which call it answers: "1" for the view
     * recorded after loading, "2" for a like.
     */
    private Map<String, String> browseParams = new ArrayMap<>();
    private Map<String, String> addCollectParams = new ArrayMap<>();//添加收藏
    private Map<String, String> isCollectParams = new ArrayMap<>();//是否收藏
    private Map<String, String> clearCollectParams = new ArrayMap<>();//取消收藏
    /**
     * Mirrors the server's favorite state and decides whether a click on favoriteIcon adds or
     * clears the favorite.
     */
    private boolean collected;//是否已经收藏

    private ImageView loadingImage;

    @Override
    protected void onDataReceived(String value) {
        super.onDataReceived(value);
        // Detail response: the "v" object fills the header and the "i" array fills the main list.
        // If either part is missing the exception hides the more-information entry and its
        // divider. The view is recorded in every case.
        if (requestUrl == "http://app.videoshop.example/iapi/video/getvideo") {
            try {
                JSONObject response = new JSONObject(value);
                JSONObject videoBean = response.getJSONObject("v");
                // If this line throws, videoDetail stays null and the play, share and
                // more-information handlers return without doing anything.
                videoDetail = new Gson().fromJson(videoBean.toString(), VideoDetailBean.class);
                fillVideoInfo();

                JSONArray informationBean = response.getJSONArray("i");
                Type informationBeanType = new TypeToken<ArrayList<InformationBean>>() {
                }.getType();
                List<InformationBean> list = new Gson().fromJson(informationBean.toString(), informationBeanType);
                mainItems.addAll(list);
                mainAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                moreInfoText.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
            // Records a plain view (type "1"); its response then starts the favorite check, so the
            // detail, browse and favorite requests always run in that order.
            setBrowse("1");
        } else if (requestUrl == "http://app.videoshop.example/iapi/video/SetBrowse") {//点赞
            try {
                JSONObject response = new JSONObject(value);
                // Only a like (type "2") gets feedback; the count shown is the parsed text plus
                // one, for example "12" becomes "13", without fetching the real count again.
                if (response.getString("State").equals("1") && browseParams.get("type").equals("2")) {
                    Toast.makeText(this, "点赞成功", Toast.LENGTH_SHORT).show();
                    likeIcon.setImageResource(R.mipmap.like_on);
                    likeCount.setText((Integer.valueOf(likeCount.getText().toString()) + 1) + "");
                } else if (response.getString("State").equals("0") && browseParams.get("type").equals("2")) {
                    Toast.makeText(this, "点赞失败", Toast.LENGTH_SHORT).show();
                }
                // A view record is followed by the favorite check; a like response does not start
                // it again.
                if (browseParams.get("type").equals("1")) {
                    isCollect();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestUrl == "http://app.videoshop.example/iapi/Infomation/GetInfo") {
            Type informationBeanType = new TypeToken<ArrayList<InformationBean>>() {
            }.getType();
            // The body is a bare JSON array, so it is parsed directly without a wrapping object.
            List<InformationBean> list = new Gson().fromJson(value, informationBeanType);
            if (pageIndex == 1) {
                moreItems.clear();
            }
            // An empty array after the first page marks the end, so the list stops asking for
            // more. For example, page 3 returning "[]" sets the last-page status and appends
            // nothing.
            if (value.equals("[]") && pageIndex != 1) {
                moreInfoList.setLastPagerStatus(true);
            }
            moreItems.addAll(list);
            moreInfoAdapter.notifyDataSetChanged();
            // Called on every page so the list leaves its refresh or loading state whether or not
            // items came back.
            moreInfoList.setOnRefreshFinsh();
        } else if (requestUrl == "http://app.videoshop.example/iapi/video/addCollet") {//收藏
            try {
                JSONObject response = new JSONObject(value);
                if (response.getString("State").equals("1")) {
                    Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
                    favoriteIcon.setImageResource(R.mipmap.collect_on);
                    collected = true;
                } else {
                    Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestUrl == "http://app.videoshop.example/iapi/video/clearCollet") {//取消收藏
            try {
                JSONObject response = new JSONObject(value);
                if (response.getString("State").equals("1")) {
                    favoriteIcon.setImageResource(R.mipmap.collect);
                    collected = false;
                    Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestUrl == "http://app.videoshop.example/iapi/video/isCollet") {
            try {
                JSONObject response = new JSONObject(value);
                // State "1" means the video is already a favorite; any other value resets the icon
                // and flag to not collected.
                if (response.getString("State").equals("1")) {
                    favoriteIcon.setImageResource(R.mipmap.collect_on);
                    collected = true;
                } else {
                    favoriteIcon.setImageResource(R.mipmap.collect);
                    collected = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Disabling the cache makes each play fetch the source page fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                boolean isOverride = false;
                // http and https links stay in the WebView. Any other scheme is sent to the system
                // as a browsable VIEW intent and true is returned so the WebView does not try to
                // load it. If no app can handle it, the exception is ignored and the link is still
                // not loaded.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    isOverride = false;
                } else {
                    //非 http(s) 链接交给系统处理
                    try {
                        isOverride = true;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                return isOverride;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The injected script reads the first video element's src, replaces the whole
                // document with one full-size black video element that has controls, and starts
                // it. The WebView and full-screen button stay hidden until here, so the user never
                // sees the unmodified page.
                super.onPageFinished(view, url);
                //用全屏黑底的 video 标签替换页面并自动播放
                webView.loadUrl("javascript:" +
                        "var loc = document.getElementsByTagName('video')[0].src;" +
                        "document.write('<body style=\"margin:0;padding:0;background:black;\"><video id=v1 width=100% height=100% controls /></body>');" +
                        "document.getElementById('v1').src=loc;" +
                        "document.getElementById('v1').play();");
                webView.setVisibility(View.VISIBLE);
                fullScreenButton.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_video_detail);
        titleWidget = (TitleWidget) findViewById(R.id.title);
        titleWidget.setBackArrowVisible();
        titleWidget.setTitleBackGroundColor(R.color.white_1);
        // Alpha 0 makes the title bar background fully transparent over the poster.
        titleWidget.getBg().getBackground().setAlpha(0);
        titleWidget.setTitleLeftBackGround(R.mipmap.ioc_back);
        mainList = (LoadingListView) findViewById(R.id.loadingListView);
        moreInfoList = (LoadingListView) findViewById(R.id.lv_more_information);
        posterBg = (RelativeLayout) findViewById(R.id.rl_poster_bg);
        playButton = (ImageView) findViewById(R.id.iv_play);
        poster = (ImageView) findViewById(R.id.iv_image);
        introduceView = findViewById(R.id.view_introduce);
        introduceTag = (TextView) findViewById(R.id.tv_tag_introduce);
        introduceText = (TextView) findViewById(R.id.tv_introduce);
        moreInfoView = findViewById(R.id.view_more_information);
        background = (ImageView) findViewById(R.id.iv_bg);
        moreInfoBack = (TextView) findViewById(R.id.tv_more_information_back);
        webView = (WebView) findViewById(R.id.webView);
        fullScreenButton = (ImageView) findViewById(R.id.iv_full_screen);
        // Partly transparent background for the screen (alpha runs from 0 to 255).
        background.getBackground().setAlpha(60);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
    }

    @Override
    protected void initData() {
        // The WebView client is set up before any load, the adapters before their lists, and the
        // header is added to mainList before its adapter is set. The detail request goes out last,
        // once every view it fills exists.
        setupWebView();
        mainAdapter = new InformationAdapter(this, mainItems);
        initHeader();
        mainList.setAdapter(mainAdapter);
        loadVideoInfo();
        moreInfoAdapter = new InformationAdapter(this, moreItems);
        moreInfoList.setAdapter(moreInfoAdapter);
    }

    @Override
    protected void initListener() {
        titleWidget.setOnTitleCLickListener(new OnTitleCLickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
        // The main list has no data to reload, so a pull to refresh ends at once and paging does
        // nothing.
        mainList.setOnListLoadingListener(new OnListLoadingListener() {
            @Override
            public void onReFresh() {
                mainList.setOnRefreshFinsh();
            }

            @Override
            public void onLastItemVisible() {

            }
        });
        mainList.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header added in initHeader, so the item index is position
                // minus one.
                startActivity(new Intent(VideoDetailActivity.this,InformationDetailActivity.class).putExtra("id",mainItems.get(position-1).vid));
            }
        });
        moreInfoList.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(VideoDetailActivity.this,InformationDetailActivity.class).putExtra("id",moreItems.get(position).vid));
            }
        });
        introduceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                introduceView.setVisibility(View.VISIBLE);
                // Slides the introduction panel in from the right edge to 0 over 300 ms. The
                // reverse animation in the tag's handler moves it off-screen but leaves it
                // VISIBLE.
                ObjectAnimator.ofFloat(introduceView, "translationX", ScreenSizeUtil.getWinWidth(VideoDetailActivity.this), 0).setDuration(300).start();
            }
        });
        introduceTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObjectAnimator.ofFloat(introduceView, "translationX", 0, ScreenSizeUtil.getWinWidth(VideoDetailActivity.this)).setDuration(300).start();
            }
        });
        moreInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoDetail == null) {
                    return;
                }
                moreInfoView.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(moreInfoView, "translationX", ScreenSizeUtil.getWinWidth(VideoDetailActivity.this), 0).setDuration(300).start();
                // The first page is fetched only the first time the panel opens; later openings
                // reuse the loaded items, and refreshing reloads them.
                if (moreItems.size() == 0) {
                    loadMoreInfo();
                }
            }
        });
        moreInfoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObjectAnimator.ofFloat(moreInfoView, "translationX", 0, ScreenSizeUtil.getWinWidth(VideoDetailActivity.this)).setDuration(300).start();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoDetail == null) {
                    return;
                }
                // Starts the frame animation on the loading image and hides the play button before
                // the source page loads. onPageFinished then shows the WebView.
                loadingImage.setVisibility(View.VISIBLE);
                ((AnimationDrawable) loadingImage.getDrawable()).start();
                playButton.setVisibility(View.GONE);
                webView.loadUrl(videoDetail.sourceurl);
            }
        });
        likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A cache entry under "like" plus the video id marks a like. While it is present,
                // further clicks only show a message and send no request; initHeader reads the
                // same key to show the liked icon.
                if (cache.getAsString("like" + getIntent().getStringExtra("id")) == null) {
                    cache.put("like" + getIntent().getStringExtra("id"), "1", 86400);
                    setBrowse("2");
                } else {
                    Toast.makeText(VideoDetailActivity.this, "已经点赞过啦，迟点再来吧...", Toast.LENGTH_SHORT).show();
                }

            }
        });
        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Favorites need a login, so anonymous users are sent to the login screen instead.
                if (!app.isLogin()) {
                    startActivity(new Intent(VideoDetailActivity.this, JumpLoginActivity.class));
                } else {
                    if (!collected) {
                        addCollect();
                    } else {
                        clearCollect();
                    }
                }
            }
        });
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareDialog();
            }
        });
        moreInfoList.setOnListLoadingListener(new OnListLoadingListener() {
            @Override
            public void onReFresh() {
                // Resetting to page 1 makes the response branch clear moreItems before adding the
                // fresh page.
                pageIndex = 1;
                loadMoreInfo();
            }

            @Override
            public void onLastItemVisible() {
                // The page number goes up before the request, so each time the last row shows, the
                // next page of 10 is asked for.
                pageIndex++;
                loadMoreInfo();
            }
        });
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same source URL in a separate player; the button only becomes visible
                // after a page has finished loading, so videoDetail is set by then.
                startActivity(new Intent(VideoDetailActivity.this, VideoPlayActivity.class).putExtra("url", videoDetail.sourceurl));
            }
        });
    }

    private void addCollect() {
        addCollectParams.put("vid", getIntent().getStringExtra("id"));
        // The login key identifies the user for the favorite requests.
        addCollectParams.put("pid", app.getLoginKey());
        addCollectParams.put("tid", "1");
        postUrl("http://app.videoshop.example/iapi/video/addCollet", addCollectParams, false);
    }

    private void clearCollect() {
        clearCollectParams.put("vid", getIntent().getStringExtra("id"));
        clearCollectParams.put("pid", app.getLoginKey());
        postUrl("http://app.videoshop.example/iapi/video/clearCollet", clearCollectParams, false);
    }

    private void isCollect() {
        // Logged-out users get no request, so the icon keeps its default and collected stays
        // false.
        if (app.isLogin()) {
            isCollectParams.put("vid", getIntent().getStringExtra("id"));
            isCollectParams.put("pid", app.getLoginKey());
            postUrl("http://app.videoshop.example/iapi/video/isCollet", isCollectParams, false);
        }
    }

    private void setBrowse(String type) {
        // Used for both recording a view and a like; type chooses which.
        browseParams.put("id", getIntent().getStringExtra("id"));
        browseParams.put("type", type);
        postUrl("http://app.videoshop.example/iapi/video/SetBrowse", browseParams, false);
    }

    private void fillVideoInfo() {
        // vimg is a path relative to the app's host, joined onto it here and again when sharing.
        Glide.with(this)
                .load("http://app.videoshop.example/" + videoDetail.vimg)
                .placeholder(R.mipmap.no_picture)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(poster);
        likeCount.setText(videoDetail.likeNum);
        nameText.setText(videoDetail.title);
        typeText.setText(videoDetail.vlabel);
        introduceText.setText(videoDetail.vIntro);
        // Without plays the grid gets no adapter and stays empty.
        if (videoDetail.plays != null) {
            playAdapter = new VideoPlayAdapter(this, videoDetail.plays);
            playGrid.setAdapter(playAdapter);
        }
        playGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each play entry opens its own url in WebViewActivity rather than in the embedded
                // player.
                startActivity(new Intent(VideoDetailActivity.this, WebViewActivity.class).putExtra("url", videoDetail.plays.get(position).url));
            }
        });
    }

    private void loadMoreInfo() {
        // Needs videoDetail set, since the search uses the video title. Each page asks for 10
        // items at pageIndex; page 2, for example, sends index "2" and count "10".
        infoParams.put("name", videoDetail.title);
        infoParams.put("index", String.valueOf(pageIndex));
        infoParams.put("count", "10");
        postGzip("http://app.videoshop.example/iapi/Infomation/GetInfo", infoParams);
    }

    private void loadVideoInfo() {
        videoParams.put("id", getIntent().getStringExtra("id"));
        postGzip("http://app.videoshop.example/iapi/video/getvideo", videoParams);
    }

    private void initHeader() {
        // These controls live in the inflated header, not the activity layout, so they must be
        // looked up from headerView before initListener attaches their handlers.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_issue, null);
        likeIcon = (ImageView) headerView.findViewById(R.id.iv_like);
        shareIcon = (ImageView) headerView.findViewById(R.id.iv_share);
        favoriteIcon = (ImageView) headerView.findViewById(R.id.iv_favorite);
        introduceLayout = (LinearLayout) headerView.findViewById(R.id.ll_introduce);
        nameText = (TextView) headerView.findViewById(R.id.tv_name);
        typeText = (TextView) headerView.findViewById(R.id.tv_type);
        moreInfoText = (TextView) headerView.findViewById(R.id.tv_more_information);
        playGrid = (GridView) headerView.findViewById(R.id.gv_play);
        likeCount = (TextView) headerView.findViewById(R.id.tv_like_count);
        divider = headerView.findViewById(R.id.v_line);
        ScreenSizeUtil.setViewPx(this, posterBg, 750, 412);
        // Restores the liked icon when the like marker for this id is still in the cache.
        if (cache.getAsString("like" + getIntent().getStringExtra("id")) != null) {
            likeIcon.setImageResource(R.mipmap.like_on);
        }
        mainList.addHeaderView(headerView);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    private void showShareDialog() {
        // The popup is created once and reused; its click listener is set again on every show.
        if (sharePopWindow == null) {
            sharePopWindow = new SharePopWindow(this);
        }
        sharePopWindow.showAtLocation(mainList, Gravity.CENTER, 0, 0);
        sharePopWindow.setOnShareClickListener(new SharePopWindow.OnShareClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the clicked row in the popup to the matching share platform; any other id
                // does nothing.
                switch (v.getId()) {
                    case R.id.ll_wechat:
                        shareTo(SHARE_MEDIA.WEIXIN);
                        break;
                    case R.id.ll_wxcicle:
                        shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                        break;
                    case R.id.ll_weibo:
                        shareTo(SHARE_MEDIA.SINA);
                        break;
                    case R.id.ll_qq:
                        shareTo(SHARE_MEDIA.QQ);
                        break;
                    case R.id.ll_q_zone:
                        shareTo(SHARE_MEDIA.QZONE);
                        break;
                    case R.id.ll_email:
                        shareTo(SHARE_MEDIA.EMAIL);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void shareTo(SHARE_MEDIA share) {
        // Sharing waits for the detail response, since the title, intro, source URL and image all
        // come from it.
        if (videoDetail == null) {
            return;
        }
        new ShareAction(this)
                .setPlatform(share)
                .withTitle(videoDetail.title)
                .withText(videoDetail.vIntro)
                .withTargetUrl(videoDetail.sourceurl)
                .withMedia(new UMImage(this, "http://app.videoshop.example/" + videoDetail.vimg))
                .setCallback(shareListener).share();
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // A result from SMS shows no success message; every other platform does.
            if (platform != SHARE_MEDIA.SMS) {
                Toast.makeText(VideoDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(VideoDetailActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(VideoDetailActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the first video element through JavaScript so playback stops when the screen
        // leaves the foreground.
        webView.loadUrl("javascript:document.getElementsByTagName('video')[0].pause();");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is cleared and destroyed after super.onDestroy, and nothing may call it
        // after this.
        webView.clearCache(true);
        webView.destroy();
    }
}
