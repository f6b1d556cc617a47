/*
 * Shows a paged list of the user's participation records with pull-to-refresh, load-more,
 * open-on-tap and swipe-to-delete. initData posts page 1 with a page size of 8 and the login key;
 * the refresh and last-item callbacks post further pages with the same shared parameter map.
 * onDataReceived routes by requestUrl: list replies are parsed with Gson, each item's detail is
 * converted by parseInfoData according to its feature id, and the result replaces or extends
 * involveList. Delete replies remove the row whose index was saved in selectedPosition when the
 * swipe menu was tapped.
 */
package com.fentebex.activity.mine;

import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.activity.find.FindDetailActivity;
import com.fentebex.adapter.InvolveAdapter;
import com.fentebex.bean.find.AreaBean;
import com.fentebex.bean.find.FindProjectBean;
import com.fentebex.bean.find.IpCollectBean;
import com.fentebex.bean.find.IpSellBean;
import com.fentebex.bean.find.JobFindBean;
import com.fentebex.bean.find.MovementBean;
import com.fentebex.bean.find.OtherBean;
import com.fentebex.bean.find.RecruitBean;
import com.fentebex.bean.mine.InvolveBean;
import com.fentebex.callback.widget.OnListLoadingListener;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.util.encode.RSAUtil;
import com.fentebex.widget.LoadingSwipeListView;
import com.fentebex.widget.TitleWidget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的参与
 */

public class InvolveActivity extends BaseActivity {

    private LoadingSwipeListView listView;

    private TitleWidget titleView;

    /**
     * One-based page index: set to 1 on the first load and on refresh, and increased by one each
     * time the last item becomes visible.
     */
    private int pageNum;
    private InvolveAdapter involveAdapter;
    private Map<String, String> requestParams = new ArrayMap<>();
    private List<InvolveBean> involveList = new ArrayList<>();
    /**
     * Written when the delete menu is tapped and read when the delete reply arrives; the index is
     * only correct if the list has not changed in between.
     */
    private int selectedPosition;

    @Override
    protected void onDataReceived(String result) {
        if (requestUrl == "http://app.example/message/visitinfo") {
            // A literal "[]" marks the last page; only on page 1 is the list emptied and the empty
            // image shown, so a later empty page keeps the rows already loaded.
            if (result.equals("[]")) {
                listView.setLastPagerStatus(true);
                if (pageNum == 1) {
                    involveList.clear();
                    involveAdapter.notifyDataSetChanged();
                    listView.setNoDateStatus(R.mipmap.bg_no_participation);
                    listView.setOnRefreshFinsh();
                }
            } else {
                try {
                    JSONArray jArray = new JSONArray(result);
                    // The anonymous TypeToken subclass keeps the generic element type, which Gson
                    // needs in order to build InvolveBean objects instead of maps.
                    Type type = new TypeToken<ArrayList<InvolveBean>>() {
                    }.getType();
                    // Malformed JSON throws from the JSONArray constructor first; it is caught
                    // below, leaving the current list and adapter untouched.
                    List<InvolveBean> list = new Gson().fromJson(jArray.toString(), type);
                    // Details are converted before the items reach involveList, so the adapter
                    // only ever sees converted entries.
                    parseInfoData(list);
                    // Page 1 replaces the rows and later pages append; example: after page 1 with
                    // 8 rows, a full page 2 leaves 16.
                    if (pageNum == 1) {
                        involveList.clear();
                    }
                    involveList.addAll(list);
                    involveAdapter.notifyDataSetChanged();

                    listView.setOnRefreshFinsh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestUrl == "http://app.example/message/delvisit") {
            try {
                JSONObject jObject = new JSONObject(result);
                if (jObject.getString("State").equals("1")) {
                    Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
                    // Removes by the index saved when the menu was tapped, then refreshes the
                    // adapter.
                    involveList.remove(selectedPosition);
                    involveAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_involve);
        initTitle();
        initList();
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
                // Only PageNum changes; PageSize and key stay in requestParams from
                // requestInvolveList.
                pageNum = 1;
                requestParams.put("PageNum", String.valueOf(pageNum));
                postKeyValue("http://app.example/message/visitinfo", requestParams, true);
            }

            @Override
            public void onLastItemVisible() {
                // Increased before the request, so page 1 is followed by page 2; an empty reply
                // for that page sets the last-page status.
                pageNum = pageNum + 1;
                requestParams.put("PageNum", String.valueOf(pageNum));
                postKeyValue("http://app.example/message/visitinfo", requestParams, true);
            }
        });
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(InvolveActivity.this, FindDetailActivity.class);
                intent.putExtra("id", involveList.get(position).infoid);
                startActivity(intent);
            }
        });
        listView.getListView().setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    // Only menu index 0 is handled, and it deletes; other indexes do nothing.
                    case 0:
                        selectedPosition = position;
                        // The record's pkid is encrypted before being sent in the delete request.
                        deleteInvolve(RSAUtil.encryptData(involveList.get(position).pkid));
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        requestInvolveList();
    }

    private void initTitle() {
        titleView = (TitleWidget) findViewById(R.id.view_title);
        titleView.setTitleCenterText("我的参与");
        titleView.setBackArrowVisible();
        titleView.setBackgroundResource(R.color.white);
        titleView.setTitleLeftBackGround(R.mipmap.arrow_black_left);
    }

    /**
     * 初始化数据列表
     */
    private void initList() {
        listView = (LoadingSwipeListView) findViewById(R.id.lv_involve);
        involveAdapter = new InvolveAdapter(this, involveList);
        listView.setAdapter(involveAdapter);
        listView.setOnRefresh();
    }

    /**
     * 请求参与数据
     */
    private void requestInvolveList() {
        pageNum = 1;
        // Eight items per page; the login key is sent without RSA encryption here, unlike the pkid
        // in delete requests.
        requestParams.put("PageSize", "8");
        requestParams.put("PageNum", String.valueOf(pageNum));
        requestParams.put("key", app.getNoEncodeLoginKey());
        postKeyValue("http://app.example/message/visitinfo", requestParams, true);
    }

    /**
     * 删除参与
     */
    private void deleteInvolve(String pkId) {
        // A separate local map keeps the paging parameters out of the delete request and leaves
        // the shared map unchanged.
        Map<String, String> requestParams = new ArrayMap<>();
        requestParams.put("pkid", pkId);
        postKeyValue("http://app.example/message/delvisit", requestParams, false);
    }


    /**
     * 解析详细信息
     *
     * @param InfoList 参与列表，按类型解析每项的详细信息
     */
    private void parseInfoData(List<InvolveBean> InfoList) {
        for (int i = 0; i < InfoList.size(); i++) {
            // Each item's jsonInfoData is turned back into text with toString and parsed again
            // into the class for its feature id: 1 FindProjectBean, 2 IpCollectBean, 39
            // IpSellBean, 40 RecruitBean, 41 JobFindBean, 42 and 47 OtherBean, 43 to 46 AreaBean,
            // 48 MovementBean. Ids not listed keep whatever Gson first produced. The list is
            // changed in place.
            switch (InfoList.get(i).supplyDemandFeatureId) {
                case "1":
                    InfoList.get(i).jsonInfoData = new Gson().fromJson(InfoList.get(i).jsonInfoData.toString(), FindProjectBean.class);
                    break;
                case "2":
                    InfoList.get(i).jsonInfoData = new Gson().fromJson(InfoList.get(i).jsonInfoData.toString(), IpCollectBean.class);
                    break;
                case "39":
                    InfoList.get(i).jsonInfoData = new Gson().fromJson(InfoList.get(i).jsonInfoData.toString(), IpSellBean.class);
                    break;
                case "40":
                    InfoList.get(i).jsonInfoData = new Gson().fromJson(InfoList.get(i).jsonInfoData.toString(), RecruitBean.class);
                    break;
                case "41":
                    InfoList.get(i).jsonInfoData = new Gson().fromJson(InfoList.get(i).jsonInfoData.toString(), JobFindBean.class);
                    break;
                case "42":
                    InfoList.get(i).jsonInfoData = new Gson().fromJson(InfoList.get(i).jsonInfoData.toString(), OtherBean.class);
                    break;
                case "43":
                    InfoList.get(i).jsonInfoData = new Gson().fromJson(InfoList.get(i).jsonInfoData.toString(), AreaBean.class);
                    break;
                case "44":
                    InfoList.get(i).jsonInfoData = new Gson().fromJson(InfoList.get(i).jsonInfoData.toString(), AreaBean.class);
                    break;
                case "45":
                    InfoList.get(i).jsonInfoData = new Gson().fromJson(InfoList.get(i).jsonInfoData.toString(), AreaBean.class);
                    break;
                case "46":
                    InfoList.get(i).jsonInfoData = new Gson().fromJson(InfoList.get(i).jsonInfoData.toString(), AreaBean.class);
                    break;
                case "47":
                    InfoList.get(i).jsonInfoData = new Gson().fromJson(InfoList.get(i).jsonInfoData.toString(), OtherBean.class);
                    break;
                case "48":
                    InfoList.get(i).jsonInfoData = new Gson().fromJson(InfoList.get(i).jsonInfoData.toString(), MovementBean.class);
                    break;
            }
        }
    }
}
