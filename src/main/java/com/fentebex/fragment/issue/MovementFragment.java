/*
 * Shows one movement's page: requestMovement posts the id kept in the arguments, a non-empty reply
 * is rendered as HTML in a WebView, and an empty reply or onEmptyResult shows the empty layout
 * instead. Links tapped inside the page open in WebViewActivity rather than in this view.
 */
package com.fentebex.fragment.issue;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.fentebex.R;
import com.fentebex.activity.webview.WebViewActivity;
import com.fentebex.fragment.base.BaseFragment;

import java.util.Map;

/**
 * The movement id comes in through the constructor, which keeps it in the arguments so that a
 * fragment the system recreates through the no-argument constructor still has it. The lint check
 * against the other constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class MovementFragment extends BaseFragment {
    private LinearLayout emptyLayout;
    private WebView webView;

    public MovementFragment() {
    }

    public MovementFragment(String movementId) {
        Bundle arguments = new Bundle();
        arguments.putString("movementId", movementId);
        setArguments(arguments);
    }

    @Override
    protected void onEmptyResult() {
        super.onEmptyResult();
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResult(String result) {
        super.onResult(result);
        // An empty string shows the empty layout; any other text is loaded as UTF-8 HTML with no
        // base URL and the empty layout is hidden.
        if (!result.equals("")) {
            webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_movement, container, false);
    }

    @Override
    protected void initViews(View view) {
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);

        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Wide viewport together with overview mode fits the page to the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 防止从webView跳转到浏览器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation the page starts opens WebViewActivity with that url; stopping
                // the load and returning true keeps this WebView on the reply it already shows.
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra
                        ("url", url));
                webView.stopLoading();
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        requestMovement();
    }

    @Override
    protected void initEvents() {

    }

    public void requestMovement() {
        Map<String, String> params = new ArrayMap<>();
        // Needs the arguments set by the one-argument constructor; the id goes out as the "id"
        // form field.
        params.put("id", getArguments().getString("movementId"));
        postUrl("http://api.portal.example//iapi/apifx/getdmdyna", params);
    }
}
