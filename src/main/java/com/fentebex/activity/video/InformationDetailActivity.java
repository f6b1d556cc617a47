/*
 * Shows one information article. initData posts a detail request for the "id" intent extra, and
 * onDataReceived parses it into informationBean, fills the title, time and read count, loads the
 * article page into the WebView and then posts a browse record for the same id. The refresh
 * spinner starts in initView and stops when the page reports full progress; pulling to refresh
 * reloads only the page, not the detail data. The title bar's right button opens a share popup
 * whose entries share the loaded article to the chosen platform.
 */
package com.fentebex.activity.video;

import android.graphics.Color;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.bean.issue.InformationBean;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.util.date.DataUtil;
import com.fentebex.widget.SharePopWindow;
import com.fentebex.widget.TitleWidget;
import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Map;

public class InformationDetailActivity extends BaseActivity {
    private TitleWidget titleWidget;
    private WebView webView;
    private InformationBean informationBean;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Detail and browse requests use separate maps, each holding only the article id.
     */
    private Map<String, String> params = new ArrayMap<>();
    private Map<String, String> browseParams = new ArrayMap<>();
    private TextView titleView;
    private TextView timeView;
    private TextView readCountView;
    private SharePopWindow sharePopWindow;

    @Override
    protected void onDataReceived(String json) {
        super.onDataReceived(json);
        if (requestUrl == "http://app.shop.example/iapi/Infomation/GetInfoDetail") {
            informationBean = new Gson().fromJson(json, InformationBean.class);
            fillViews();
            // The browse record is posted only after a detail response has been parsed and shown.
            recordBrowse();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_information_detail);
        titleWidget = (TitleWidget) findViewById(R.id.title);
        webView = (WebView) findViewById(R.id.wv_information);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        titleView = (TextView) findViewById(R.id.tv_title);
        timeView = (TextView) findViewById(R.id.tv_time);
        readCountView = (TextView) findViewById(R.id.tv_read_count);

        // The "color" cache entry must hold a string Color.parseColor accepts, such as "#FF0000",
        // or parsing throws.
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor(cache.getAsString("color")));
        // Posted to the view's message queue so the spinner starts once the layout is attached
        // rather than during setup.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        titleWidget.setBackArrowVisible();
        titleWidget.setBackgroundResource(R.color.white);
        titleWidget.setTitleLeftBackGround(R.mipmap.arrow_black_left);
        titleWidget.setTitleRightBg(R.mipmap.more);
    }

    @Override
    protected void initData() {
        requestDetail();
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
                showSharePopup();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the page is reloaded; title, time and read count keep the values from the
                // first detail response.
                webView.reload();
            }
        });
    }

    private void requestDetail() {
        params.put("id", getIntent().getStringExtra("id"));
        postGzip("http://app.shop.example/iapi/Infomation/GetInfoDetail", params);
    }

    private void recordBrowse() {
        browseParams.put("id", getIntent().getStringExtra("id"));
        postUrl("http://app.shop.example/iapi/Infomation/SetBrowse", browseParams, false);
    }

    private void fillViews() {
        titleView.setText(informationBean.vTitle);
        // vtime is treated as a millisecond timestamp when formatted.
        timeView.setText(DataUtil.milliSecondStampToDate(informationBean.vtime));
        readCountView.setText(informationBean.vBrowseNum);

        setupWebView();
    }

    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不加载缓存
        // A transparent background lets the layout behind the WebView show through.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The page address is the site prefix joined with the bean's relative content path.
        webView.loadUrl("http://app.shop.example/" + informationBean.vContenturl);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Stops the spinner for both the first load and every pull-to-refresh reload.
                if (newProgress == 100) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means link clicks inside the page load nothing.
                return true;
            }
        });
    }

    private void showSharePopup() {
        // The popup is created on first use and reused afterwards.
        if (sharePopWindow == null) {
            sharePopWindow = new SharePopWindow(this);
        }
        sharePopWindow.showAtLocation(webView, Gravity.CENTER, 0, 0);
        // The click listener is set again on every show, replacing the previous one.
        sharePopWindow.setOnShareClickListener(new SharePopWindow.OnShareClickListener() {
            @Override
            public void onClick(View view) {
                // View ids not listed here do nothing.
                switch (view.getId()) {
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
                }
            }
        });
    }


    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Every platform except SMS gets the success toast.
            if (platform != SHARE_MEDIA.SMS) {
                Toast.makeText(InformationDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(InformationDetailActivity.this, "分享失败", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(InformationDetailActivity.this, "取消分享", Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Relies on informationBean, which is set only once the detail response has arrived. The share
     * title, text, link and image all come from it, so nothing is shared before then.
     */
    private void shareTo(SHARE_MEDIA media) {
        if (informationBean == null) {
            return;
        }
        // Title and text are both the article title; the target link and image address use the
        // same site prefix as the page.
        new ShareAction(this)
                .setPlatform(media)
                .withTitle(informationBean.vTitle)
                .withText(informationBean.vTitle)
                .withTargetUrl("http://app.shop.example/" + informationBean.vContenturl)
                .withMedia(new UMImage(this, "http://app.shop.example/" + informationBean.vImg))
                .setCallback(shareListener)
                .share();
    }


}
