/*
 * Runs a search screen: typed text or a tapped history tag becomes the "code" entry of one shared
 * parameter map, and the embedded SearchFragment runs each search from that map. A right-side
 * sliding menu adds filters through header tabs for category, time and order, a row of generated
 * category tags, and an expandable list of further options. Each filter tap edits the map and
 * searches at once. Results come back through onSuccess, where searchStage decides whether the
 * response is parsed into the tag row or the expandable list. Search history is kept as a JSON
 * list in the inherited cache.
 */
package com.fentebex.activity.search;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.adapter.SearchFilterAdapter;
import com.fentebex.bean.search.FilterBean;
import com.fentebex.bean.search.SearchBean;
import com.fentebex.callback.fragment.SearchResultListener;
import com.fentebex.fragment.search.SearchFragment;
import com.fentebex.util.date.DataUtil;
import com.fentebex.util.json.JsonUtil;
import com.fentebex.util.screen.DensityUtil;
import com.fentebex.widget.EditTextBar;
import com.fentebex.widget.FitLineViewGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 *  搜索页面类
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, SearchResultListener {

    private LinearLayout searchBar;//搜索条
    private EditTextBar searchInput;//搜索输入框
    /**
     * Bound to the same fl_search FrameLayout as resultContainer, which is also the container the
     * fragment is added to in initData.
     */
    private FrameLayout searchFrame;
    private ImageView backButton;//返回上一级按钮
    private ImageView searchButton;//搜索按钮
    private ImageView filterButton;//菜单按钮
    private ImageView deleteButton;//删除历史搜索内容
    private LinearLayout historyLayout;//历史搜索记录容器
    private FrameLayout resultContainer;//搜索结果容器
    private FitLineViewGroup historyGroup;//历史搜索内容标签
    /**
     * flagView is tinted with the skin color; marginView is shown whenever the filter button is
     * hidden and hidden when it is shown.
     */
    private View flagView,marginView;

    private List<SearchBean> searchBeans = new ArrayList<>();//历史搜索内容
    /**
     * One instance for the whole screen: every search passes this same map, so any key not removed
     * stays in force for later searches.
     */
    private Map<String,String> searchParams = new ArrayMap<>();//搜索时所带的参数条件
    private SearchFragment searchFragment;//搜索结果片段
    private FragmentManager fragmentManager;
    /**
     * Used only once, in initData, to add the fragment.
     */
    private FragmentTransaction fragmentTransaction;

    /**
     * 侧滑菜单相关
     */
    private SlidingMenu slidingMenu;
    private ExpandableListView filterList;//菜单栏可展开列表
    private SearchFilterAdapter filterAdapter;
    private FilterBean filterBean;//一级筛选实体类
    private FilterBean childFilterBean;//二级筛选实体类
    /**
     * 0 after an order tab, 1 after a category tab other than the project tab, 2 after the project
     * tab or a generated tag, 3 after a second-level item is picked; onSuccess only parses results
     * for 1 and 2.
     */
    private int searchStage;//决定搜索结果回调时加载哪一级筛选列表
    private TextView allView,projectView,ipView,actorView,areaView,propView,otherView,recommendView,hottestView,newestView,resetView,filterSearchView;
    private TextView timeOption1View,timeOption2View,timeOption3View,startTimeView,endTimeView;
    private TextView typeLabel;
    private LinearLayout secondFilterLayout,typeContainer;
    /**
     * Created on first use by showTimePicker and reused after that.
     */
    private TimePickerView timePicker;
    /**
     * Kept so the end date can be checked against the start date once both are picked.
     */
    private Date startDate,endDate;

    @Override
    protected void onDataReceived(String result) {
        // requestUrl is an inherited field; the branch below is chosen by which of two endpoint
        // strings it holds.
        super.onDataReceived(result);

        if(requestUrl == "http://app.market.example/iapi/list/getsearclist"){
            //所有全部列表
            filterBean = new Gson().fromJson(result, FilterBean.class);
            // When the parsed bean has no b list, the filter list is reset to an empty bean
            // instead of building tags.
            if(filterBean.b == null){
                filterBean = new FilterBean();
                filterAdapter = new SearchFilterAdapter(this,filterBean);
                filterList.setAdapter(filterAdapter);
            }else{
                showTypeTags();
            }
        }else if(requestUrl == "http://app.market.example/iapi/list/GetSearcList2"){

            //二级筛选条件列表
            childFilterBean = new Gson().fromJson(result, FilterBean.class);
            // The second-level response replaces the whole adapter, so earlier selections in the
            // list are not carried over.
            filterAdapter = new SearchFilterAdapter(this, childFilterBean);
            filterList.setAdapter(filterAdapter);
            filterList.setGroupIndicator(null);//不显示组图标
            // Unlike the listener set in onSuccess, this one only records the choice in
            // searchParams and does not start a search.
            filterList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                    //选中子项并记录筛选条件
                    clearChildSelection(groupPosition);
                    // Clearing the group first leaves at most one selected item per group; other
                    // groups keep theirs.
                    childFilterBean.c.get(groupPosition).item.get(childPosition).isSelect = true;
                    filterAdapter.notifyDataSetChanged();
                    // The group's mark is the parameter key and the item's ID its value, so a
                    // second pick in the same group overwrites the first.
                    searchParams.put(childFilterBean.c.get(groupPosition).mark, childFilterBean.c.get(groupPosition).item.get(childPosition).ID);

                    return false;
                }
            });
        }
    }

    //清除二级菜单已选状态
    private void clearChildSelection(int groupPosition){
        // Only the given group is reset, which lets one option stay selected in each group at the
        // same time.
        for (int i = 0; i < childFilterBean.c.get(groupPosition).item.size(); i ++){
            childFilterBean.c.get(groupPosition).item.get(i).isSelect = false;
        }
    }

    //根据一级筛选列表生成分类标签
    private void showTypeTags(){
        // Emptying the row first keeps repeated responses from stacking duplicate tags.
        typeContainer.removeAllViews();
        if(filterBean != null){
            if(filterBean.b != null){
                for (int i = 0; i < filterBean.b.size(); i ++){
                    final TextView textView = new TextView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    // A 12dp left margin spaces the tags; the 12dp/6dp padding below is the same
                    // padding resetTypeTabs restores.
                    params.setMargins(DensityUtil.dip2px(this,12),0,0,0);
                    textView.setPadding(DensityUtil.dip2px(this,12),DensityUtil.dip2px(this,6),DensityUtil.dip2px(this,12),DensityUtil.dip2px(this,6));
                    textView.setText(filterBean.b.get(i).name);
                    textView.setTextColor(getResources().getColor(R.color.font_gray));
                    textView.setLayoutParams(params);
                    typeContainer.addView(textView);

                    // Copied into a final local so the click listener of this tag keeps its own
                    // ID.
                    final String suppId = filterBean.b.get(i).ID;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //遍历所有的标签恢复原色
                            resetTypeTabs();
                            textView.setTextColor(getResources().getColor(R.color.white));
                            highlightTab(textView);
                            textView.setPadding(DensityUtil.dip2px(SearchActivity.this,12),DensityUtil.dip2px(SearchActivity.this,6),DensityUtil.dip2px(SearchActivity.this,12),DensityUtil.dip2px(SearchActivity.this,6));
                            // Picking a tag sets suppid and drops the eight second-level keys, so
                            // options chosen under a previous tag do not carry over into this
                            // search.
                            searchParams.put("suppid",suppId);
                            searchParams.remove("xmlx");
                            searchParams.remove("jblx");
                            searchParams.remove("jbtc");
                            searchParams.remove("iptc");
                            searchParams.remove("rcjy");
                            searchParams.remove("rcxl");
                            searchParams.remove("dj1x");
                            searchParams.remove("cdlx");
                            searchFragment.search(searchParams);
                            // The next onSuccess then parses its response as the second-level
                            // option list.
                            searchStage = 2;//请求二级筛选条件列表
                        }
                    });
                }
            }
        }
    }

    //初始化标签为初始色
    private void resetTypeTabs(){
        // Every child that showTypeTags adds is a TextView, which the casts below depend on.
        for (int i = 0; i < typeContainer.getChildCount(); i ++){
            typeContainer.getChildAt(i).setBackgroundResource(R.color.white);
            ((TextView)typeContainer.getChildAt(i)).setTextColor(getResources().getColor(R.color.font_gray));
            ((TextView)typeContainer.getChildAt(i)).setPadding(DensityUtil.dip2px(SearchActivity.this, 12), DensityUtil.dip2px(SearchActivity.this, 6), DensityUtil.dip2px(SearchActivity.this, 12), DensityUtil.dip2px(SearchActivity.this, 6));
        }
    }

    /*
    根据用户设置，应用皮肤颜色
    */
    private void applySkinColor(){
        // Color.parseColor throws on a string it cannot parse, so the cached "color" value must be
        // a valid color string such as "#RRGGBB".
        searchBar.setBackgroundColor(Color.parseColor(cache.getAsString("color")));
        flagView.setBackgroundColor(Color.parseColor(cache.getAsString("color")));
    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_search);

        searchBar = (LinearLayout)findViewById(R.id.ll_search);
        searchInput = (EditTextBar)findViewById(R.id.et_content);
        searchFrame = (FrameLayout)findViewById(R.id.fl_search);
        backButton = (ImageView)findViewById(R.id.iv_back);
        searchButton = (ImageView)findViewById(R.id.iv_search);
        filterButton = (ImageView)findViewById(R.id.iv_filter);
        deleteButton = (ImageView)findViewById(R.id.iv_delete);
        historyLayout = (LinearLayout)findViewById(R.id.ll_history);
        resultContainer = (FrameLayout)findViewById(R.id.fl_search);
        historyGroup = (FitLineViewGroup)findViewById(R.id.fv_history);
        flagView = findViewById(R.id.v_flag);
        marginView = findViewById(R.id.v_margin);

        // Skin color and history use views found just above, so these calls must stay after the
        // findViewById block.
        applySkinColor();
        loadSearchHistory();

        // initSlidingMenu assigns filterList and initHeaderView adds its header to it, so the two
        // must run in this order.
        initSlidingMenu();
        initHeaderView();

    }

    @Override
    protected void initData() {
        // The fragment goes into fl_search; every later search call is sent through this instance.
        searchFragment = new SearchFragment();

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fl_search,searchFragment);
        fragmentTransaction.commit();

        // "-1" is the same typeid the "all" tab and a reset put back, so the first search is
        // unfiltered by category.
        searchParams.put("typeid", "-1");
    }

    @Override
    protected void initListener() {
        searchInput.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        // The filter button stays inert until the first onSuccess makes it clickable.
        filterButton.setClickable(false);

        allView.setOnClickListener(this);
        projectView.setOnClickListener(this);
        ipView.setOnClickListener(this);
        actorView.setOnClickListener(this);
        areaView.setOnClickListener(this);
        propView.setOnClickListener(this);
        otherView.setOnClickListener(this);
        timeOption1View.setOnClickListener(this);
        timeOption2View.setOnClickListener(this);
        timeOption3View.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        recommendView.setOnClickListener(this);
        newestView.setOnClickListener(this);
        hottestView.setOnClickListener(this);
        resetView.setOnClickListener(this);
        filterSearchView.setOnClickListener(this);

        /**
         * 监听搜索内容输入框变化
         */
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box puts the screen back in its starting state: history shown
                // again, all tabs and dates reset, params reduced to an empty code plus typeid
                // "-1", and the filter menu disabled and hidden. No search is sent here, unlike
                // resetFilters.
                if(s.length() == 0){
                    //如果变为初始状态
                    loadSearchHistory();

                    resetOrderColors();
                    resetTypeColors();
                    resetTimeColors();

                    startTimeView.setText("开始时间");
                    endTimeView.setText("结束时间");
                    searchParams.clear();
                    // The text is empty at this point, so "code" is stored as an empty string.
                    searchParams.put("code",searchInput.getText().toString());
                    typeLabel.setText("");

                    typeContainer.removeAllViews();
                    filterBean = new FilterBean();
                    filterAdapter = new SearchFilterAdapter(SearchActivity.this,filterBean);
                    filterList.setAdapter(filterAdapter);
                    searchParams.put("typeid", "-1");

                    filterButton.setClickable(false);
                    slidingMenu.setSlidingEnabled(false);
                    filterButton.setVisibility(View.GONE);
                    marginView.setVisibility(View.VISIBLE);
                }
            }
        });

        /**
         *监听按键输入
         */
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isChange;
                // Only a key event carrying KEYCODE_ENTER submits; when the editor action comes
                // without a KeyEvent, event is null and false is returned with no search.
                if(event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    submitSearch();
                    isChange=true;
                }else{
                    isChange=false;
                }
                return isChange;
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Views are told apart by id; the header tabs and the two menu buttons share this one
        // handler with the search bar buttons.
        switch(view.getId()){
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_search:
                submitSearch();
                break;

            // Both this and tv_filter_search toggle the menu with animation; filter tabs have
            // already searched on tap, so closing it sends no new search.
            case R.id.iv_filter:
                slidingMenu.toggle(true);
                break;

            case R.id.iv_delete:
                showIsDelete();
                break;

            // Order tabs map to indexes 1 to 3 and category tabs to 1 to 7; selectOrderTab and
            // selectTypeTab turn those indexes into parameter values.
            case R.id.tv_recommend:

                selectOrderTab(1);
                break;

            case R.id.tv_newest:
                selectOrderTab(2);
                break;

            case R.id.tv_hottest:
                selectOrderTab(3);
                break;

            case R.id.tv_time_01:
                selectTimeTab(1);
                break;

            case R.id.tv_time_02:
                selectTimeTab(2);
                break;

            case R.id.tv_time_03:
                selectTimeTab(3);
                break;

            case R.id.tv_start_time:
                showTimePicker(true);
                break;

            case R.id.tv_end_time:
                showTimePicker(false);
                break;

            case R.id.tv_all:
                selectTypeTab(1);
                break;

            case R.id.tv_project:
                selectTypeTab(2);
                break;

            case R.id.tv_ip:
                selectTypeTab(3);
                break;

            case R.id.tv_actor:
                selectTypeTab(4);
                break;

            case R.id.tv_area:
                selectTypeTab(5);
                break;

            case R.id.tv_prop:
                selectTypeTab(6);
                break;

            case R.id.tv_other:
                selectTypeTab(7);
                break;

            case R.id.tv_reset:
                resetFilters();
                break;

            case R.id.tv_filter_search:
                slidingMenu.toggle(true);
                break;
        }
    }

    /**
     * 提交搜索
     */
    private void submitSearch(){
        // An empty box only shows a toast; otherwise the text becomes "code", the search runs, and
        // the text is added to history.
        if(!searchInput.getText().toString().equals("")){
            searchParams.put("code", searchInput.getText().toString());
            searchFragment.search(searchParams);

            saveSearchHistory();
            historyLayout.setVisibility(View.GONE);
            resultContainer.setVisibility(View.VISIBLE);
        }else{
            Toast.makeText(this,"请输入搜索内容",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 显示选择时间控件
     * @param isStart 是否选择开始时间
     */
    private void showTimePicker(final boolean isStart){
        //时间选择器
        if(timePicker == null){
            // Created once; every call after that reuses the same picker.
            timePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        }
        timePicker.show();
        // The listener is replaced on each call, so the isStart of the latest call decides which
        // date a pick sets.
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // A custom date drops the preset range and its highlight, as selectTimeTab drops
                // the dates.
                searchParams.remove("time");
                resetTimeColors();
                if(isStart){
                    // A start date searches at once, whether or not an end date is set.
                    startDate = date;
                    startTimeView.setText(DataUtil.getTime(date));
                    searchParams.put("stime", DataUtil.dateToStamp(date));
                    searchFragment.search(searchParams);
                }else{
                    endDate = date;
                    endTimeView.setText(DataUtil.getTime(date));
                    searchParams.put("etime",DataUtil.dateToStamp(date));
                    // The range is checked only after both labels have left their placeholder
                    // text, that is, both dates were picked since the last reset.
                    if(!startTimeView.getText().toString().equals("开始时间") && !endTimeView.getText().toString().equals("结束时间")){
                        // When dateCompare returns false a toast is shown and no search is sent.
                        if(!DataUtil.dateCompare(startDate,endDate)){
                            Toast.makeText(SearchActivity.this,"结束时间不能在开始时间前",Toast.LENGTH_SHORT).show();
                        }else {
                            searchFragment.search(searchParams);
                        }
                    }
                }
            }
        });
    }

    /**
     * 重置筛选条件
     */
    private void resetFilters(){
        // Unlike clearing the text box, a reset keeps the typed code and searches again straight
        // away with only code and typeid "-1".
        resetOrderColors();
        resetTypeColors();
        resetTimeColors();

        startTimeView.setText("开始时间");
        endTimeView.setText("结束时间");
        searchParams.clear();
        searchParams.put("code",searchInput.getText().toString());
        typeLabel.setText("");

        // The generated tags and the expandable list are emptied because they belonged to the
        // category just cleared.
        typeContainer.removeAllViews();
        filterBean = new FilterBean();
        filterAdapter = new SearchFilterAdapter(SearchActivity.this,filterBean);
        filterList.setAdapter(filterAdapter);
        searchParams.put("typeid", "-1");

        searchFragment.search(searchParams);
    }

    /**
     * 按类别筛选搜索
     */
    private void selectTypeTab(int index){
        // All second-level keys and suppid are dropped first, so a new category never inherits
        // filters chosen under the previous one.
        resetTypeColors();
        searchParams.remove("suppid");
        searchParams.remove("xmlx");
        searchParams.remove("jblx");
        searchParams.remove("jbtc");
        searchParams.remove("iptc");
        searchParams.remove("rcjy");
        searchParams.remove("rcxl");
        searchParams.remove("dj1x");
        searchParams.remove("cdlx");

        // Index to typeid: 1 gives "-1", 2 gives "1" and also suppid "1", 3 gives "2", 4 gives
        // "4", 5 gives "7", 6 gives "6", 7 gives "8".
        switch(index){
            case 1:
                // highlightTab sets the background and the white text makes the tab readable on
                // it; resetTypeColors has already reset the other tabs.
                highlightTab(allView);

                allView.setTextColor(getResources().getColor(R.color.white));

                typeLabel.setText("");

                // Only the "all" tab empties the tag row and the list here; other tabs wait for
                // onSuccess to rebuild them.
                typeContainer.removeAllViews();
                filterBean = new FilterBean();
                filterAdapter = new SearchFilterAdapter(SearchActivity.this,filterBean);
                filterList.setAdapter(filterAdapter);
                searchParams.put("typeid", "-1");

                break;

            case 2:

                highlightTab(projectView);

                projectView.setTextColor(getResources().getColor(R.color.white));

                typeLabel.setText("项目");
                searchParams.put("typeid","1");
                // The project tab also sets suppid, so its search can return the second-level
                // options directly.
                searchParams.put("suppid","1");

                break;

            case 3:

                highlightTab(ipView);

                ipView.setTextColor(getResources().getColor(R.color.white));

                typeLabel.setText("IP");
                searchParams.put("typeid", "2");

                break;

            case 4:
                highlightTab(actorView);
                actorView.setTextColor(getResources().getColor(R.color.white));

                typeLabel.setText("人才");
                searchParams.put("typeid", "4");

                break;

            case 5:

                highlightTab(areaView);
                areaView.setTextColor(getResources().getColor(R.color.white));

                typeLabel.setText("场地");
                searchParams.put("typeid", "7");

                break;

            case 6:

                highlightTab(propView);
                propView.setTextColor(getResources().getColor(R.color.white));

                searchParams.put("typeid", "6");
                typeLabel.setText("道具");

                break;

            case 7:

                highlightTab(otherView);
                otherView.setTextColor(getResources().getColor(R.color.white));

                searchParams.put("typeid","8");
                typeLabel.setText("其他");

                break;
        }

        searchFragment.search(searchParams);

        // The project tab skips the tag row (stage 2, row hidden), because suppid is already set;
        // every other tab asks for the tag row (stage 1, row shown).
        if(index == 2){
            searchStage = 2;
            secondFilterLayout.setVisibility(View.GONE);
        }else{
            searchStage = 1;
            secondFilterLayout.setVisibility(View.VISIBLE);
        }
        // The old second-level groups are cleared so their items stop showing until the new
        // response arrives.
        if(childFilterBean != null){
            if(childFilterBean.c != null){
                childFilterBean.c.clear();
                filterAdapter.notifyDataSetChanged();//当选择一个类型分类时，清除原有的列表数据
            }
        }
    }

    /**
     * 按时间筛选搜索
     */
    private void selectTimeTab(int index){
        // A preset time range and custom dates exclude each other: picking a preset drops stime
        // and etime and restores the date placeholders, just as picking a date drops "time".
        resetTimeColors();
        if(index == 1){
            highlightTab(timeOption1View);
            timeOption1View.setTextColor(getResources().getColor(R.color.white));
            searchParams.put("time", "o");
        }else if(index == 2){
            highlightTab(timeOption2View);
            timeOption2View.setTextColor(getResources().getColor(R.color.white));
            searchParams.put("time", "t");
        }else if(index == 3){
            highlightTab(timeOption3View);
            timeOption3View.setTextColor(getResources().getColor(R.color.white));
            searchParams.put("time", "b");
        }
        searchParams.remove("stime");
        searchParams.remove("etime");
        startTimeView.setText("开始时间");
        endTimeView.setText("结束时间");
        searchFragment.search(searchParams);
    }

    /**
     * 搜索排序方式
     */
    private void selectOrderTab(int index){
        // Only "order" changes; the other filters in the map stay as they are.
        resetOrderColors();
        if(index == 1){
            highlightTab(recommendView);
            recommendView.setTextColor(getResources().getColor(R.color.white));
            searchParams.put("order","tj");
        }else if(index == 2){
            highlightTab(newestView);
            newestView.setTextColor(getResources().getColor(R.color.white));
            searchParams.put("order","new");
        }else if(index == 3){
            highlightTab(hottestView);
            hottestView.setTextColor(getResources().getColor(R.color.white));
            searchParams.put("order","hot");
        }
        searchFragment.search(searchParams);
        // Stage 0 keeps onSuccess from rebuilding the tag row or the option list for an order-only
        // change.
        searchStage = 0;
    }

    /**
     * 重置主分类初始值
     */
    private void resetTypeColors(){
        // Category tabs reset to black text, while the time and order tabs below reset to gray.
        allView.setTextColor(getResources().getColor(R.color.font_black));
        projectView.setTextColor(getResources().getColor(R.color.font_black));
        ipView.setTextColor(getResources().getColor(R.color.font_black));
        actorView.setTextColor(getResources().getColor(R.color.font_black));
        areaView.setTextColor(getResources().getColor(R.color.font_black));
        propView.setTextColor(getResources().getColor(R.color.font_black));
        otherView.setTextColor(getResources().getColor(R.color.font_black));
        allView.setBackgroundColor(getResources().getColor(R.color.white));
        projectView.setBackgroundColor(getResources().getColor(R.color.white));
        ipView.setBackgroundColor(getResources().getColor(R.color.white));
        actorView.setBackgroundColor(getResources().getColor(R.color.white));
        areaView.setBackgroundColor(getResources().getColor(R.color.white));
        propView.setBackgroundColor(getResources().getColor(R.color.white));
        otherView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * 重置时间初始值
     */
    private void resetTimeColors(){
        timeOption1View.setTextColor(getResources().getColor(R.color.font_gray));
        timeOption2View.setTextColor(getResources().getColor(R.color.font_gray));
        timeOption3View.setTextColor(getResources().getColor(R.color.font_gray));
        timeOption1View.setBackgroundColor(getResources().getColor(R.color.white));
        timeOption2View.setBackgroundColor(getResources().getColor(R.color.white));
        timeOption3View.setBackgroundColor(getResources().getColor(R.color.white));

    }

    /**
     * 重置排序初始值
     */
    private void resetOrderColors(){
        recommendView.setTextColor(getResources().getColor(R.color.font_gray));
        hottestView.setTextColor(getResources().getColor(R.color.font_gray));
        newestView.setTextColor(getResources().getColor(R.color.font_gray));
        recommendView.setBackgroundColor(getResources().getColor(R.color.white));
        hottestView.setBackgroundColor(getResources().getColor(R.color.white));
        newestView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * 从缓存中取出历史记录
     */
    private void loadSearchHistory(){
        // Nothing is built when no history is cached; the layout is also left in whatever
        // visibility it had.
        if(cache.getAsString("history") != null){
            Type type = new TypeToken<ArrayList<SearchBean>>(){}.getType();
            // The cached JSON is parsed back into a list of SearchBean using a TypeToken, since
            // the generic list type is otherwise erased.
            List<SearchBean> historiesList = new Gson().fromJson(cache.getAsString("history"),type);
            historyGroup.removeAllViews();
            if(historiesList.size() > 0 ){
                historyLayout.setVisibility(View.VISIBLE);
            }

            // Walking the list backwards shows the most recent entry first, because
            // saveSearchHistory appends new entries at the end.
            for(int i = historiesList.size() - 1 ; i >= 0 ; i --){
                final TextView tagView = new TextView(this);

                tagView.setBackgroundResource(R.drawable.shape_corner_gray_bg);
                // Raw pixel padding, not dp as the type tags use.
                tagView.setPadding(30,12,30,12);
                tagView.setText(historiesList.get(i).content);
                tagView.setTextSize(12);
                historyGroup.addView(tagView);

                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The text set here is not empty, so the TextWatcher's reset branch does
                        // not run.
                        searchInput.setText(tagView.getText().toString());
                        searchParams.put("code", searchInput.getText().toString());
                        searchFragment.search(searchParams);
                        historyLayout.setVisibility(View.GONE);
                        resultContainer.setVisibility(View.VISIBLE);

                        // A history tap searches directly, without submitSearch, so it also
                        // enables the filter menu itself here.
                        slidingMenu.setSlidingEnabled(true);
                        filterButton.setVisibility(View.VISIBLE);
                        marginView.setVisibility(View.GONE);
                    }
                });
            }
            // Posted so it runs after the new tags have been laid out, then sizes the group to the
            // height getHoldHeight reports.
            historyGroup.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,historyGroup.getHoldHeight());
                    historyGroup.setLayoutParams(params);
                }
            });
        }
    }

    /**
     * 高亮TabView
     */
    private void highlightTab(View view){
        // Setting a background resource can replace the view's padding with the drawable's, so the
        // padding is saved here and put back after.
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();

        // Any cached skin other than "default" uses the alternate highlight shape; a missing skin
        // uses the green one.
        if(cache.getAsString("skin") != null && !cache.getAsString("skin").equals("default")){
            view.setBackgroundResource(R.drawable.shape_corner_skin_new_year);
        }else{
            view.setBackgroundResource(R.drawable.shape_corner_green_bg);
        }

        view.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
    }

    /**
     * 保存输入内容
     */
    private void saveSearchHistory(){
        // The stored list is read, extended if needed, and written back in full on each submit.
        List<SearchBean> list;
        if(cache.getAsString("history") == null){
            list = new ArrayList<>();
        }else{
            Type type = new TypeToken<ArrayList<SearchBean>>(){}.getType();
            list = new Gson().fromJson(cache.getAsString("history"),type);
        }

        boolean hasInputContent = false;
        // A text already in history leaves the list unchanged and keeps its old place; for example
        // with ["a","b"], submitting "a" keeps ["a","b"], and "c" gives ["a","b","c"], shown as c,
        // b, a.
        for (int i = 0 ; i < list.size() ; i ++){
            if(searchInput.getText().toString().equals(list.get(i).content)){
                hasInputContent = true;
            }
        }

        if(!hasInputContent){
            SearchBean searchBean = new SearchBean();
            searchBean.content = searchInput.getText().toString();
            list.add(searchBean);
        }

        // The whole list is written back as JSON under "history", the key loadSearchHistory reads.
        cache.put("history", JsonUtil.convertToJson(list));
        historyLayout.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 显示是否删除搜索历史记录的对话框
     */
    public void showIsDelete() {
        //创建对话框创建器
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //设置对话框标题
        builder.setTitle("提示");
        //设置对话框显示的内容
        builder.setMessage("确定清除历史搜索记录？");
        // 确定按钮被点击后，清除历史搜索记录
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The existing tags are hidden, not removed; with the key gone,
                        // loadSearchHistory returns without rebuilding them.
                        historyLayout.setVisibility(View.GONE);

                        cache.remove("history");
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        //生成最终的对话框
        AlertDialog alertDialog = builder.create();
        //显示对话框
        alertDialog.show();
    }

    /**
     * 初始化侧滑菜单
     */
    private void initSlidingMenu(){
        // The menu opens from the right, can be dragged from anywhere on the screen, and is
        // attached to the activity content.
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setBehindOffsetRes(R.dimen.standard_height);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);//设置全屏可拖动
        slidingMenu.setShadowWidthRes(R.dimen.shadow);//阴影宽度
        slidingMenu.setShadowDrawable(R.drawable.shadow);//阴影图片
        slidingMenu.attachToActivity(this,SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.menu_search_filter);

        //滑动菜单内控件设置
        filterList = (ExpandableListView)slidingMenu.findViewById(R.id.el_filter);
        // Both buttons are colored from cached strings, so "color" and "resetColor" must hold
        // parseable colors.
        resetView = (TextView)slidingMenu.findViewById(R.id.tv_reset);
        resetView.setTextColor(Color.parseColor(cache.getAsString("color")));
        resetView.setBackgroundColor(Color.parseColor(cache.getAsString("resetColor")));
        filterSearchView = (TextView)slidingMenu.findViewById(R.id.tv_filter_search);
        filterSearchView.setBackgroundColor(Color.parseColor(cache.getAsString("color")));

        // Sliding stays disabled and the filter button hidden until the first onSuccess turns them
        // on.
        slidingMenu.setSlidingEnabled(false);
        filterButton.setVisibility(View.GONE);
        marginView.setVisibility(View.VISIBLE);

        slidingMenu.setOffsetFadeDegree(0.4f);//淡入阴影程度
    }

    /**
     * 初始化可展开列表的头部布局，主要用于适配搜索筛选
     */
    private void initHeaderView(){
        // Inflated with no parent and added to the list as a header, so the tabs scroll together
        // with the list items.
        LinearLayout headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.header_search_filter,null);
        allView = (TextView)headerView.findViewById(R.id.tv_all);
        // The "all" tab starts highlighted to match the default typeid "-1" set in initData.
        highlightTab(allView);
        projectView = (TextView)headerView.findViewById(R.id.tv_project);
        ipView = (TextView)headerView.findViewById(R.id.tv_ip);
        actorView = (TextView)headerView.findViewById(R.id.tv_actor);
        areaView = (TextView)headerView.findViewById(R.id.tv_area);
        propView = (TextView)headerView.findViewById(R.id.tv_prop);
        otherView = (TextView)headerView.findViewById(R.id.tv_other);
        typeLabel = (TextView)headerView.findViewById(R.id.tv_item_type);
        typeContainer = (LinearLayout)headerView.findViewById(R.id.ll_type);
        secondFilterLayout = (LinearLayout) headerView.findViewById(R.id.ll_second_filter);
        timeOption1View = (TextView)headerView.findViewById(R.id.tv_time_01);
        timeOption2View = (TextView)headerView.findViewById(R.id.tv_time_02);
        timeOption3View = (TextView)headerView.findViewById(R.id.tv_time_03);
        startTimeView = (TextView)headerView.findViewById(R.id.tv_start_time);
        endTimeView = (TextView)headerView.findViewById(R.id.tv_end_time);
        recommendView = (TextView)headerView.findViewById(R.id.tv_recommend);
        newestView = (TextView)headerView.findViewById(R.id.tv_newest);
        hottestView = (TextView)headerView.findViewById(R.id.tv_hottest);

        // Added as non-selectable and before setAdapter, which older Android versions require for
        // headers.
        filterList.addHeaderView(headerView, null, false);//添加头部布局
        filterBean = new FilterBean();
        filterAdapter = new SearchFilterAdapter(this,filterBean);
        filterList.setAdapter(filterAdapter);
    }

    @Override
    public void onSuccess(String result) {

        // Every successful search turns the filter menu on, whatever the stage.
        filterButton.setClickable(true);
        slidingMenu.setSlidingEnabled(true);
        filterButton.setVisibility(View.VISIBLE);
        marginView.setVisibility(View.GONE);

        // Stage 1 parses the result into filterBean; a missing b list resets the list to empty, a
        // non-empty one shows the row and builds tags, and an empty one changes nothing.
        if(searchStage == 1){

            //子分类列表
            filterBean = new Gson().fromJson(result, FilterBean.class);
            if(filterBean.b == null){
                filterBean = new FilterBean();
                filterAdapter = new SearchFilterAdapter(SearchActivity.this,filterBean);
                filterList.setAdapter(filterAdapter);
            }else{
                if(filterBean.b.size() > 0){
                    secondFilterLayout.setVisibility(View.VISIBLE);
                    showTypeTags();
                }
            }
        }else if(searchStage == 2){

            //过滤条件列表
            childFilterBean = new Gson().fromJson(result, FilterBean.class);
            filterAdapter = new SearchFilterAdapter(this, childFilterBean);
            filterList.setAdapter(filterAdapter);
            filterList.setGroupIndicator(null);//不显示组图标
            filterList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                    //选中子项并按该条件搜索
                    clearChildSelection(groupPosition);
                    childFilterBean.c.get(groupPosition).item.get(childPosition).isSelect = true;
                    filterAdapter.notifyDataSetChanged();
                    searchParams.put(childFilterBean.c.get(groupPosition).mark, childFilterBean.c.get(groupPosition).item.get(childPosition).ID);
                    searchFragment.search(searchParams);
                    // Stage 3 stops onSuccess from rebuilding the option list from the filtered
                    // results, so the selection stays visible.
                    searchStage = 3;


                    return false;
                }
            });
        }

    }

    @Override
    public void noData() {
        // A search with no data hides the tag row; the expandable list is left as it is.
        secondFilterLayout.setVisibility(View.GONE);
    }
}
