/*
 * Shows the "url" extra in a WebView below a TitleWidget titled with the optional "title" extra,
 * all built in code. initView builds the layout, initData enables JavaScript and loads the page,
 * and initListener makes the back arrow close the page.
 */
package com.fentebex.activity.webview;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.fentebex.activity.base.BaseActivity;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.widget.TitleWidget;

/**
 * 网页：打开 extra "url"，标题为可选的 extra "title"
 */
public class WebViewActivity extends BaseActivity {

    private TitleWidget titleWidget;
    private WebView webView;

    @Override
    protected void initView() {
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        titleWidget = new TitleWidget(this);
        titleWidget.setBackArrowVisible();
        titleWidget.setTitleCenterText(getIntent().getStringExtra("title"));
        rootLayout.addView(titleWidget, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new WebView(this);
        // Height 0 with weight 1 lets the WebView take all the height left under the title bar.
        rootLayout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(rootLayout);
    }

    @Override
    protected void initData() {
        // Lets the loaded pages run their scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this page rather than in another browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void initListener() {
        // The back arrow finishes the page; it does not step back through the WebView's history.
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
    }
}
