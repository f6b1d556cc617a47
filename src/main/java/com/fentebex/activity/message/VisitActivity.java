/*
 * Lists the accounts that visited the current user's profile, eight per page, with pull-to-refresh
 * and load-more on a LoadingListView. The shared params map carries the encrypted visitid, the
 * page size and the current page. initView fills it and sends the first page request, and the
 * listeners resend it after resetting or advancing pageNum. Replies reach onDataReceived, which
 * replaces or extends the visitors list backing the adapter, and each list reply triggers a
 * delrecord request carrying the login key. The back key and the title's left arrow both finish
 * with result code 5.
 */
package com.fentebex.activity.message;

import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.activity.find.PersonHomePageActivity;
import com.fentebex.adapter.VisitorAdapter;
import com.fentebex.bean.find.FindBean;
import com.fentebex.bean.message.VisitorBean;
import com.fentebex.callback.widget.OnListLoadingListener;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.util.encode.RSAUtil;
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

public class VisitActivity extends BaseActivity {
    private VisitorAdapter adapter;
    /**
     * 1-based page index sent as pagenum. Page 1 means replace the list; any higher page means
     * append.
     */
    private int pageNum;
    private Map<String, String> params = new ArrayMap<String, String>();
    protected TitleWidget titleWidget;
    private LoadingListView listView;
    /**
     * This same list instance is handed to VisitorAdapter, so clearing or adding here changes what
     * the adapter shows once it is notified.
     */
    private List<VisitorBean> visitors = new ArrayList<>();

    @Override
    protected void onDataReceived(String data) {
        // Replies are told apart by which request was last sent. The list branch handles paging
        // and then fires delrecord, whose reply is ignored.
        if (requestUrl == "http://app.market.example/message/visitlist"){
            if (data.equals("[]")) {
                // 只有第一页为空时才清空列表，加载更多到末尾时保留已有数据
                if (pageNum == 1) {
                    visitors.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    listView.setNoDateStatus(R.mipmap.bg_no_visitors);
                }
                listView.setOnRefreshFinsh();
            } else {
                try {
                    // Parsing into a JSONArray first means malformed data raises JSONException,
                    // which is logged and leaves the list untouched; Gson then maps the array to
                    // VisitorBean items.
                    JSONArray array = new JSONArray(data);
                    Type listType = new TypeToken<ArrayList<VisitorBean>>() {
                    }.getType();
                    List<VisitorBean> templist = new Gson().fromJson(array.toString(), listType);
                    // Example: page 1 with 8 items replaces the list, then page 2 with 3 items
                    // appends to it, giving 11 rows.
                    if(pageNum == 1){
                        visitors.clear();
                    }
                    visitors.addAll(templist);
                    adapter.notifyDataSetInvalidated();
                    listView.setOnRefreshFinsh();
                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Sent after every list reply, empty or not, including load-more pages.
            requestDelRecord();
        }else if (requestUrl == "http://app.market.example/message/delrecord"){

        }
    }

    @Override
    protected void onEmptyData() {
        super.onEmptyData();
        listView.setOnRefreshFinsh();

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_visit);
        titleWidget = (TitleWidget) findViewById(R.id.view_title);
        titleWidget.setTitleCenterText("访客");
        titleWidget.setBackArrowVisible();
        // The params must be filled before initListView, because it sends the first request with
        // them.
        initParams();
        initListView();
    }

    @Override
    protected void initListener() {
        listView.setOnListLoadingListener(new OnListLoadingListener() {
            @Override
            public void onReFresh() {
                // Refresh restarts at page 1 while load-more advances pageNum, which tells the
                // reply handler whether to replace or append.
                pageNum = 1;
                params.put("pagenum", String.valueOf(pageNum));
                postKeyValue("http://app.market.example/message/visitlist", params, true);
            }

            @Override
            public void onLastItemVisible() {
                pageNum = pageNum + 1;
                params.put("pagenum", String.valueOf(pageNum));
                postKeyValue("http://app.market.example/message/visitlist", params, true);
            }
        });
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(VisitActivity.this,PersonHomePageActivity.class);
                // Only mob is set on the FindBean passed as personInfo, and the click position is
                // used directly as an index into visitors.
                FindBean dynamicBean = new FindBean();
                dynamicBean.mob = visitors.get(position).mob;
                intent.putExtra("personInfo",dynamicBean);
                startActivity(intent);
            }
        });
        titleWidget.setOnTitleCLickListener(new OnTitleCLickListener() {
            @Override
            public void onLeftClick() {
                setResult(5);
                finish();
            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }

    @Override
    protected void initData() {
    }

    private void initListView() {
        listView = (LoadingListView) findViewById(R.id.lv_visit);
        adapter = new VisitorAdapter(this,visitors);
        listView.setAdapter(adapter);
        listView.setOnRefresh();

        pageNum = 1;
        params.put("pagenum", String.valueOf(pageNum));
        postKeyValue("http://app.market.example/message/visitlist", params, true);
    }
    private void initParams() {
        // The value cached under minePhone is encrypted with RSAUtil before it is sent as visitid.
        params.put("visitid", RSAUtil.encryptData(cache.getAsString("minePhone")));
        params.put("pagesize", "8");
        params.put("pagenum", String.valueOf(pageNum));
    }

    private void requestDelRecord(){
        // A separate local map keeps the key parameter out of the shared paging params.
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("key",app.getLoginKey());
        postKeyValue("http://app.market.example/message/delrecord", params,false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so this activity consumes all key presses; back finishes
        // with the same result code as the title arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            setResult(5);
            finish();
        }
        return true;
    }
}
