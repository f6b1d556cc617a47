/*
 * Runs a paged search against one of two server endpoints and shows the hits in a pull-to-refresh
 * list. A search call resets the list, fixes the endpoint and parameter map, and posts page 1.
 * Refresh and reaching the last item then repost the same map with a new pageIndex, and onResult,
 * onEmptyResult or onRequestFailed settle the list state. Results land in findBeans, so every
 * change to it is followed by notifyDataSetChanged. The hosting activity must implement
 * SearchResultListener, which is told of successes and of searches with no data at all, while
 * tapping a row opens its detail screen and the adapter's more button opens a share popup.
 */
package com.fentebex.fragment.search;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.fentebex.callback.fragment.SearchResultListener;
import com.fentebex.callback.widget.OnListLoadingListener;
import com.fentebex.fragment.base.BaseFragment;
import com.fentebex.util.json.JsonUtil;
import com.fentebex.widget.SearchListView;
import com.fentebex.widget.SharePopWindow;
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
 * 描述：搜索fragment
 */
@SuppressLint("ValidFragment")
public class SearchFragment extends BaseFragment {

    /**
     * Page currently requested; 1 means the next result replaces the list and higher values
     * append. It is shared by search, the list listener and the failure handler.
     */
    private int pageIndex;
    /**
     * Backing map for the type-and-code search; because it is reused, keys from an earlier call
     * stay in it until overwritten.
     */
    private Map<String, String> queryParams = new ArrayMap<>();
    /**
     * Parameters posted on refresh and load-more; null until the first search, which the refresh
     * handler checks.
     */
    private Map<String, String> requestParams;
    private String searchUrl;
    private SearchResultListener resultListener;
    private SearchListView searchListView;
    private FindAdapter findAdapter;
    private SharePopWindow sharePopWindow;

    /**
     * Rows handed to the adapter; change them only together with notifyDataSetChanged.
     */
    private List<FindBean> findBeans = new ArrayList<>();

    @Override
    protected void onResult(String result) {
        super.onResult(result);
        // Called before parsing so the loading indicator goes away even when the JSON is
        // malformed.
        hideLoading();
        try {
            JSONObject object = new JSONObject(result);
            // An empty array string under data marks the end of results; e.g. page 3 returning []
            // keeps pages 1 and 2 on screen and only stops further loading.
            if (object.getString("data").equals("[]")) {
                searchListView.setLastPagerStatus(true);
                // On page 1 an empty result means the search matched nothing, so old rows are
                // dropped and the no-data image is shown.
                if (pageIndex == 1) {
                    findBeans.clear();
                    findAdapter.notifyDataSetChanged();
                    searchListView.setNoDateStatus(R.mipmap.bg_no_data);
                    searchListView.setOnRefreshFinsh();
                }
                // Only when b is also an empty array is the activity told there is no data at all;
                // getString throws if the key is missing, ending in the catch below.
                if (object.getString("b").equals("[]")) {
                    resultListener.noData();
                }
            } else {
                JSONArray array = new JSONArray(object.getString("data"));
                Type type = new TypeToken<ArrayList<FindBean>>() {
                }.getType();
                // Gson maps each array element to a FindBean, using the string form of the array.
                List<FindBean> data = new Gson().fromJson(array.toString(), type);
                JsonUtil.formatFindList(data);
                // Page 1 replaces the rows and later pages append, so a search followed by two
                // load-mores shows pages 1, 2 and 3 in order.
                if (pageIndex == 1) {
                    findBeans.clear();
                }
                findBeans.addAll(data);
                findAdapter.notifyDataSetChanged();
                searchListView.setOnRefreshFinsh();
                // The activity receives the raw response string, not the parsed list.
                resultListener.onSuccess(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time so resultListener is set before any result can arrive.
        if (activity instanceof SearchResultListener) {
            resultListener = (SearchResultListener) activity;
        } else {
            throw new IllegalArgumentException("activity must implements FragmentInteraction");
        }
    }

    /**
     * 获取具体数据
     */
    public void search(String typeId, String code) {
        searchListView.reset();
        pageIndex = 1;
        // requestParams becomes an alias of queryParams, so the puts below also change queryParams
        // and persist into later refresh and load-more calls.
        requestParams = queryParams;
        requestParams.put("typeid", typeId);
        requestParams.put("code", code);
        requestParams.put("PageNum", "10");
        requestParams.put("pageIndex", String.valueOf(pageIndex));
        // Refresh and load-more reuse this endpoint, so it must be set before the first post.
        searchUrl = "http://app.market.example/publishs/infosearch";
        // The response arrives later through onResult, onEmptyResult or onRequestFailed.
        postUrl(searchUrl, requestParams);
        showLoading("搜索中...");
    }

    public void search(Map<String, String> params) {
        searchListView.reset();
        pageIndex = 1;
        // The caller's map is used as is, so pageIndex and PageNum are written into it and later
        // pages keep changing it.
        requestParams = params;
        requestParams.put("pageIndex", String.valueOf(pageIndex));
        requestParams.put("PageNum", "10");
        searchUrl = "http://app.market.example/iapi/list/g";
        postUrl(searchUrl, requestParams);
        showLoading("搜索中...");
    }

    @Override
    protected void onEmptyResult() {
        // An empty response only ends the refresh animation; rows and pageIndex stay as they were.
        searchListView.setOnRefreshFinsh();
    }

    @Override
    protected void onRequestFailed() {
        // A failed load-more steps back, so the next one asks for the same page again.
        if (pageIndex > 1) {
            pageIndex--;
        }
        searchListView.setOnRefreshFinsh();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    protected void initViews(View view) {
        searchListView = (SearchListView) view.findViewById(R.id.lv_find);
    }

    @Override
    protected void initData() {
        // Paging starts at 1 and the adapter is attached before any search can run.
        pageIndex = 1;
        initAdapter();
    }

    @Override
    protected void initEvents() {
        searchListView.setOnListLoadingListener(new OnListLoadingListener() {
            @Override
            public void onReFresh() {
                // Refreshing before any search has nothing to reload, so only the spinner is
                // stopped.
                if (requestParams == null) {
                    searchListView.setOnRefreshFinsh();
                    return;
                }
                pageIndex = 1;
                requestParams.put("pageIndex", String.valueOf(pageIndex));
                postUrl(searchUrl, requestParams);
            }

            @Override
            public void onLastItemVisible() {
                // Advanced before posting so onResult, which reads pageIndex, knows this response
                // must be appended, e.g. 1 becomes 2.
                pageIndex++;
                requestParams.put("pageIndex", String.valueOf(pageIndex));
                postUrl(searchUrl, requestParams);
            }
        });
        searchListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), FindDetailActivity.class);
                // position indexes findBeans directly, so list rows and findBeans must stay in the
                // same order.
                intent.putExtra("id", findBeans.get(position).infoid);
                startActivity(intent);
            }
        });
        findAdapter.setOnMoreClickListener(new FindAdapter.OnMoreClickListener() {
            @Override
            public void onClick(String title, String content, String url, UMImage umImage) {
                // The adapter supplies the title, text, link and image of the tapped item.
                showSharePopup(title, content, url, umImage);
            }
        });
    }

    private void showSharePopup(final String title, final String content, final String url, final UMImage umImage) {
        // The popup is created once and reused; its click listener is replaced on every show so it
        // shares the latest item.
        if (sharePopWindow == null) {
            sharePopWindow = new SharePopWindow(getActivity());
        }
        sharePopWindow.showAtLocation(searchListView, Gravity.CENTER, 0, 0);
        sharePopWindow.setOnShareClickListener(new SharePopWindow.OnShareClickListener() {
            @Override
            public void onClick(View v) {
                // ids and platforms are parallel arrays: the clicked view's index in ids picks the
                // platform at the same index, e.g. ll_qq at index 3 maps to QQ.
                int[] ids = {R.id.ll_wechat, R.id.ll_wxcicle, R.id.ll_weibo, R.id.ll_qq, R.id.ll_q_zone, R.id.ll_email};
                SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.EMAIL};
                for (int i = 0; i < ids.length; i++) {
                    if (v.getId() == ids[i]) {
                        new ShareAction(getActivity()).setPlatform(platforms[i]).withTitle(title).withText(content)
                                .withTargetUrl(url).withMedia(umImage).setCallback(shareListener).share();
                    }
                }
            }
        });
    }

    /**
     * Shared by every share action; shows a short toast for success, failure or cancel.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), "取消分享", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 创建列表适配器并设置给列表
     */
    private void initAdapter() {
        findAdapter = new FindAdapter(getContext(), findBeans);
        searchListView.setAdapter(findAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the rows held for the adapter when the fragment is destroyed.
        findBeans.clear();
    }
}
