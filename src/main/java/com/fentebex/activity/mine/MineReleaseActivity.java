/*
 * Shows the user's own published entries as a paged list with pull-to-refresh and load-more, and
 * opens the detail screen on tap. requestReleaseList fills the shared parameter map and asks for
 * page 1; the refresh and last-item callbacks change only PageNum and post again. Every reply goes
 * to onDataReceived, which parses a FindBean list, formats it through JsonUtil, and then replaces
 * the list on page 1 or appends to it on later pages.
 */
package com.fentebex.activity.mine;

import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;

import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.activity.find.FindDetailActivity;
import com.fentebex.adapter.MineReleaseAdapter;
import com.fentebex.bean.find.FindBean;
import com.fentebex.callback.widget.OnListLoadingListener;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.util.encode.RSAUtil;
import com.fentebex.util.json.JsonUtil;
import com.fentebex.util.store.SharedPreferencesUtils;
import com.fentebex.widget.LoadingListView;
import com.fentebex.widget.TitleWidget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我的发布
 */

public class MineReleaseActivity extends BaseActivity {

    private TitleWidget titleView;

    private LoadingListView listView;
    private MineReleaseAdapter releaseAdapter;
    private List<FindBean> releaseList = new ArrayList<>();
    private Map<String, String> requestParams = new ArrayMap<>();
    /**
     * One-based page index, reset to 1 on load and refresh and increased on reaching the last
     * item.
     */
    private int pageNum;

    @Override
    protected void onDataReceived(String result) {
        // requestUrl is not checked, because this screen posts only to the list endpoint; "[]"
        // marks the last page, and only page 1 clears the list and shows the empty image.
        if (result.equals("[]")) {
            listView.setLastPagerStatus(true);
            if (pageNum == 1) {
                releaseList.clear();
                releaseAdapter.notifyDataSetChanged();
                listView.setNoDateStatus(R.mipmap.bg_no_launch);
                listView.setOnRefreshFinsh();
            }
        } else {
            try {
                JSONArray jArray = new JSONArray(result);
                Type type = new TypeToken<ArrayList<FindBean>>() {
                }.getType();
                // Malformed JSON throws from the JSONArray constructor and is caught below,
                // leaving the list unchanged.
                List<FindBean> list = new Gson().fromJson(jArray.toString(), type);
                JsonUtil.formatFindList(list);
                // Page 1 replaces the rows and later pages append, as in the participation list.
                if (pageNum == 1) {
                    releaseList.clear();
                }
                releaseList.addAll(list);
                releaseAdapter.notifyDataSetChanged();

                listView.setOnRefreshFinsh();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mine_release);
        // Assigned before initList, which sets the adapter on this view.
        listView = (LoadingListView) findViewById(R.id.lv_release);
        initTitle();
        initList();
    }

    @Override
    protected void initData() {
        requestReleaseList();
    }

    @Override
    protected void initListener() {
        titleView.setOnTitleCLickListener(new OnTitleCLickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
        listView.setOnListLoadingListener(new OnListLoadingListener() {
            @Override
            public void onReFresh() {
                // Other parameters, including the encrypted Key, remain from requestReleaseList.
                pageNum = 1;
                requestParams.put("PageNum", String.valueOf(pageNum));
                postKeyValue("http://app.example/Publishs/Lists", requestParams, true);
            }

            @Override
            public void onLastItemVisible() {
                pageNum = pageNum + 1;
                requestParams.put("PageNum", String.valueOf(pageNum));
                postKeyValue("http://app.example/Publishs/Lists", requestParams, true);
            }
        });
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MineReleaseActivity.this, FindDetailActivity.class);
                intent.putExtra("id", releaseList.get(position).infoid);
                // Only an isVerify of "0" adds editType "1" to the intent; any other value opens
                // the detail screen without it.
                if (releaseList.get(position).isVerify.equals("0")) {//0未审核
                    intent.putExtra("editType", "1");//重新编辑
                }
                startActivity(intent);
            }
        });

    }

    private void initTitle() {
        titleView = (TitleWidget) findViewById(R.id.view_title);
        titleView.setTitleCenterText("我的发布");
        titleView.setBackArrowVisible();
        titleView.setTitleBackGroundColor(R.color.white);
        titleView.setTitleLeftBackGround(R.mipmap.arrow_black_left);
    }

    private void initList() {
        releaseAdapter = new MineReleaseAdapter(this, releaseList);
        listView.setAdapter(releaseAdapter);
        listView.setOnRefresh();
    }

    private void requestReleaseList() {
        pageNum = 1;
        // Fixed filter values are sent as they stand; the login key is read from SharedPreferences
        // and encrypted before it is sent.
        requestParams.put("TypeID", "-1");
        requestParams.put("sort", "1");
        requestParams.put("PageSize", "8");
        requestParams.put("PageNum", String.valueOf(pageNum));
        requestParams.put("Type", "2");
        requestParams.put("Key", RSAUtil.encryptData(SharedPreferencesUtils.getValue(this, "loginKey")));
        postKeyValue("http://app.example/Publishs/Lists", requestParams, true);
    }
}
