/*
 * Shows find items sorted newest-first in a list that refreshes on pull-down and loads more at the
 * end. When the cached loadType is "9", the same list switches to issue items. Every request path
 * sets pageIndex, writes it into the parameters and posts. onResult then parses the JSON array
 * reply into findBeans or issueBeans and notifies the matching adapter. Find pages are also merged
 * into the cache under keys ending in sortType, so a later instance can show them before its first
 * reply. The first request waits until the tab is visible and its views exist.
 */
package com.fentebex.fragment.find;

import android.annotation.SuppressLint;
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
import android.widget.HeaderViewListAdapter;
import android.widget.Toast;

import com.fentebex.R;
import com.fentebex.activity.find.FindDetailActivity;
import com.fentebex.activity.issue.IssueDetailActivity;
import com.fentebex.adapter.FindAdapter;
import com.fentebex.adapter.IssueAdapter;
import com.fentebex.bean.find.FindBean;
import com.fentebex.bean.issue.IssueBean;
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

@SuppressLint("ValidFragment")
public class NewestFragment extends BaseFragment {
    /**
     * Assigned in initViews; setUserVisibleHint tests it for null to tell whether the views exist
     * yet.
     */
    private LoadingListView loadingListView;
    /**
     * Starts at 1. Page 1 replaces the shown rows and higher pages append. Find and issue requests
     * share this counter.
     */
    private int pageIndex;// 数据起始
    /**
     * Fixed at 2 by initData. It is sent as the sort parameter and appended to the cache keys, so
     * cached pages are kept apart per sort value.
     */
    private int sortType;
    /**
     * One-shot flag: clearCachedList resets it to false after every first-page response, so it
     * can spare the cached list only once.
     */
    private boolean keepCache;
    /**
     * Parameters for every find request. Filters added by the reFreshBy methods stay until
     * reFreshListView removes them.
     */
    private Map<String, String> requestParams = new ArrayMap<>();
    private List<FindBean> findBeans = new ArrayList<FindBean>();
    /**
     * Backs issueAdapter. It is filled only from issue replies and is never cached.
     */
    private List<IssueBean> issueBeans = new ArrayList<>();
    private FindAdapter findAdapter;
    private IssueAdapter issueAdapter;
    private SharePopWindow sharePopWindow;
    /**
     * Parameters for issue requests, kept apart from requestParams and rewritten on each
     * getIssueData call.
     */
    private Map<String, String> issueParams = new ArrayMap<String, String>();
    /**
     * Set once the tab, visible with its views, has sent its first request, so the visibility hint
     * starts a request at most once per instance.
     */
    private boolean dataLoaded;

    @Override
    protected void onResult(String result) {
        // Replies from the issue endpoint fill the issue list; every other reply is read as a page
        // of find items.
        if (url == "http://appuser.dm.example/iapi/apifx/GetAppDmRes") {//文章列表
            // An empty JSON array ends paging. On page 1 the issue rows are also emptied and the
            // refresh ended; on later pages only the last-page state is set.
            if (result.equals("[]")) {//没有信息了
                loadingListView.setLastPagerStatus(true);
                if (pageIndex == 1) {
                    issueBeans.clear();
                    issueAdapter.notifyDataSetChanged();
                    loadingListView.setOnRefreshFinsh();
                }
            } else {// 有信息
                Type listType = new TypeToken<ArrayList<IssueBean>>() {
                }.getType();
                Gson gson = new Gson();
                List<IssueBean> beans = gson.fromJson(result, listType);
                // Page 1 replaces the issue rows, later pages append.
                if (pageIndex == 1) {
                    issueBeans.clear();
                }
                issueBeans.addAll(beans);
                issueAdapter.notifyDataSetChanged();
                loadingListView.setOnRefreshFinsh();
            }
        } else {//普通信息
            if (result.equals("[]")) {
                loadingListView.setLastPagerStatus(true);
                if (pageIndex == 1) {
                    // Only an empty first page means the category has no data at all, so only then
                    // is the empty image shown and the refresh ended. Rows shown from the cache
                    // stay.
                    loadingListView.setNoDateStatus(R.mipmap.bg_no_data);
                    loadingListView.setOnRefreshFinsh();
                }
            } else {
                // A new first page drops the cached pages first, so cacheResponse starts the cache
                // again from this reply.
                if (pageIndex == 1) {
                    clearCachedList();
                }
                cacheResponse(result);
                showFindList(result);
            }
        }
    }

    /**
     * Saves the page just loaded. Then, only when the request's typeid equals the cached loadType,
     * it joins this reply onto the cached array text as plain strings. With a cache of "[a,b]" and
     * a reply "[c]", the last character of the cache and the first of the reply are cut, giving
     * "[a,b" + "," + "c]" = "[a,b,c]". With nothing cached, the reply is stored as it is. onResult
     * calls this only with a reply other than "[]".
     */
    private void cacheResponse(String result) {
        // The page number is written even when the typeid check below skips the data.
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
     * Returns the cached find pages, or null when typeid differs from the cached loadType or
     * nothing is cached. As a side effect it moves pageIndex to the page saved with the data, so
     * the next load-more asks for the page after the cached ones.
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
     * Deletes this sort's cached pages unless keepCache is set.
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
     * Turns a JSON array text, either a reply or the merged cache, into find rows and ends the
     * refresh indicator.
     */
    private void showFindList(String result) {
        try {
            // The JSONArray step throws JSONException on malformed text, which leaves the list
            // unchanged. Gson then reads the array text into beans.
            JSONArray jsonArray = new JSONArray(result);
            Type listType = new TypeToken<ArrayList<FindBean>>() {
            }.getType();
            Gson gson = new Gson();
            List<FindBean> beans = gson.fromJson(jsonArray.toString(), listType);
            // The beans go through JsonUtil.formatFindList before they are added.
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
     * Ends the refresh indicator without touching the rows or pageIndex.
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
        sortType = 2;
        pageIndex = 1;
        // putQueryParams must run before setupAdapters, because getCachedList reads typeid from
        // requestParams.
        putQueryParams();
        setupAdapters();
        // A tab shown before its views existed sends its first request now.
        setUserVisibleHint(getUserVisibleHint());
    }

    @Override
    protected void initEvents() {
        // Pull-down restarts at page 1 and reaching the last row asks for the next page. Both
        // choose the endpoint the same way setUserVisibleHint does.
        loadingListView.setOnListLoadingListener(new OnListLoadingListener() {
            @Override
            public void onReFresh() {
                pageIndex = 1;
                requestParams.put("pageIndex", String.valueOf(pageIndex));
                // A cached loadType of "9" selects issue mode. Otherwise the find list is
                // requested with a key-value post on Lollipop and newer, and a gzip post below
                // that.
                if (cache.getAsString("loadType") != null && cache.getAsString("loadType").equals("9")) {
                    getIssueData();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        postKeyValue("http://app.shop.example/publishs/GetSearcList_rsa", requestParams, true);
                    } else {
                        postGzip("http://app.shop.example/iapi/list/GetSearcList", requestParams);
                    }
                }
            }

            @Override
            public void onLastItemVisible() {
                // The page moves ahead before the request; onRequestFailed moves it back if the
                // request fails.
                pageIndex = pageIndex + 1;
                requestParams.put("pageIndex", String.valueOf(pageIndex));
                if (cache.getAsString("loadType") != null && cache.getAsString("loadType").equals("9")) {
                    getIssueData();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        postKeyValue("http://app.shop.example/publishs/GetSearcList_rsa", requestParams, true);
                    } else {
                        postGzip("http://app.shop.example/iapi/list/GetSearcList", requestParams);
                    }
                }
            }
        });
        // The cast relies on ListView wrapping its adapter in HeaderViewListAdapter, which it does
        // once header or footer views are added. The wrapped adapter then tells which mode is
        // showing.
        loadingListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the list the shown adapter holds: issueBeans in issue mode.
                if (((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter() == issueAdapter) {
                    startActivity(new Intent(getActivity(), IssueDetailActivity.class).putExtra("id", issueBeans.get(position).infoId));
                    return;
                }
                Intent intent = new Intent(getActivity(), FindDetailActivity.class);
                intent.putExtra("id", findBeans.get(position).infoid);
                // typeName comes from the item's supplyDemandFeatureId through
                // StringUtil.getTitleName.
                intent.putExtra("typeName", StringUtil.getTitleName(findBeans.get(position).supplyDemandFeatureId));
                startActivity(intent);
            }
        });
        // The more button of a find row opens the share popup with that row's title, text, link
        // and image.
        findAdapter.setOnMoreClickListener(new FindAdapter.OnMoreClickListener() {
            @Override
            public void onClick(String title, String content, String url, UMImage umImage) {
                showSharePopup(title, content, url, umImage);
            }
        });
    }

    /**
     * Both adapters are built over this fragment's own lists, so clear or addAll followed by
     * notifyDataSetChanged is all it takes to update the rows. The find adapter is shown first,
     * and getIssueData swaps in the issue adapter. Cached pages are shown here without sending a
     * request.
     */
    private void setupAdapters() {
        findAdapter = new FindAdapter(getActivity(), findBeans);
        issueAdapter = new IssueAdapter(getActivity(), issueBeans);
        loadingListView.setAdapter(findAdapter);
        // 缓存不为空，直接显示缓存
        if (getCachedList() != null) {
            // Each getCachedList call sets pageIndex to the saved page, so showFindList appends to
            // findBeans unless that page was 1.
            showFindList(getCachedList());
        }
    }

    /**
     * Sends one page-1 request the first time the tab is visible with its views built, choosing
     * issue or find mode like a pull-down refresh. Later visibility changes send nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!dataLoaded) {
                if (loadingListView != null) {
                    // The view may not exist yet when the hint arrives. dataLoaded then stays
                    // unset, and initData makes the request.
                    loadingListView.setOnRefresh();
                    // Resetting to page 1 overrides any page restored from the cache. The reply
                    // therefore replaces the cached rows and, through clearCachedList, the cached
                    // pages.
                    pageIndex = 1;
                    requestParams.put("pageIndex", String.valueOf(pageIndex));
                    if (cache.getAsString("loadType") != null && cache.getAsString("loadType").equals("9")) {
                        getIssueData();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            postKeyValue("http://app.shop.example/publishs/GetSearcList_rsa", requestParams, true);
                        } else {
                            postGzip("http://app.shop.example/iapi/list/GetSearcList", requestParams);
                        }
                    }
                    dataLoaded = true;
                }
            }
        }
    }

    /**
     * Builds the base find parameters: typeid from the cached loadType, or "-1" when none is
     * cached, then the sort value, a page size of 8 and the current page.
     */
    private void putQueryParams() {
        if (cache.getAsString("loadType") != null) {
            requestParams.put("typeid", cache.getAsString("loadType"));
        } else {
            requestParams.put("typeid", "-1");
        }
        requestParams.put("sort", String.valueOf(sortType));//1推荐2最新
        requestParams.put("pagenum", "8");
        requestParams.put("pageIndex", String.valueOf(pageIndex));
    }

    /**
     * Switches category. It drops the price, supply and over filters, puts the find adapter back
     * in case issue mode was showing, and requests page 1 from the find endpoint whatever loadType
     * is cached.
     */
    public void reFreshListView(String category) {
        requestParams.put("typeid", category);
        requestParams.remove("price");
        requestParams.remove("suppid");
        requestParams.remove("over");
        loadingListView.setOnRefresh();
        pageIndex = 1;
        loadingListView.setAdapter(findAdapter);
        requestParams.put("pageIndex", String.valueOf(pageIndex));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postKeyValue("http://app.shop.example/publishs/GetSearcList_rsa", requestParams, true);
        } else {
            postGzip("http://app.shop.example/iapi/list/GetSearcList", requestParams);
        }
    }

    /**
     * Adds or replaces the price filter, keeps typeid and the other filters, and reloads page 1 so
     * the reply replaces the rows. The adapter is not switched.
     */
    public void reFreshByPrice(String price) {
        requestParams.put("price", price);
        loadingListView.setOnRefresh();
        pageIndex = 1;
        requestParams.put("pageIndex", String.valueOf(pageIndex));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postKeyValue("http://app.shop.example/publishs/GetSearcList_rsa", requestParams, true);
        } else {
            postGzip("http://app.shop.example/iapi/list/GetSearcList", requestParams);
        }
    }

    /**
     * Shows the issue adapter and requests a page of issues with tagID "0" and page size 15, using
     * the shared pageIndex. The issue branch of onResult handles the reply.
     */
    public void getIssueData() {
        loadingListView.setAdapter(issueAdapter);
        issueParams.put("tagID", "0");
        issueParams.put("PageNum", "15");
        issueParams.put("PageIndex", String.valueOf(pageIndex));
        postUrl("http://appuser.dm.example/iapi/apifx/GetAppDmRes", issueParams);
    }

    /**
     * Empties the find rows; the cached pages are kept.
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
        MobclickAgent.onPageStart("newestfragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("newestfragment"); //保证 onPageEnd 在onPause
    }

    /**
     * The popup is created once and reused. Its click listener is replaced on every call, so the
     * buttons share the item passed this time. Views with any other id do nothing.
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
     * Builds one share request for the chosen platform with the item's title, text, link and
     * image, and reports the outcome to shareListener.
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
     * Shows a toast for success, failure or cancel, except that a success on SMS shows none.
     * getActivity is read when a callback fires, not when the field is built.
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
