/*
 * Shows a paged list of issues from a partner endpoint: getIssueData posts a tag id, a fixed "10"
 * and the current page index. initData binds IssueAdapter over issues and loads page 1, and the
 * list's refresh and last-item events reset or advance page before loading again. onResult acts
 * only on replies from that endpoint, replacing the list on page 1 and appending later pages. A
 * failed request steps page back. Tapping a row opens IssueDetailActivity with the row's id.
 */
package com.fentebex.fragment.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fentebex.R;
import com.fentebex.activity.issue.IssueDetailActivity;
import com.fentebex.adapter.IssueAdapter;
import com.fentebex.bean.issue.IssueBean;
import com.fentebex.callback.widget.OnListLoadingListener;
import com.fentebex.fragment.base.BaseFragment;
import com.fentebex.widget.LoadingListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class IssueFragment extends BaseFragment {
    /**
     * Page index that getIssueData sends. onResult reads it to choose between replacing and
     * appending.
     */
    private int page;
    private int pageSize;
    private boolean loading;
    private LoadingListView listView;
    private IssueAdapter adapter;
    private List<IssueBean> issues = new ArrayList<>();
    private Map<String, String> params = new ArrayMap<>();

    @Override
    protected void onResult(String result) {
        // Only replies whose inherited url is this endpoint literal are handled; any other reply
        // is ignored without ending the refresh.
        if (url == "http://appuser.partner.example/iapi/apifx/GetTradeDmRes") {
            // "[]" marks the last page. On page 1 it also clears the list and ends the refresh.
            if (result.equals("[]")) {
                listView.setLastPagerStatus(true);
                if (page == 1) {
                    issues.clear();
                    adapter.notifyDataSetChanged();
                    listView.setOnRefreshFinsh();
                }
            } else {
                Type type = new TypeToken<ArrayList<IssueBean>>() {
                }.getType();
                Gson gson = new Gson();
                // Gson maps the raw body straight into IssueBean items. Example: a second page of
                // ten items turns ten rows into twenty.
                List<IssueBean> beans = gson.fromJson(result, type);
                if (page == 1) {
                    issues.clear();
                }
                issues.addAll(beans);
                adapter.notifyDataSetChanged();
                listView.setOnRefreshFinsh();
            }
        }
    }

    @Override
    protected void onEmptyResult() {
        listView.setOnRefreshFinsh();
    }

    @Override
    protected void onRequestFailed() {
        // The base handling runs first; then the page rollback and refresh end follow.
        super.onRequestFailed();
        // A failed load-more steps back, so the next one asks for the same page again.
        if (page > 1) {
            page--;
        }
        listView.setOnRefreshFinsh();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_list, container, false);
    }

    @Override
    protected void initViews(View view) {
        listView = (LoadingListView) view.findViewById(R.id.lv_find);
    }

    @Override
    protected void initData() {
        pageSize = 2;
        // page starts at 1, so the first reply clears and fills the list.
        page = 1;
        // Puts the list into its refreshing state before the adapter is set and the first request
        // is sent.
        listView.setOnRefresh();
        // Binds the adapter over issues before data arrives, so addAll in onResult updates the
        // visible rows.
        setupAdapter();
        getIssueData();
    }

    @Override
    protected void initEvents() {
        listView.setOnListLoadingListener(new OnListLoadingListener() {
            @Override
            public void onReFresh() {
                // getIssueData rewrites every parameter on each call, so resetting page is all a
                // refresh needs.
                page = 1;
                getIssueData();
            }

            @Override
            public void onLastItemVisible() {
                // Advance the page before posting; onResult then appends because page > 1.
                page += 1;
                getIssueData();
            }
        });

        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes issues directly, so rows must match the list order.
                Intent intent = new Intent(getActivity(), IssueDetailActivity.class)
                        .putExtra("id", issues.get(position).infoId);
                startActivity(intent);
            }
        });
    }

    private void setupAdapter() {
        adapter = new IssueAdapter(getActivity(), issues);
        listView.setAdapter(adapter);
    }

    public void getIssueData() {
        // Every call rewrites all three keys. PageNum is always "10", and PageIndex carries page;
        // for example, page 3 sends PageIndex "3".
        params.put("tagID", "0");
        params.put("PageNum", "10");
        params.put("PageIndex", String.valueOf(page));
        postUrl("http://appuser.partner.example/iapi/apifx/GetTradeDmRes", params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must match the name passed to onPageEnd in onPause, so the analytics start and end pair
        // up.
        MobclickAgent.onPageStart("issuefragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("issuefragment");
    }
}
