/*
 * Shows one person's posts, picked by the phone and list type given to the constructor, as a paged
 * list. The list refreshes, loads more at the end, opens a detail screen on tap and can share a
 * row. requestFirstPage fills every request parameter once from initData. After that, refresh and
 * load-more only change "PageNum" and post the same map to one endpoint. pageNum is the shared
 * cursor: onResult uses it to replace or extend findList, and a failed load-more steps it back.
 */
package com.fentebex.fragment.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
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
 * 类说明：个人主页发布列表
 */

@SuppressLint("ValidFragment")
public class HomePageFragment extends BaseFragment {

	/**
	 * Holds every request parameter; requestFirstPage fills it and later requests only overwrite
	 * "PageNum".
	 */
	private Map<String, String> params = new ArrayMap<>();
	private LoadingListView findListView;
	private int pageNum;				//当前加载页数
	private boolean loaded;

	/**
	 * Phone and list type are sent as "phone" and "Type" with every request.
	 */
	private String phone;
	private int listType;

	/**
	 * Each instance has its own adapter and findList; onDestroy clears the list.
	 */
	private FindAdapter adapter;
	private List<FindBean> findList = new ArrayList<FindBean>();
	private SharePopWindow sharePopWindow;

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

	/**
	 * Arguments arrive through the constructor, not a Bundle; loaded is stored as given and set
	 * true again by each page-1 request.
	 */
	public HomePageFragment(String phone, int listType, boolean loaded) {
		this.phone = phone;
		this.listType = listType;
		this.loaded = loaded;
	}

	@Override
	protected void onResult(String result) {
		// The exact text "[]" marks the end of the list. On page 1 the list is emptied, shows the
		// no-data image and its refresh state ends here.
		if (result.equals("[]")) {
			findListView.setLastPagerStatus(true);
			if (pageNum == 1) {
				findList.clear();
				adapter.notifyDataSetChanged();
				findListView.setNoDateStatus(R.mipmap.bg_no_data);
				findListView.setOnRefreshFinsh();
			}
		} else {
			// Parses the reply as a JSON array and converts it to FindBean objects with Gson. Page
			// 1 replaces the rows; later pages append. On a JSONException the error is only
			// printed, and the rows and refresh state stay as they were.
			try {
				JSONArray array = new JSONArray(result);
				Type type = new TypeToken<ArrayList<FindBean>>() {}.getType();
				List<FindBean> list = new Gson().fromJson(array.toString(), type);
				JsonUtil.formatFindList(list);
				//如果是第一页则清空列表重新加载
				if (pageNum == 1) {
					findList.clear();
				}
				findList.addAll(list);
				adapter.notifyDataSetChanged();
				findListView.setOnRefreshFinsh();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills all parameters before the first post; the handlers in initEvents rely on these entries
	 * and change only "PageNum".
	 */
	private void requestFirstPage() {
		pageNum = 1;
		params.put("phone", phone);
		params.put("PageSize", "8");
		params.put("PageNum", String.valueOf(pageNum));
		params.put("Type", String.valueOf(listType));
		postKeyValue("http://app.shop.example/publishs/personfabu", params, true);
		loaded = true;
	}

	@Override
	protected void onEmptyResult() {
		findListView.setOnRefreshFinsh();
	}

	@Override
	protected void onRequestFailed() {
		// A failed load-more is asked for again on the next scroll.
		if (pageNum > 1) {
			pageNum--;
		}
		findListView.setOnRefreshFinsh();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}
	
	@Override
	protected void initViews(View v) {
		findListView = (LoadingListView) v.findViewById(R.id.lv_find);
	}
	
	@Override
	protected void initData() {
		// setupAdapter must run first, because onResult calls adapter.notifyDataSetChanged.
		pageNum = 1;
		setupAdapter();
		requestFirstPage();
	}
	 
	@Override
	protected void initEvents() {
		findListView.setOnListLoadingListener(new OnListLoadingListener() {
			@Override
			public void onReFresh() {
				// Pull-to-refresh restarts at page 1 and keeps phone, PageSize and Type.
				pageNum = 1;
				params.put("PageNum", String.valueOf(pageNum));
				postKeyValue("http://app.shop.example/publishs/personfabu", params, true);
				loaded = true;
			}
			
			@Override
			public void onLastItemVisible() {
				// The page number is advanced before the request so onResult sees the page it is
				// handling.
				pageNum ++;
				params.put("PageNum", String.valueOf(pageNum));
				postKeyValue("http://app.shop.example/publishs/personfabu", params, true);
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
		// Shows the refreshing state at once, since initData sends the first request right after.
		findListView.setOnRefresh();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		findList.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing; start and end use the same name.
		MobclickAgent.onPageStart("个人主页发布");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人主页发布");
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
