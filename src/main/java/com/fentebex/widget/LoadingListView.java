package com.fentebex.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentebex.R;
import com.fentebex.callback.widget.OnListLoadingListener;
import com.fentebex.util.store.ACache;

public class LoadingListView extends LinearLayout {

    /**
     * Tracks whether footerLayout is attached, so adding or removing it twice has no effect.
     */
    private boolean footerAdded;
    /**
     * True from a page request until setOnRefreshFinsh; it blocks repeat requests while the footer
     * is showing.
     */
    private boolean loadingMore;
    private LinearLayout rootLayout;
    private LinearLayout footerLayout;
    private TextView endText;
    private ImageView footerLoadingImage;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private OnListLoadingListener loadingListener;
    private boolean lastPager;
    private ACache cache;
    private ImageView emptyImage;
    private OnScrollListener scrollListener;
    private boolean loadError;

    public LoadingListView(Context context) {
        super(context);
        init(context);
    }

    public LoadingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.cache = ACache.get(context);
        initRootView();
        initHeader();
        initFooter(context);
    }

    private void initRootView() {
        footerAdded = false;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.listview_loading, this);
        listView = (ListView) rootLayout.findViewById(R.id.lv_list);
        refreshLayout = (SwipeRefreshLayout) rootLayout.findViewById(R.id.swipeRefreshLayout);
        emptyImage = (ImageView) rootLayout.findViewById(R.id.iv_empty_bg);
    }

    private void initHeader() {
        LinearLayout headerLayout = (LinearLayout) (LayoutInflater.from(getContext()).inflate(R.layout.header_loading, null));
        ImageView loadingImage = (ImageView) headerLayout.findViewById(R.id.iv_loading);
        loadingImage.setImageResource(R.drawable.header_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        animationDrawable.start();
        // Color.parseColor throws if the cached "color" is missing or malformed.
        refreshLayout.setColorSchemeColors(Color.parseColor(cache.getAsString("color")));
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clearing lastPager first lets a refreshed list request pages again.
                        reset();
                        loadingListener.onReFresh();
                    }
                });
    }

    private void initFooter(Context context) {
        footerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.footer_loading, null);
        endText = (TextView) footerLayout.findViewById(R.id.tv_end);
        footerLoadingImage = (ImageView) footerLayout.findViewById(R.id.iv_loading);
        footerLoadingImage.setImageResource(R.drawable.loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) footerLoadingImage.getDrawable();
        animationDrawable.start();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With rows 10 to 14 visible out of 15, 10+5 == 15 and the end is reached.
                // visibleItemCount != totalItemCount skips lists that fit on one screen, and
                // visibleItemCount != 0 skips a list not yet laid out.
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && visibleItemCount != 0 && visibleItemCount != totalItemCount
                        && !loadError && !loadingMore && !lastPager) {
                    loadingListener.onLastItemVisible();
                    // Set right after the callback, so the many onScroll calls of one fling fire
                    // the request only once.
                    loadingMore = true;
                    addFooter();
                }
                // Runs on every scroll, so the end text stays visible once the last page is
                // reached.
                if (lastPager) {
                    footerLoadingImage.setVisibility(GONE);
                    endText.setVisibility(VISIBLE);
                }
                if (scrollListener != null) {
                    scrollListener.onScroll();
                }
            }
        });
    }

    public void setOnListLoadingListener(OnListLoadingListener onListLoadingListener) {
        this.loadingListener = onListLoadingListener;
    }

    public ListView getListView() {
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        // Adding a footer before setAdapter makes ListView wrap the adapter so footers can be
        // attached later. It is removed at once, so it appears only when addFooter runs.
        listView.addFooterView(footerLayout, null, false);
        listView.setAdapter(adapter);
        listView.removeFooterView(footerLayout);
    }

    public void setOnRefreshFinsh() {
        refreshLayout.setRefreshing(false);
        // This also clears loadingMore, so callers must call it after every page load, not only
        // after a refresh.
        removeFooter();
    }

    private void addFooter() {
        if (!footerAdded) {
            listView.addFooterView(footerLayout, null, false);
            footerAdded = true;
        }
    }

    private void removeFooter() {
        if (footerAdded) {
            listView.removeFooterView(footerLayout);
            footerAdded = false;
        }
        loadingMore = false;
    }

    public void setLastPagerStatus(boolean lastPager) {
        this.lastPager = lastPager;
        // The footer switches to the end text whatever value is passed, including false.
        footerLoadingImage.setVisibility(GONE);
        endText.setVisibility(VISIBLE);
    }

    /**
     * While loadError is set, scrolling triggers no load. Tapping the end text retries through
     * onLastItemVisible, clears the flag and restores the end text.
     */
    public void setLoadError() {
        this.loadError = true;
        footerLoadingImage.setVisibility(GONE);
        endText.setVisibility(VISIBLE);
        endText.setText("网络异常，点击重新加载");
        // The retry handler restores the normal end text and detaches itself, so one tap retries
        // once.
        endText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingListener.onLastItemVisible();
                footerLoadingImage.setVisibility(VISIBLE);
                endText.setVisibility(GONE);
                endText.setText("没有更多了");
                endText.setOnClickListener(null);
                loadError = false;
            }
        });
    }

    /**
     * Shows the spinner from code without calling onReFresh, so the caller starts the load itself.
     * It is posted so setRefreshing runs after pending layout.
     */
    public void setOnRefresh() {
        reset();
        refreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
    }

    public void setNoDateStatus(int resID) {
        emptyImage.setVisibility(VISIBLE);
        // Sets the image rather than the background, so the drawable keeps the ImageView's
        // scaling.
        emptyImage.setImageResource(resID);
    }

    /**
     * Hides the empty image and returns the footer to its loading look; loadingMore and loadError
     * are left as they are.
     */
    public void reset() {
        lastPager = false;
        footerLoadingImage.setVisibility(VISIBLE);
        endText.setVisibility(GONE);
        emptyImage.setVisibility(GONE);
    }

    public void addHeaderView(View headerView) {
        listView.addHeaderView(headerView, null, false);
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }


    /**
     * Lets a caller see every scroll of the inner list without replacing the paging scroll
     * listener.
     */
    public interface OnScrollListener {
        void onScroll();
    }

}
