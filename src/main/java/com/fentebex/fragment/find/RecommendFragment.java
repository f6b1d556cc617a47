/*
 * Shows find items sorted as recommended in a list that refreshes on pull-down and loads more at
 * the end, with no issue mode. initData builds the parameters, shows any cached pages for the
 * current typeid, then requests page 1 at once. That reply replaces both the rows and the cached
 * pages. Every request path sets pageIndex, writes it into requestParams and posts: a key-value
 * post on Lollipop and newer, a gzip post below. onResult parses each JSON array reply into
 * findBeans, and a failed load-more moves pageIndex back.
 */
package com.fentebex.fragment.find;

import android.content.Intent;
import android.os.Build;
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

public class RecommendFragment extends BaseFragment {
    /**
     * Also restored from cache by getCachedList, so load-more continues after the cached pages.
     */
    private int pageIndex;// 下拉刷新为1，上拉加载为上次获取pageIndex
    /**
     * Fixed at 1 by initData. It is sent as the sort parameter and appended to the cache keys.
     */
    private int sortType;
    /**
     * Spares the cached pages from a single clearCachedList call, which always resets it to false.
     */
    private boolean keepCache;
    /**
     * Parameters shared by every request. Filters from the reFreshBy methods stay until
     * reFreshListView removes them.
     */
    private Map<String, String> requestParams = new ArrayMap<>();
    /**
     * Backs findAdapter. Page 1 replaces its contents and later pages append.
     */
    private List<FindBean> findBeans = new ArrayList<>();
    private FindAdapter findAdapter;
    private LoadingListView loadingListView;
    private SharePopWindow sharePopWindow;

    @Override
    protected void onResult(String result) {
        // An empty array ends paging. On page 1 it also means the category is empty, and the
        // refresh ends; rows shown from the cache stay.
        if (result.equals("[]")) {
            loadingListView.setLastPagerStatus(true);
            if (pageIndex == 1) {
                loadingListView.setNoDateStatus(R.mipmap.bg_no_data);
                loadingListView.setOnRefreshFinsh();
            }
        } else {// 有信息
            // A new first page drops the cached pages, so the cache starts again from this reply.
            if (pageIndex == 1) {
                clearCachedList();
            }
            cacheResponse(result);
            showFindList(result);
        }
    }

    /**
     * Saves the page number under a key per sort value. Then, only when typeid equals the cached
     * loadType, it joins this reply onto the cached array text. A cached "[x]" and a reply "[y,z]"
     * become "[x" + "," + "y,z]" = "[x,y,z]". With nothing cached, the reply is stored as it is.
     */
    private void cacheResponse(String result) {
        cache.put("page" + sortType, String.valueOf(pageIndex));
        if (requestParams.get("typeid").equals(cache.getAsString("loadType"))) {
            if (cache.getAsString("findData" + sortType) != null) {
                String oldCacheData = cache.getAsString("findData" + sortType);
                oldCacheData = oldCacheData.substring(0, oldCacheData.length() - 1);
                String newData = result.substring(1, result.length());
                String data = oldCacheData + "," + newData;
                cache.put("findData" + sortType, data);
            } else {
                cache.put("findData" + sortType, result);
            }
        }
    }

    /**
     * Returns the cached pages when typeid matches the cached loadType, or null otherwise. It also
     * sets pageIndex to the page stored with the pages.
     */
    private String getCachedList() {
        String data = null;
        if (requestParams.get("typeid").equals(cache.getAsString("loadType"))) {
            if (cache.getAsString("findData" + sortType) != null) {
                String currentPage = cache.getAsString("page" + sortType);
                pageIndex = Integer.valueOf(currentPage);
                data = cache.getAsString("findData" + sortType);
            }
        }
        return data;
    }

    /**
     * Removes the cached pages unless keepCache is set, then clears the flag.
     */
    private void clearCachedList() {
        if (!keepCache) {
            if (cache.getAsString("findData" + sortType) != null) {
                cache.remove("findData" + sortType);
            }
        }
        keepCache = false;
    }

    /**
     * Parses the array text, runs JsonUtil.formatFindList on the beans, replaces the rows on page
     * 1 or appends on later pages, then ends the refresh. Malformed text throws JSONException at
     * the JSONArray step and leaves the rows unchanged.
     */
    private void showFindList(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            Type listType = new TypeToken<ArrayList<FindBean>>() {
            }.getType();
            Gson gson = new Gson();
            List<FindBean> beans = gson.fromJson(jsonArray.toString(), listType);
            JsonUtil.formatFindList(beans);
            if (pageIndex == 1) {
                findBeans.clear();
            }
            findBeans.addAll(beans);
            findAdapter.notifyDataSetChanged();
            loadingListView.setOnRefreshFinsh();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Ends the refresh indicator; the rows and pageIndex stay as they were.
     */
    @Override
    protected void onEmptyResult() {
        loadingListView.setOnRefreshFinsh();
    }

    @Override
    protected void onRequestFailed() {
        super.onRequestFailed();
        // A failed load-more steps back, so the next one asks for the same page again.
        if (pageIndex > 1) {
            pageIndex--;
        }
        loadingListView.setOnRefreshFinsh();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_list, container, false);
    }

    @Override
    protected void initViews(View view) {
        loadingListView = (LoadingListView) view.findViewById(R.id.lv_find);
    }

    @Override
    protected void initData() {
        // Sort 1 and a page size of 10 set this tab apart from NewestFragment, which uses sort 2
        // and a page size of 8.
        sortType = 1;
        pageIndex = 1;
        // putQueryParams comes first, because getCachedList, reached through setupAdapters, reads
        // typeid from requestParams.
        putQueryParams();
        setupAdapters();
    }

    @Override
    protected void initEvents() {
        // Pull-down restarts at page 1 and reaching the last row asks for the next page. Both
        // always post to the find endpoints.
        loadingListView.setOnListLoadingListener(new OnListLoadingListener() {
            @Override
            public void onReFresh() {
                pageIndex = 1;
                requestParams.put("pageIndex", String.valueOf(pageIndex));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    postKeyValue("http://app.shop.example/publishs/GetSearcList_rsa", requestParams, true);
                } else {
                    postGzip("http://app.shop.example/iapi/list/GetSearcList", requestParams);
                }
            }

            @Override
            public void onLastItemVisible() {
                // The page moves ahead before the request; onRequestFailed moves it back if the
                // request fails.
                pageIndex = pageIndex + 1;
                requestParams.put("pageIndex", String.valueOf(pageIndex));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    postKeyValue("http://app.shop.example/publishs/GetSearcList_rsa", requestParams, true);
                } else {
                    postGzip("http://app.shop.example/iapi/list/GetSearcList", requestParams);
                }
            }
        });
        loadingListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index findBeans, the only list shown here.
                Intent intent = new Intent(getActivity(), FindDetailActivity.class);
                intent.putExtra("id", findBeans.get(position).infoid);
                // typeName comes from the item's supplyDemandFeatureId through
                // StringUtil.getTitleName.
                intent.putExtra("typeName", StringUtil.getTitleName(findBeans.get(position).supplyDemandFeatureId));
                startActivity(intent);
            }
        });
        // The more button of a row opens the share popup with that row's title, text, link and
        // image.
        findAdapter.setOnMoreClickListener(new FindAdapter.OnMoreClickListener() {
            @Override
            public void onClick(String title, String content, String url, UMImage umImage) {
                showSharePopup(title, content, url, umImage);
            }
        });
    }

    /**
     * The adapter is built over findBeans, so changing that list and calling notifyDataSetChanged
     * updates the rows.
     */
    private void setupAdapters() {
        findAdapter = new FindAdapter(getActivity(), findBeans);
        loadingListView.setAdapter(findAdapter);
        // 缓存不为空，直接显示缓存
        if (getCachedList() != null) {
            // Each getCachedList call sets pageIndex to the saved page, so showFindList appends to
            // findBeans unless that page was 1.
            showFindList(getCachedList());
        }
        // Cached data is shown at once, then page 1 is requested. Resetting pageIndex here undoes
        // the page restored by getCachedList, and the reply replaces both the list and the cache.
        loadingListView.setOnRefresh();
        pageIndex = 1;
        requestParams.put("pageIndex", String.valueOf(pageIndex));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            postKeyValue("http://app.shop.example/publishs/GetSearcList_rsa", requestParams, true);
        } else {
            postGzip("http://app.shop.example/iapi/list/GetSearcList", requestParams);
        }
    }



    /**
     * typeid comes from the cached loadType, or "-1" when none is cached; the page size sent is
     * 10.
     */
    private void putQueryParams() {
        if (cache.getAsString("loadType") != null) {
            requestParams.put("typeid", cache.getAsString("loadType"));
        } else {
            requestParams.put("typeid", "-1");
        }
        requestParams.put("sort", String.valueOf(sortType));//1推荐2最新
        requestParams.put("pagenum", "10");
        requestParams.put("pageIndex", String.valueOf(pageIndex));
    }

    /**
     * Changes category, drops the price, supply and over filters, and reloads page 1 so the reply
     * replaces the rows.
     */
    public void reFreshListView(String category) {
        requestParams.put("typeid", category);
        requestParams.remove("price");
        requestParams.remove("suppid");
        requestParams.remove("over");
        loadingListView.setOnRefresh();
        pageIndex = 1;
        requestParams.put("pageIndex", String.valueOf(pageIndex));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            postKeyValue("http://app.shop.example/publishs/GetSearcList_rsa", requestParams, true);
        } else {
            postGzip("http://app.shop.example/iapi/list/GetSearcList", requestParams);
        }
    }

    /**
     * Adds or replaces the price filter, keeps the other filters and typeid, and reloads page 1.
     */
    public void reFreshByPrice(String price) {
        requestParams.put("price", price);
        loadingListView.setOnRefresh();
        pageIndex = 1;
        requestParams.put("pageIndex", String.valueOf(pageIndex));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            postKeyValue("http://app.shop.example/publishs/GetSearcList_rsa", requestParams, true);
        } else {
            postGzip("http://app.shop.example/iapi/list/GetSearcList", requestParams);
        }
    }

    /**
     * Like reFreshByPrice, for the suppid filter.
     */
    public void reFreshBySupply(String category) {
        requestParams.put("suppid", category);
        loadingListView.setOnRefresh();
        pageIndex = 1;
        requestParams.put("pageIndex", String.valueOf(pageIndex));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            postKeyValue("http://app.shop.example/publishs/GetSearcList_rsa", requestParams, true);
        } else {
            postGzip("http://app.shop.example/iapi/list/GetSearcList", requestParams);
        }
    }

    /**
     * Like reFreshByPrice, for the over filter.
     */
    public void reFreshByOver(String over) {
        requestParams.put("over", over);
        loadingListView.setOnRefresh();
        pageIndex = 1;
        requestParams.put("pageIndex", String.valueOf(pageIndex));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            postKeyValue("http://app.shop.example/publishs/GetSearcList_rsa", requestParams, true);
        } else {
            postGzip("http://app.shop.example/iapi/list/GetSearcList", requestParams);
        }
    }

    /**
     * Empties the rows; the cached pages are kept for the next instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        findBeans.clear();
    }

    /**
     * onPageStart here and onPageEnd in onPause bracket each visit to this tab in the analytics.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("recommendfragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("recommendfragment"); //保证 onPageEnd 在onPause
    }

    /**
     * The popup is created once and reused. Its listener is replaced on every call, so the buttons
     * share the row passed this time. Other ids do nothing.
     */
    private void showSharePopup(final String title, final String content, final String url, final UMImage umImage) {
        if (sharePopWindow == null) {
            sharePopWindow = new SharePopWindow(getActivity());
        }
        sharePopWindow.showAtLocation(loadingListView, Gravity.CENTER, 0, 0);
        sharePopWindow.setOnShareClickListener(new SharePopWindow.OnShareClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_wechat:
                        doShare(SHARE_MEDIA.WEIXIN, title, content, url, umImage);
                        break;
                    case R.id.ll_wxcicle:
                        doShare(SHARE_MEDIA.WEIXIN_CIRCLE, title, content, url, umImage);
                        break;
                    case R.id.ll_weibo:
                        doShare(SHARE_MEDIA.SINA, title, content, url, umImage);
                        break;
                    case R.id.ll_qq:
                        doShare(SHARE_MEDIA.QQ, title, content, url, umImage);
                        break;
                    case R.id.ll_q_zone:
                        doShare(SHARE_MEDIA.QZONE, title, content, url, umImage);
                        break;
                    case R.id.ll_email:
                        doShare(SHARE_MEDIA.EMAIL, title, content, url, umImage);
                        break;
                }
            }
        });
    }

    /**
     * Sends the row's title, text, link and image to the chosen platform, with the outcome
     * reported to shareListener.
     */
    private void doShare(SHARE_MEDIA shareMedia, String title, String content, String url, UMImage umImage) {
        new ShareAction(getActivity())
                .setPlatform(shareMedia)
                .withTitle(title)
                .withText(content)
                .withTargetUrl(url)
                .withMedia(umImage)
                .setCallback(shareListener)
                .share();
    }

    /**
     * Shows a toast for success, failure or cancel, but none for a success on SMS. getActivity is
     * read when a callback fires.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (platform != SHARE_MEDIA.SMS) {
                Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
            }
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
}
