/*
 * Shows a paged list of posts for the phone number and type given to the constructor, fetched from
 * a fixed endpoint eight items per page. initData binds FindAdapter over findBeans and requests
 * page 1. After that, refresh and last-item events reset or advance pageNum and post again, and
 * onResult parses the JSON array into FindBean items, replacing the list on page 1 and appending
 * on later pages. Tapping a row opens FindDetailActivity. The adapter's "more" callback opens a
 * share popup, and its buttons choose the Umeng platform that shareTo sends to.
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
 * 个人主页-动态
 */
@SuppressLint("ValidFragment")
public class HomePageMovementFragment extends BaseFragment {
    private boolean loading;
    /**
     * Shared by the request builders and onResult: its value when a response arrives decides
     * between replacing and appending.
     */
    private int pageNum;// 第几页
    private String phone;

    private LoadingListView listView;
    private FindAdapter adapter;
    /**
     * The adapter is built over this list, so adding to it is what fills the rows, and onDestroy
     * empties it.
     */
    private List<FindBean> findBeans = new ArrayList<>();
    /**
     * Reused for every request: requestFirstPage fills all four keys, while refresh and load-more
     * only overwrite PageNum, so they rely on requestFirstPage having run first.
     */
    private Map<String, String> params = new ArrayMap<>();
    private int type;

    private SharePopWindow sharePopWindow;
    /**
     * Passed to every ShareAction in shareTo, so all share outcomes end in one of these three
     * toasts.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // Success on SMS shows no toast; every other platform shows "分享成功".
            if (share_media != SHARE_MEDIA.SMS) {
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
     * phone and type are copied into the request parameters by requestFirstPage.
     */
    public HomePageMovementFragment(String phone, int type, boolean loading) {
        this.phone = phone;
        this.type = type;
        this.loading = loading;
    }

    @Override
    protected void onResult(String result) {
        // A literal "[]" body means the requested page has no items, so the list is marked as on
        // its last page. Only on page 1 is the list emptied, the no-data background shown and the
        // refresh ended here.
        if (result.equals("[]")) {
            listView.setLastPagerStatus(true);
            if (pageNum == 1) {
                findBeans.clear();
                adapter.notifyDataSetChanged();
                listView.setNoDateStatus(R.mipmap.bg_no_data);
                listView.setOnRefreshFinsh();
            }
        } else {
            // The body is checked as a JSON array with org.json before Gson maps it; on a
            // JSONException only the stack trace is printed, and the list and refresh state are
            // left as they were.
            try {
                JSONArray jsonArray = new JSONArray(result);
                Type type = new TypeToken<ArrayList<FindBean>>() {
                }.getType();
                Gson gson = new Gson();
                List<FindBean> beans = gson.fromJson(jsonArray.toString(), type);
                JsonUtil.formatFindList(beans);
                // Example: on pageNum 2, eight new beans grow an eight-row list to sixteen rows;
                // on pageNum 1 the same beans replace it.
                if (pageNum == 1) {
                    findBeans.clear();
                }
                findBeans.addAll(beans);
                adapter.notifyDataSetChanged();
                listView.setOnRefreshFinsh();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 动态请求
    private void requestFirstPage() {
        // Set before PageNum is written, so this request always asks for page 1 and its reply
        // replaces the list.
        pageNum = 1;
        params.put("phone", phone);
        params.put("PageSize", String.valueOf(8));
        params.put("PageNum", String.valueOf(pageNum));
        params.put("Type", String.valueOf(type));
        postKeyValue("http://app.trade.example/publishs/personfabu", params, true);
        loading = true;
    }

    @Override
    protected void onEmptyResult() {
        listView.setOnRefreshFinsh();
    }

    @Override
    protected void onRequestFailed() {
        // A failed load-more is asked for again on the next scroll.
        if (pageNum > 1) {
            // Example: if page 3 fails, pageNum goes back to 2, and the next last-item event moves
            // it to 3 again. Page 1 is never decremented, so pageNum stays at least 1.
            pageNum--;
        }
        listView.setOnRefreshFinsh();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    protected void initViews(View view) {
        // Every other method uses listView, and initEvents also uses adapter, so this must run
        // before initData, and initData must run before initEvents.
        listView = (LoadingListView) view.findViewById(R.id.lv_find);
    }

    @Override
    protected void initData() {
        pageNum = 1;
        initAdapter();
        requestFirstPage();
    }

    @Override
    protected void initEvents() {
        // 列表的加载更多刷新
        listView.setOnListLoadingListener(new OnListLoadingListener() {
            @Override
            public void onReFresh() {
                // Only PageNum changes; phone, PageSize and Type keep the values requestFirstPage
                // wrote.
                pageNum = 1;
                params.put("PageNum", String.valueOf(pageNum));
                postKeyValue("http://app.trade.example/publishs/personfabu", params, true);
                loading = true;
            }

            @Override
            public void onLastItemVisible() {
                // Advance the page before posting, so onResult sees pageNum > 1 and appends.
                pageNum += 1;
                params.put("PageNum", String.valueOf(pageNum));
                postKeyValue("http://app.trade.example/publishs/personfabu", params, true);
            }
        });

        // 跳转到详情
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), FindDetailActivity.class);
                // position indexes findBeans directly, so rows must stay in the same order as this
                // list.
                intent.putExtra("id", findBeans.get(position).infoid);
                intent.putExtra("typeName", StringUtil.getTitleName(findBeans.get(position).supplyDemandFeatureId));
                startActivity(intent);
            }
        });


        // listview中点击更多
        adapter.setOnMoreClickListener(new FindAdapter.OnMoreClickListener() {
            @Override
            public void onClick(final String title, final String text, final String url, final UMImage umImage) {
                showShare(title, text, url, umImage);
            }
        });
    }

    private void initAdapter() {
        adapter = new FindAdapter(getActivity(), findBeans);
        listView.setAdapter(adapter);
        // Puts the list into its refreshing state before the first request is sent.
        listView.setOnRefresh();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Emptying the list here means a re-created view starts from no rows until page 1 arrives.
        findBeans.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must use the same page name as onPageEnd in onPause, so the analytics page start and end
        // pair up.
        MobclickAgent.onPageStart("个人主页动态");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("个人主页动态");
    }

    /**
     * 分享弹窗
     */
    private void showShare(final String title, final String text, final String url, final UMImage umImage) {
        // Created on first use and reused after that; the click listener is replaced on every
        // show, so the buttons share the title, text, URL and image of the latest row.
        if (sharePopWindow == null) {
            sharePopWindow = new SharePopWindow(getActivity());
        }
        sharePopWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);
        sharePopWindow.setOnShareClickListener(new SharePopWindow.OnShareClickListener() {
            @Override
            public void onClick(View view) {
                // Ids not listed here fall through, and nothing is shared.
                switch (view.getId()) {
                    case R.id.ll_wechat:
                        shareTo(SHARE_MEDIA.WEIXIN, title, text, url, umImage);
                        break;
                    case R.id.ll_wxcicle:
                        shareTo(SHARE_MEDIA.WEIXIN_CIRCLE, title, text, url, umImage);
                        break;
                    case R.id.ll_weibo:
                        shareTo(SHARE_MEDIA.SINA, title, text, url, umImage);
                        break;
                    case R.id.ll_qq:
                        shareTo(SHARE_MEDIA.QQ, title, text, url, umImage);
                        break;
                    case R.id.ll_q_zone:
                        shareTo(SHARE_MEDIA.QZONE, title, text, url, umImage);
                        break;
                    case R.id.ll_email:
                        shareTo(SHARE_MEDIA.EMAIL, title, text, url, umImage);
                        break;
                }
            }
        });
    }

    /**
     * 分享
     */
    private void shareTo(final SHARE_MEDIA type, final String title, final String text, final String url, final UMImage umImage) {
        // Builds one share request for the chosen platform, and shareListener reports the outcome.
        new ShareAction(getActivity()).setPlatform(type)
                .withTitle(title)
                .withText(text)
                .withTargetUrl(url)
                .withMedia(umImage)
                .setCallback(shareListener)
                .share();
    }
}
