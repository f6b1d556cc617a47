/*
 * Wraps a ListView in a SwipeRefreshLayout and adds paged loading. A pull calls the listener's
 * onReFresh. Reaching the last row calls onLastItemVisible and shows a spinner footer. loadingMore
 * stays set until setOnRefreshFinsh clears it, so the owner calls that after every load, and
 * setLastPagerStatus(true) stops further page requests. The listener is called without a null
 * check, so setOnListLoadingListener must run before the user can pull or scroll.
 */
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

public class SearchListView extends LinearLayout {
	private ListView listView;

	private LinearLayout footerLayout;

	private LinearLayout loadingLayout;

	/**
	 * True while footerLayout is attached to listView. addFooter and removeFooter check it so the
	 * footer is never added twice or removed when absent.
	 */
	private boolean footerAdded;

	private TextView endText;
	
	private ImageView emptyBackground;

	private SwipeRefreshLayout refreshLayout;
    
	private ImageView footerLoadingImage;

	private OnListLoadingListener loadingListener;
	
	/**
	 * Set when a page request is sent and cleared only in removeFooter, so no repeat request goes
	 * out while one is pending.
	 */
	private boolean loadingMore;
	
	private boolean lastPage;
	
	private ACache cache;

	public SearchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SearchListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		cache = ACache.get(context);
		initViews();
		initRefreshHeader();
		initFooter(context);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		footerAdded = false;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as root, the layout is attached to this view and this view itself is returned,
		// so the lookups below search the inflated children.
		loadingLayout = (LinearLayout) inflater.inflate(
				R.layout.listview_loading, this);
		listView = (ListView) loadingLayout.findViewById(R.id.lv_list);
		refreshLayout = (SwipeRefreshLayout) loadingLayout
				.findViewById(R.id.swipeRefreshLayout);
		emptyBackground = (ImageView) loadingLayout.findViewById(R.id.iv_empty_bg);
	}

	/**
	 * 初始化头部
	 */
	private void initRefreshHeader() {
		LinearLayout headerLayout = (LinearLayout) LayoutInflater.from(
				getContext()).inflate(R.layout.header_loading, null);
		ImageView headerLoadingImage = (ImageView) headerLayout
				.findViewById(R.id.iv_loading);
		headerLoadingImage.setImageResource(R.drawable.header_loading);
		AnimationDrawable headerAnimationDrawable = (AnimationDrawable) headerLoadingImage
				.getDrawable();
		headerAnimationDrawable.start();
		// The cached "color" string must be one Color.parseColor accepts, such as "#RRGGBB";
		// otherwise it throws and construction fails.
		refreshLayout.setColorSchemeColors(Color.parseColor(cache.getAsString("color")));
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						lastPage = false;
						footerLoadingImage.setVisibility(View.VISIBLE);
						endText.setVisibility(View.GONE);
						loadingListener.onReFresh();
					}
				});
	}

	/**
	 * 初始化底部
	 */
	private void initFooter(Context context) {
		footerLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.footer_loading, null);
		endText = (TextView) footerLayout.findViewById(R.id.tv_end);
		footerLoadingImage = (ImageView) footerLayout
				.findViewById(R.id.iv_loading);
		footerLoadingImage.setImageResource(R.drawable.loading);
		AnimationDrawable footerAnimationDrawable = (AnimationDrawable) footerLoadingImage
				.getDrawable();
		footerAnimationDrawable.start();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Passes only when the last row is on screen and the list does not all fit. With
				// firstVisibleItem 5, visibleItemCount 5 and totalItemCount 10 it passes, while 8
				// of 8 rows visible does not, so a short list asks for no more pages.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& (visibleItemCount != 0)
						&& (visibleItemCount != totalItemCount)) {
					// onScroll repeats while the list sits at its end, and loadingMore lets only
					// the first of these calls through.
					if(!loadingMore && !lastPage){
						loadingListener.onLastItemVisible();
						loadingMore = true;
						addFooter();
					}
				}
				if(lastPage){
					footerLoadingImage.setVisibility(View.GONE);
					endText.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 滑动底部,加载更多的监听器
	 * @param loadingListener
	 */
	public void setOnListLoadingListener(OnListLoadingListener loadingListener) {
		this.loadingListener = loadingListener;
	}

	/**
	 * 获取ListView
	 * @return listView
	 */
	public ListView getListView() {
		return listView;
	}

	/**
	 * 设置ListView适配器
	 * @param adapter
	 */
	public void setAdapter(ListAdapter adapter) {
		// On older platform levels addFooterView is allowed only before setAdapter. Adding the
		// footer first makes the ListView wrap the adapter so addFooter can attach it later, and
		// removing it at once keeps it hidden until a page loads.
		listView.addFooterView(footerLayout, null, false);
		listView.setAdapter(adapter);
		listView.removeFooterView(footerLayout);
	}
	
	/**
	 * 停止刷新动画
	 */
	public void setOnRefreshFinsh(){
		// Ends both a pull refresh and a page load. It hides the indicator and drops the footer,
		// which also re-arms end-of-list loading.
		refreshLayout.setRefreshing(false);
		removeFooter();
	}
	
	private void addFooter(){
		if(!footerAdded){
			listView.addFooterView(footerLayout, null, false);
			footerAdded=true;
		}
	}
	
	private void removeFooter(){
		if(footerAdded){
			listView.removeFooterView(footerLayout);
			footerAdded=false;
		}
		loadingMore = false;
	}

	/**
	 * 是否已经到最后一页
	 * @param recursLastPage
	 */
	public void setLastPagerStatus(boolean recursLastPage){
		// true shows the end marker in place of the spinner; false shows the spinner again.
		this.lastPage = recursLastPage;
		footerLoadingImage.setVisibility(recursLastPage ? View.GONE : View.VISIBLE);
		endText.setVisibility(recursLastPage ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * 刷新
	 */
	public void setOnRefresh(){
		// setRefreshing(true) only shows the indicator and does not call onRefresh. Posting defers
		// it past the pending layout pass, so the indicator appears even when called right after
		// inflation.
		refreshLayout.post(new Runnable() {
	        public void run() {
	            refreshLayout.setRefreshing(true);
	        }
	    });
	}

	/**
	 * 刷新时,无数据
	 * @param resource
	 */
	public void setNoDateStatus(int resource){
		emptyBackground.setVisibility(View.VISIBLE);
		emptyBackground.setBackgroundResource(resource);
	}
	
	/**
	 * listView恢复默认状态
	 */
	public void reset(){
		// Leaves the footer and loadingMore as they are; setOnRefreshFinsh clears those.
		emptyBackground.setVisibility(View.GONE);
		footerLoadingImage.setVisibility(View.VISIBLE);
		endText.setVisibility(View.GONE);
		lastPage = false;
	}
	
}
