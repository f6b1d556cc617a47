package com.fentebex.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.fentebex.R;
import com.fentebex.callback.widget.OnListLoadingListener;
import com.fentebex.util.screen.DensityUtil;
import com.fentebex.util.store.ACache;

public class LoadingSwipeListView extends LinearLayout {

    private boolean footerAdded;
    private boolean loadingMore;
    private LinearLayout rootLayout;
    private LinearLayout footerLayout;
    private TextView endText;
    private ImageView footerLoadingImage;
    private SwipeMenuListView listView;
    private SwipeRefreshLayout refreshLayout;
    private OnListLoadingListener loadingListener;
    private boolean lastPager;
    private ACache cache;
    private ImageView emptyImage;
    /**
     * Kept current by the menu state callbacks: true while a row's swipe menu is open.
     */
    private boolean menuOpen;

    public LoadingSwipeListView(Context context) {
        super(context);
        init(context);
    }

    public LoadingSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingSwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.cache = ACache.get(context);
        initRootView(context);
        initHeader();
        initFooter(context);
    }

    private void initRootView(Context context) {
        footerAdded = false;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = (LinearLayout) inflater.inflate(R.layout.listview_swipe_loading,this);
        refreshLayout = (SwipeRefreshLayout) rootLayout.findViewById(R.id.swipeRefreshLayout);
        listView = (SwipeMenuListView) rootLayout.findViewById(R.id.lv_list);
        emptyImage = (ImageView) rootLayout.findViewById(R.id.iv_empty_bg);
        // The library calls this for each row's menu, and every row gets the same single delete
        // item.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(context,70));
                // The button title is drawn in white at size 14 on a button 70dp wide, converted
                // to pixels for the screen density.
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setSwipeDirection(1);
        // The overshoot interpolator makes the menu slide slightly past its width and settle back
        // as it opens.
        listView.setOpenInterpolator(new OvershootInterpolator());
        listView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
                menuOpen = true;
            }

            @Override
            public void onMenuClose(int position) {
                menuOpen = false;
            }
        });
    }

    private void initHeader(){
        LinearLayout headerLayout = (LinearLayout)(LayoutInflater.from(getContext()).inflate(R.layout.header_loading,null));
        ImageView loadingImage = (ImageView) headerLayout.findViewById(R.id.iv_loading);
        loadingImage.setImageResource(R.drawable.header_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        animationDrawable.start();
        refreshLayout.setColorSchemeColors(Color.parseColor(cache.getAsString("color")));
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // An inline reset: clears lastPager and restores the loading footer, but
                        // leaves the empty image as it was.
                        lastPager = false;
                        footerLoadingImage.setVisibility(VISIBLE);
                        endText.setVisibility(GONE);
                        loadingListener.onReFresh();
                    }
                });
    }

    private void initFooter(Context context){
        footerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.footer_loading, null);
        endText = (TextView) footerLayout.findViewById(R.id.tv_end);
        footerLoadingImage = (ImageView) footerLayout.findViewById(R.id.iv_loading);
        // The footer's loading image gets no drawable and is not started here, so it shows
        // whatever footer_loading defines.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Same trigger as LoadingListView: first 20 plus visible 6 equal to total 26 fires
                // once, then loadingMore blocks repeats until setOnRefreshFinsh.
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && visibleItemCount != 0 && visibleItemCount != totalItemCount
                        && !loadingMore && !lastPager) {
                    loadingListener.onLastItemVisible();
                    loadingMore = true;
                    addFooter();
                }
                if (lastPager) {
                    footerLoadingImage.setVisibility(GONE);
                    endText.setVisibility(VISIBLE);
                }
            }
        });
    }

    public void setOnListLoadingListener(OnListLoadingListener onListLoadingListener) {
        this.loadingListener = onListLoadingListener;
    }

    public SwipeMenuListView getListView() {
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        // Adding and removing a footer around setAdapter makes the list wrap the adapter, so
        // addFooter works later.
        listView.addFooterView(footerLayout, null, false);
        listView.setAdapter(adapter);
        listView.removeFooterView(footerLayout);
    }

    public void setOnRefreshFinsh() {
        refreshLayout.setRefreshing(false);
        // Must follow every page load, since this is what clears loadingMore.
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
        // The footer switches to the end text even when false is passed.
        footerLoadingImage.setVisibility(GONE);
        endText.setVisibility(VISIBLE);
    }

    public void setOnRefresh() {
        // Does not reset state first; it only shows the spinner, posted to run after layout, and
        // does not call onReFresh.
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
        // Sets the background rather than the image, so the drawable is stretched to the view's
        // bounds.
        emptyImage.setBackgroundResource(resID);
    }

}
