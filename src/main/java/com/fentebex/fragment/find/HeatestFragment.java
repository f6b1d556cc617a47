/*
 * Shows a paged list of posts with sort value 3, filtered by the typeid, price, suppid and over
 * parameters. Each row can open a detail screen or be shared. Requests go through BaseFragment's
 * postKeyValue on Lollipop and newer, or postGzip on older versions. Replies come back in
 * onResult, onEmptyResult or onRequestFailed. currentPage is the shared cursor: a refresh or
 * filter change resets it to 1, and reaching the last row raises it. The callbacks use it to
 * choose between replacing rows and appending them. While typeid matches the cached "loadType",
 * replies are also kept in a cached JSON array, so setupAdapter can show earlier rows before any
 * reply.
 */
package com.fentebex.fragment.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.fentebex.R;
import com.fentebex.activity.find.FindDetailActivity;
import com.fentebex.adapter.FindAdapter;
import com.fentebex.bean.find.FindBean;
import com.fentebex.callback.widget.OnListLoadingListener;
import com.fentebex.fragment.base.BaseFragment;
import com.fentebex.util.json.JsonUtil;
import com.fentebex.util.match.StringUtil;
import com.fentebex.util.store.ACache;
import com.fentebex.widget.LoadingListView;
import com.fentebex.widget.SharePopWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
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

/**
 * 类说明：最热
 */

@SuppressLint("ValidFragment")
public class HeatestFragment extends BaseFragment {

	/**
	 * Request parameters kept across requests; each request is passed the whole map, so a filter
	 * put here stays in force until reFreshListView removes it.
	 */
	private Map<String, String> params = new ArrayMap<>();
	private LoadingListView findListView;
	/**
	 * Fixed at 3 by initData; it keys the cache entries, as "page3" and "findData3".
	 */
	private int sortType;
	/**
	 * Set once the first visible load has been sent, so later visibility changes send nothing.
	 */
	private boolean loaded;
	/**
	 * 1-based index of the page being waited for; onResult, updateList and onRequestFailed read it
	 * to choose between replacing and appending.
	 */
	private int currentPage;
	/**
	 * When true, the next page-1 reply keeps the cached array; clearCachedList sets it back to
	 * false on every call, so it covers only one reply.
	 */
	private boolean keepCache;

	private FindAdapter adapter;
	/**
	 * Backing list handed to the adapter; it is changed in place and followed by
	 * notifyDataSetChanged, never replaced.
	 */
	private List<FindBean> findList = new ArrayList<FindBean>();

	private SharePopWindow sharePopWindow;

	/**
	 * Reports share outcomes with a toast; a finished SMS share shows no success toast.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA share_media) {
			if (share_media!= SHARE_MEDIA.SMS) {
				Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			Toast.makeText(getActivity(), "取消分享", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onResult(String result) {
		// The exact text "[]" marks the end of the list. On page 1 it means there is nothing to
		// show at all, and the refresh ends; rows shown from the cache stay.
		if (result.equals("[]")) {
			findListView.setLastPagerStatus(true);
			if (currentPage == 1) {
				findListView.setNoDateStatus(R.mipmap.bg_no_data);
				findListView.setOnRefreshFinsh();
			}
		} else {
			// A non-empty page 1 drops the old cached array first, so the cache restarts from this
			// reply; later pages are appended to it.
			if (currentPage == 1) {
				clearCachedList();
			}
			cacheData(result);
			updateList(result);
		}
	}

	/**
	 * Records the page number, then grows the cached array only while typeid equals "loadType".
	 * The merge is done on the text: it drops the stored closing bracket and the reply's opening
	 * bracket. Example: stored "[{a}]" and reply "[{b}]" give "[{a}" + "," + "{b}]" = "[{a},{b}]".
	 * Both strings must be JSON arrays.
	 */
	private void cacheData(String result) {
		//缓存当前页数
		cache.put("page" + sortType, String.valueOf(currentPage));
		//缓存当前页数据
		if (params.get("typeid").equals(cache.getAsString("loadType"))) {
			if (cache.getAsString("findData" + sortType) != null) {
				String json = cache.getAsString("findData" + sortType).substring(0, cache.getAsString("findData" + sortType).length() - 1)
						+ "," + result.substring(1, result.length());
				cache.put("findData" + sortType, json);
			} else {
				cache.put("findData" + sortType, result);
			}
		}
	}
	
	/**
	 * 获取缓存数据并返回
	 */
	private String getCachedList() {
		// Returns null unless typeid matches "loadType" and an array is stored. As a side effect
		// it sets currentPage to the stored page, which updateList then sees; the "page" entry is
		// written by cacheData together with the array.
		String json = null;
		//获取相同分类的缓存数据
		if (params.get("typeid").equals(cache.getAsString("loadType"))) {
			if (cache.getAsString("findData" + sortType) != null) {
				//如果有缓存数据则展示已经缓存的条目
				currentPage = Integer.valueOf(cache.getAsString("page" + sortType));
				json = cache.getAsString("findData" + sortType);
			}
		}
		return json;
	}

	/**
	 * Removes the cached array unless keepCache was set, then resets keepCache.
	 */
	private void clearCachedList() {
		if ((!keepCache) && (cache.getAsString("findData" + sortType) != null)) {
			cache.remove("findData" + sortType);
		}
		keepCache = false;
	}

	/**
	 * Parses the text as a JSON array and converts it to FindBean objects with Gson. Page 1
	 * replaces the rows; any later page appends. On a JSONException the error is only printed, and
	 * the rows and refresh state stay as they were.
	 */
	private void updateList(String json) {
		try {
			JSONArray array = new JSONArray(json);
			Type type = new TypeToken<ArrayList<FindBean>>() {}.getType();
			List<FindBean> list = new Gson().fromJson(array.toString(), type);
			JsonUtil.formatFindList(list);
			//如果是第一页则清空列表重新加载
			if (currentPage == 1) {
				findList.clear();
			}
			findList.addAll(list);
			adapter.notifyDataSetChanged();
			findListView.setOnRefreshFinsh();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onEmptyResult() {
		findListView.setOnRefreshFinsh();
	}

	@Override
	protected void onRequestFailed() {
		// A failed load-more steps back, so the next one asks for the same page again.
		if (currentPage > 1) {
			currentPage--;
		}
		findListView.setOnRefreshFinsh();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_find_list, container, false);
	}
	
	@Override
	protected void initViews(View v) {
		findListView = (LoadingListView) v.findViewById(R.id.lv_find);
	}
	
	@Override
	protected void initData() {
		// sortType and initParams must come before setupAdapter, because getCachedList builds its
		// keys from sortType and reads "typeid" from params.
		sortType = 3;
		currentPage = 1;
		initParams();
		setupAdapter();
		// A tab shown before its views existed sends its first request now.
		setUserVisibleHint(getUserVisibleHint());
	}
	
	@Override
	protected void initEvents() {
		findListView.setOnListLoadingListener(new OnListLoadingListener() {
			@Override
			public void onReFresh() {
				// Pulling down restarts from page 1 with the current filters; its reply replaces
				// the rows and restarts the cache.
				currentPage = 1;
				params.put("pageIndex", String.valueOf(currentPage));
				// Lollipop and newer post to the "_rsa" endpoint through postKeyValue; older
				// versions use postGzip on the other endpoint. Both get the same params.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					postKeyValue("http://app.shop.example/publishs/GetSearcList_rsa", params, true);
				} else {
					postGzip("http://app.shop.example/iapi/list/GetSearcList", params);
				}
			}
			
			@Override
			public void onLastItemVisible() {
				// The page number is advanced before the request so onResult sees the page it is
				// handling.
				currentPage ++;
				params.put("pageIndex", String.valueOf(currentPage));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					postKeyValue("http://app.shop.example/publishs/GetSearcList_rsa", params, true);
				} else {
					postGzip("http://app.shop.example/iapi/list/GetSearcList", params);
				}
			}
		});

		findListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes findList directly; the detail screen gets the
				// item's infoid and a title built from its supplyDemandFeatureId.
				Intent intent = new Intent(getActivity(), FindDetailActivity.class);
				intent.putExtra("id", findList.get(position).infoid);
				intent.putExtra("typeName", StringUtil.getTitleName(findList.get(position).supplyDemandFeatureId));
				startActivity(intent);
			}
		});

		// A row's "more" button opens the share menu with that row's title, text, link and image.
		adapter.setOnMoreClickListener(new FindAdapter.OnMoreClickListener() {
			@Override
			public void onClick(String title, String desc, String linkUrl, UMImage icon) {
				showShareMenu(title, desc, linkUrl, icon);
			}
		});
	}
	
	private void setupAdapter() {
		adapter = new FindAdapter(getActivity(), findList);
		findListView.setAdapter(adapter);
		// getCachedList runs twice here. Both calls return the same text and set currentPage to
		// the stored page, so updateList appends the cached rows to the still empty list.
		if (getCachedList() != null) {
			updateList(getCachedList());
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads only the first time the page becomes visible with its views. A page shown before
		// its views exist loads from initData.
		if (isVisibleToUser && !loaded) {
			if (findListView != null) {
				findListView.setOnRefresh();
				currentPage = 1;
				// The cache handle is fetched again from the application context, and typeid is
				// re-read from "loadType", so the first load uses the latest saved category; sort
				// and pagenum get the same values initParams sets.
				cache = ACache.get(getActivity().getApplication());
				params.put("pageIndex", String.valueOf(currentPage));
				if (cache.getAsString("loadType") != null) {
					params.put("typeid", cache.getAsString("loadType"));
				} else {
					params.put("typeid", "-1");
				}
				params.put("sort", "3");
				params.put("pagenum", "8");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				postKeyValue("http://app.shop.example/publishs/GetSearcList_rsa", params, true);
			} else {
				postGzip("http://app.shop.example/iapi/list/GetSearcList", params);
				Log.e("isload", "1");
			}
				// Set only when a request was actually sent, not when the views were missing.
				loaded = true;
			}
		}
	}
	
	private void initParams() {
		// Without a saved "loadType", typeid is "-1"; "-1" never equals a missing loadType, so
		// cacheData caches nothing in that case.
		if (cache.getAsString("loadType") != null) {
			params.put("typeid", cache.getAsString("loadType"));
		} else {
			params.put("typeid", "-1");
		}
		params.put("sort", String.valueOf(sortType));
		params.put("pagenum", "8");
		params.put("pageIndex", String.valueOf(currentPage));
	}
	
	/**
	 * 按照分类刷新ListView
	 */
	public void reFreshListView(String typeId) {
		//重置参数
		params.put("typeid", typeId);
		// A new category drops the price, suppid and over filters. A typeId other than the saved
		// "loadType" also stops cacheData from caching replies.
		params.remove("price");
		params.remove("suppid");
		params.remove("over");
		//判断当前组件是否已经初始化
		if ((findListView != null) && (getActivity() != null)) {
			findListView.setOnRefresh();
			currentPage = 1;
			params.put("pageIndex", String.valueOf(currentPage));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				postKeyValue("http://app.shop.example/publishs/GetSearcList_rsa", params, true);
			} else {
				postGzip("http://app.shop.example/iapi/list/GetSearcList", params);
			}
		}
	}
	
	/**
	 * 按照价格刷新ListView
	 */
	public void reFreshByPrice(String price) {
		// Adds to the existing filters rather than replacing them; the reply replaces the rows
		// because the page goes back to 1.
		params.put("price", price);
		if ((findListView != null) && (getActivity() != null)) {
			findListView.setOnRefresh();
			currentPage = 1;
			params.put("pageIndex", String.valueOf(currentPage));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				postKeyValue("http://app.shop.example/publishs/GetSearcList_rsa", params, true);
			} else {
				postGzip("http://app.shop.example/iapi/list/GetSearcList", params);
			}
		}
	}
	
	/**
	 * 按照来源更新视图
	 */
	public void reFreshBySupply(String supplyId) {
		// Same flow as reFreshByPrice, with the suppid filter.
		params.put("suppid", supplyId);
		if ((findListView != null) && (getActivity() != null)) {
			findListView.setOnRefresh();
			currentPage = 1;
			params.put("pageIndex", String.valueOf(currentPage));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				postKeyValue("http://app.shop.example/publishs/GetSearcList_rsa", params, true);
			} else {
				postGzip("http://app.shop.example/iapi/list/GetSearcList", params);
			}
		}
	}
	
	public void reFreshByOver(String over) {
		// Same flow as reFreshByPrice, with the over filter.
		params.put("over", over);
		if ((findListView != null) && (getActivity() != null)) {
			findListView.setOnRefresh();
			currentPage = 1;
			params.put("pageIndex", String.valueOf(currentPage));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				postKeyValue("http://app.shop.example/publishs/GetSearcList_rsa", params, true);
			} else {
				postGzip("http://app.shop.example/iapi/list/GetSearcList", params);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		findList.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired in onResume and onPause under the same name for analytics
		// page timing.
		MobclickAgent.onPageStart("heatesfragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("heatesfragment");
	}

	/**
	 * 弹出分享对话框
	 */
	private void showShareMenu(final String title, final String desc,
							   final String linkUrl, final UMImage icon) {
		// The pop-up window is created once and reused. The click listener is replaced on each
		// call so it shares the row just tapped; other view ids share nothing.
		if (sharePopWindow == null) {
			sharePopWindow = new SharePopWindow(getActivity());
		}
		sharePopWindow.showAtLocation(findListView, Gravity.CENTER,0,0);
		sharePopWindow.setOnShareClickListener(new SharePopWindow.OnShareClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.ll_wechat:
						doShare(SHARE_MEDIA.WEIXIN, title, desc, linkUrl, icon);
						break;
					case R.id.ll_wxcicle:
						doShare(SHARE_MEDIA.WEIXIN_CIRCLE, title, desc, linkUrl, icon);
						break;
					case R.id.ll_weibo:
						doShare(SHARE_MEDIA.SINA, title, desc, linkUrl, icon);
						break;
					case R.id.ll_qq:
						doShare(SHARE_MEDIA.QQ, title, desc, linkUrl, icon);
						break;
					case R.id.ll_q_zone:
						doShare(SHARE_MEDIA.QZONE, title, desc, linkUrl, icon);
						break;
					case R.id.ll_email:
						doShare(SHARE_MEDIA.EMAIL, title, desc, linkUrl, icon);
						break;
				}
			}
		});
	}

	private void doShare(SHARE_MEDIA shareMedia, String title, String desc, String linkUrl, UMImage icon) {
		// Shares on the chosen platform, and shareListener reports the outcome.
		new ShareAction(getActivity()).setPlatform(shareMedia)
				.withTitle(title)
				.withText(desc)
				.withTargetUrl(linkUrl)
				.withMedia(icon)
				.setCallback(shareListener)
				.share();
	}

}
