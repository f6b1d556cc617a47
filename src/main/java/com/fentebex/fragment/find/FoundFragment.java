/*
 * Shows a screen with a title bar whose center label picks a content category, a three-page
 * ViewPager of lists with a sliding underline, and a separate frame that hosts IssueFragment.
 * initViews binds and skins the views, initData restores the category from the cache and builds
 * the pages, and initEvents wires tab taps, the category popup, the filter popup and page
 * scrolling. The chosen category is kept in loadType and mirrored under the cache key "loadType".
 * A category change either refreshes all three pages or hides the tab row and shows the issue
 * frame. currentPage, tabItemWidth and tabLineOffset feed every underline position calculation.
 */
package com.fentebex.fragment.find;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentebex.R;
import com.fentebex.activity.find.ReleaseMovementActivity;
import com.fentebex.activity.issue.FindIssueActivity;
import com.fentebex.activity.jumplogin.JumpLoginActivity;
import com.fentebex.activity.search.SearchActivity;
import com.fentebex.adapter.FragmentAdapter;
import com.fentebex.callback.widget.OnFindSortClickListener;
import com.fentebex.callback.widget.OnSearchClickListener;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.constant.list.SortFiled;
import com.fentebex.fragment.base.BaseFragment;
import com.fentebex.util.store.SharedPreferencesUtils;
import com.fentebex.util.update.UpdateUtil;
import com.fentebex.widget.FindSortPopWindow;
import com.fentebex.widget.GuidePopWindow;
import com.fentebex.widget.TitleWidget;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
@SuppressLint("ValidFragment")
public class FoundFragment extends BaseFragment implements View.OnClickListener {


    //title
    private TitleWidget titleWidget;
    /**
     * Row of tabs and the filter button; hidden whenever the category that shows IssueFragment is
     * active.
     */
    private LinearLayout menuLayout;

    //tabItem
    private LinearLayout recommendLayout, newestLayout, heatLayout, filterLayout,rightFilterLayout;
    private TextView recommendText, newestText, heatText;
    private ImageView findIssueImage, filterImage;
    /**
     * Container that IssueFragment is added into; visible only while that category is active.
     */
    private FrameLayout issueFrame;

    //发现中的四个fragment（推荐 最新 最热 发行）
    private RecommendFragment recommendFragment;
    private NewestFragment newestFragment;
    private HeatestFragment heatestFragment;
    private IssueFragment issueFragment;
    /**
     * Pages in fixed order: 0 recommend, 1 newest, 2 heat. The indices 0 to 2 used by onClick,
     * updateTabColor, initSkin and onPageScrolled rely on this order.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();//fragment集合
    private FragmentAdapter pagerAdapter;

    private GuidePopWindow guidePopWindow;

    //viewPager
    private ViewPager viewPager;
    /**
     * Index of the selected page, written only by onPageSelected; starts at 0.
     */
    private int currentPage;
    private ImageView tabLineImage;
    /**
     * tabLineOffset is the underline's left margin on page 0 and tabItemWidth the width of one
     * tab. Both are set in posted runnables after layout, so they stay 0 until the first measure.
     */
    private int tabLineOffset, tabItemWidth;
    private FindSortPopWindow findSortPopWindow;

    //切换fragment
    private FragmentManager fragmentManager;
    /**
     * Reassigned by every showIssueFragment call; each transaction is committed once.
     */
    private FragmentTransaction transaction;

    //筛选列表加载
    private String loadType;
    /**
     * Set by the category handler when the picked category differs from the cached one;
     * initFilterPopWindow reads it and clears it.
     */
    private boolean sortChanged;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // initData makes the pages and the issue list anew, so the child manager restores none.
        super.onCreate(null);
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_find, container, false);
    }


    @Override
    protected void initViews(View view) {
        titleWidget = (TitleWidget) view.findViewById(R.id.view_title);
        menuLayout = (LinearLayout) view.findViewById(R.id.ll_item);

        recommendLayout = (LinearLayout) view.findViewById(R.id.ll_recommend);
        rightFilterLayout = (LinearLayout) view.findViewById(R.id.ll_right_filter);
        newestLayout = (LinearLayout) view.findViewById(R.id.ll_newest);
        heatLayout = (LinearLayout) view.findViewById(R.id.ll_heat);
        filterLayout = (LinearLayout) view.findViewById(R.id.ll_filter);
        recommendText = (TextView) view.findViewById(R.id.tv_recommend);
        newestText = (TextView) view.findViewById(R.id.tv_newest);
        heatText = (TextView) view.findViewById(R.id.tv_heat);
        findIssueImage = (ImageView) view.findViewById(R.id.iv_find_issue);
        viewPager = (ViewPager) view.findViewById(R.id.vp_found);
        tabLineImage = (ImageView) view.findViewById(R.id.iv_line);
        filterImage = (ImageView) view.findViewById(R.id.iv_filter);
        issueFrame = (FrameLayout) view.findViewById(R.id.frame_issue);
        //皮肤改变
        initSkin();

        // post runs after the layout pass, so getHeight returns measured heights instead of 0.
        recommendLayout.post(new Runnable() {
            @Override
            public void run() {
                cache.put("titleHeight", titleWidget.getHeight());//保存title高度
                cache.put("menuHeight", menuLayout.getHeight());  //保存menu高度
                // Called only here, so the guide waits until the title and menu sizes are cached.
                showGuide();
            }
        });
    }

    /**
     * 显示引导页
     */
    private void showGuide() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may have left the screen within the second.
                if (getActivity() == null) {
                    return;
                }
                guidePopWindow = new GuidePopWindow(getActivity(), GuidePopWindow.MODE_HOME);
                try {
                    // The key includes the app version code, so the guide shows once per version.
                    // Presence of the key, whatever its value, marks it as shown; null means not
                    // yet.
                    if (cache.getAsString("guide" + UpdateUtil.getVersionCode(getActivity())) == null) {
                        guidePopWindow.showAtLocation(titleWidget.getView_status(), Gravity.CENTER, 0, 0);
                        cache.put("guide" + UpdateUtil.getVersionCode(getActivity()), "");
                    }
                } catch (Exception e) {
                    // Any failure while showing the guide is only logged and the screen carries on
                    // without it.
                    e.printStackTrace();
                }


            }
        }, 1000);
    }

    /**
     * Relies on the views bound in initViews. Category codes not in the switch fall to default and
     * leave the title text as it was.
     */
    @Override
    protected void initData() {
        //titleWidget  menu item 分类加载
        if (cache.getAsString("loadType") != null) {
            loadType = cache.getAsString("loadType");
            switch (loadType) {
                case "-1":
                    titleWidget.setTitleCenterText("全部");
                    break;
                case "1":
                    titleWidget.setTitleCenterText("项目");
                    break;
                case "2":
                    titleWidget.setTitleCenterText("IP");
                    break;
                case "4":
                    titleWidget.setTitleCenterText("人才");
                    break;
                case "6":
                    titleWidget.setTitleCenterText("道具");
                    break;
                case "7":
                    titleWidget.setTitleCenterText("场地");
                    break;
                case "8":
                    titleWidget.setTitleCenterText("其他");
                    break;
                case "9":
                    titleWidget.setTitleCenterText("发行");
                    // This code also swaps the tab row for the issue frame, matching what the
                    // category handler does for the IssueFragment category.
                    rightFilterLayout.setVisibility(View.GONE);
                    findIssueImage.setVisibility(View.VISIBLE);
                    issueFrame.setVisibility(View.VISIBLE);
                    menuLayout.setVisibility(View.GONE);
                    showIssueFragment();
                    break;
                default:
                    break;
            }

        } else {
            // First run: default to "-1" and store it, so the category handler's equals call on
            // the cached value never sees null.
            titleWidget.setTitleCenterText("全部");
            loadType = "-1";
            cache.put("loadType", loadType);
        }

        titleWidget.setArrowVisible();
        titleWidget.setCenterClickAble();
        titleWidget.setSearchVisible();
        titleWidget.setCameraVisible();
        titleWidget.getCenterTextView().setTextColor(getResources().getColor(R.color.white));
        titleWidget.setTitleBackGroundColor(R.color.app_bg);


        // The three pages are built in every category, including the one that shows the issue
        // frame instead.
        setupFragments();
        initTabLineWidth();

    }

    /**
     * init fragment
     */
    private void setupFragments() {
        // The adapter gets the child fragment manager so the pages are nested inside this
        // fragment.
        recommendFragment = new RecommendFragment();
        newestFragment = new NewestFragment();
        heatestFragment = new HeatestFragment();

        fragments.add(recommendFragment);
        fragments.add(newestFragment);
        fragments.add(heatestFragment);
        pagerAdapter = new FragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

    }

    /**
     * 初始化导航栏下划线的长度
     */
    public void initTabLineWidth() {
        if (recommendText != null) {
            recommendText.post(new Runnable() {
                @Override
                public void run() {

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLineImage
                            .getLayoutParams();
                    layoutParams.width = recommendText.getWidth()+40;

                    tabLineOffset = recommendText.getLeft() - 20;
                    tabItemWidth = recommendLayout.getWidth();

                    layoutParams.leftMargin = tabLineOffset;
                    tabLineImage.setLayoutParams(layoutParams);
                }
            });
        }
    }

    @Override
    protected void initEvents() {

        recommendLayout.setOnClickListener(this);
        newestLayout.setOnClickListener(this);
        heatLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);

        findIssueImage.setOnClickListener(this);
        titleWidget.setOnTitleCLickListener(new OnTitleCLickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onCenterClick() {//显示发现中的筛选title的popwindow
                titleWidget.showFindSortPopWindow(titleWidget);
            }
            //设置右侧按钮的点击事件
            @Override
            public void onRightClick() {
                // 登陆后才可以发布动态信息
                if (app.isLogin()) {
                    if(app.isPerfectInformation()) {
                        Intent intent = new Intent(getActivity(), ReleaseMovementActivity.class);
                        startActivity(intent);
                    }else {
                        Toast.makeText(getActivity(),R.string.perfectInformation,Toast.LENGTH_SHORT).show();
                    }
                }else {
                    showLoginDialog();
                }

            }
        });
        titleWidget.setOnSearchClickListener(new OnSearchClickListener() {
            @Override
            public void onSearch() {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
        //发现中的筛选事件
        titleWidget.getFindSortPopWindow().setonFindSortClickListener(new OnFindSortClickListener() {
            @Override
            public void onSortClick(int pos) {
                // The old selection is cleared first, so exactly one category entry ends up
                // selected.
                SortFiled.resetFindSort();
                SortFiled.getFindSortFiled().get(pos).setSelect(true);
                titleWidget.setTitleCenterText(SortFiled.getFindSortFiled().get(pos).getSortName());
                loadType= String.valueOf(SortFiled.getFindSortFiled().get(pos).getSortType());
                if (cache.getAsString("loadType").equals(loadType)) {
                    sortChanged = false;
                } else {
                    sortChanged = true;
                }
                cache.put("loadType", loadType);
                //刷新三个列表
                if (loadType.equals(String.valueOf(SortFiled.ISSUE_SORT_TYPE))) {
                    rightFilterLayout.setVisibility(View.GONE);
                    findIssueImage.setVisibility(View.VISIBLE);
                    menuLayout.setVisibility(View.GONE);
                    issueFrame.setVisibility(View.VISIBLE);
                    tabLineImage.setVisibility(View.GONE);
                    showIssueFragment();

                } else {
                    rightFilterLayout.setVisibility(View.VISIBLE);
                    findIssueImage.setVisibility(View.GONE);
                    menuLayout.setVisibility(View.VISIBLE);
                    issueFrame.setVisibility(View.GONE);
                    tabLineImage.setVisibility(View.VISIBLE);
                    recommendFragment.reFreshListView(loadType);
                    newestFragment.reFreshListView(loadType);
                    heatestFragment.reFreshListView(loadType);
                }
                //下划线更改
                recommendText.post(new Runnable() {
                    @Override
                    public void run() {

                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLineImage
                                .getLayoutParams();
                        layoutParams.width = recommendText.getWidth()+40;

                        tabLineOffset = recommendText.getLeft() - 20;
                        tabItemWidth = recommendLayout.getWidth();

                        layoutParams.leftMargin = currentPage*tabItemWidth+tabLineOffset;
                        tabLineImage.setLayoutParams(layoutParams);
                    }
                });

            }
        });


        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int postionOffsetPixels) {

                // ViewPager passes the left page of the pair on screen as position and the
                // fraction scrolled as offset. Every branch reduces to
                // tabItemWidth*(position+offset)+tabLineOffset. For tabItemWidth 200, offset 10,
                // position 0 and offset 0.25, the margin is 60. Pairs not listed keep the previous
                // margin.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLineImage
                        .getLayoutParams();
                Log.e("vv",""+offset);
                if (currentPage == 0 && position == 0) {
                    layoutParams.leftMargin = (int) (tabItemWidth * offset + currentPage * tabItemWidth + tabLineOffset);
                } else if (currentPage == 1 && position == 0) {
                    layoutParams.leftMargin = (int) (0 - tabItemWidth * (1 - offset) + currentPage * tabItemWidth + tabLineOffset);
                } else if (currentPage == 1 && position == 1) {
                    layoutParams.leftMargin = (int) (tabItemWidth * offset + currentPage * tabItemWidth + tabLineOffset);
                } else if (currentPage == 2 && position == 1) {
                    layoutParams.leftMargin = (int) (0 - tabItemWidth * (1 - offset) + currentPage * tabItemWidth + tabLineOffset);
                }
                tabLineImage.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int position) {
                // Updating currentPage here decides which onPageScrolled branch handles the next
                // drag.
                currentPage = position;
                updateTabColor(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 切换到发行fragment
     */
    private void showIssueFragment() {

        // The fragment is added on the first call only. Later calls just show the same instance,
        // so list state survives category switches.
        fragmentManager = getChildFragmentManager();
        transaction = fragmentManager.beginTransaction();
        if (issueFragment == null) {
            issueFragment = new IssueFragment();
            transaction.add(R.id.frame_issue, issueFragment);
        }
        transaction.show(issueFragment);
        transaction.commit();


    }

    private void showLoginDialog() {
        // Confirm opens the login screen; cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("你还未登录,请先登录");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(getActivity(),JumpLoginActivity.class));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }
    @Override
    public void onClick(View v) {
        // Tab taps color the tab at once; onPageSelected colors it again when the page changes.
        switch (v.getId()) {
            case R.id.ll_recommend:
                updateTabColor(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.ll_newest:
                updateTabColor(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.ll_heat:
                updateTabColor(2);
                viewPager.setCurrentItem(2);
                break;
            case R.id.ll_filter:
                showFilterPopWindow();

                break;
            case R.id.iv_find_issue:
                startActivity(new Intent(getActivity(), FindIssueActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 初始化发现右边的popwindow
     * @param type 发现产品的分类
     */
    private void initFilterPopWindow(String type) {

        // type is the title's center label, which picks the sort list. The popup is created once
        // and later only refreshed with the current label's list.
        if (findSortPopWindow == null) {
            findSortPopWindow = new FindSortPopWindow(getActivity(), SortFiled.getSortListByTye(type));

        } else {
            // After a category change the list's selections are reset before the refresh, so a
            // choice from the old category does not carry over.
            if (sortChanged) {
                SortFiled.resetSort(SortFiled.getSortListByTye(type));
                sortChanged =false;
            }
            findSortPopWindow.refreshPopWindows(SortFiled.getSortListByTye(type));
        }
    }

    /**
     * 点击排序按钮时显示的popwindow
     */
    private void showFilterPopWindow() {
        // Held as final so the listener below uses the label from the moment the popup was opened.
        final String centerText = titleWidget.getCenterText();
        initFilterPopWindow(centerText);
        findSortPopWindow.setHeight();
        findSortPopWindow.showAsDropDown(tabLineImage, 0, 0);

        // The listener is replaced on every show so that it captures the current centerText.
        findSortPopWindow.setonFindSortClickListener(new OnFindSortClickListener() {
            @Override
            public void onSortClick(int pos) {

                //筛选排序
                int sortType = 0;
                // sortType groups the choice (1 by the ids "d"/"u", 3 for "nover"/"over", 2
                // otherwise). The same call goes to all three pages, so they stay filtered alike.
                if (findSortPopWindow.getSortTypeList().get(pos).getSortId().equals("d") ||
                        findSortPopWindow.getSortTypeList().get(pos).getSortId().equals("u")) {
                    sortType = 1;//价格排序
                    recommendFragment.reFreshByPrice(findSortPopWindow.getSortTypeList().get(pos).getSortId());
                    newestFragment.reFreshByPrice(findSortPopWindow.getSortTypeList().get(pos).getSortId());
                    heatestFragment.reFreshByPrice(findSortPopWindow.getSortTypeList().get(pos).getSortId());

                } else if (findSortPopWindow.getSortTypeList().get(pos).getSortId().equals("nover")) {//是否过时排序
                    sortType = 3;//时间排序
                    recommendFragment.reFreshByOver("0");
                    newestFragment.reFreshByOver("0");
                    heatestFragment.reFreshByOver("0");
                } else if (findSortPopWindow.getSortTypeList().get(pos).getSortId().equals("over")) {
                    sortType = 3;//时间排序
                    recommendFragment.reFreshByOver("1");
                    newestFragment.reFreshByOver("1");
                    heatestFragment.reFreshByOver("1");
                } else {
                    sortType = 2;//供求排序
                    recommendFragment.reFreshBySupply(findSortPopWindow.getSortTypeList().get(pos).getSortId());
                    newestFragment.reFreshBySupply(findSortPopWindow.getSortTypeList().get(pos).getSortId());
                    heatestFragment.reFreshBySupply(findSortPopWindow.getSortTypeList().get(pos).getSortId());
                }
                // resetSortByType clears only that group in the label's list, then pos is marked
                // selected. A label not in this chain leaves the selections untouched.
                if (centerText.equals("全部")) {
                    SortFiled.resetSortByType("全部", sortType);
                    //保证只选中一项
                    SortFiled.getALLFindSortFiled().get(pos).setSelect(true);
                } else if (centerText.equals("项目")) {
                    SortFiled.resetSortByType("项目", sortType);
                    //保证只选中一项
                    SortFiled.getProjectFindSortFiled().get(pos).setSelect(true);
                } else if (centerText.equals("IP")) {
                    SortFiled.resetSortByType("IP", sortType);
                    //保证只选中一项
                    SortFiled.getIpFindSortFiled().get(pos).setSelect(true);
                } else if (centerText.equals("人才")) {
                    SortFiled.resetSortByType("人才", sortType);
                    //保证只选中一项
                    SortFiled.getActorFindSortFiled().get(pos).setSelect(true);
                } else if (centerText.equals("道具")) {
                    SortFiled.resetSortByType("道具", sortType);
                    //保证只选中一项
                    SortFiled.getPropFindSortFiled().get(pos).setSelect(true);
                } else if (centerText.equals("场地")) {
                    SortFiled.resetSortByType("场地", sortType);
                    //保证只选中一项
                    SortFiled.getAreaFindSortFiled().get(pos).setSelect(true);
                } else if (centerText.equals("其他")) {
                    SortFiled.resetSortByType("其他", sortType);
                    //保证只选中一项
                    SortFiled.getOtherFindSortFiled().get(pos).setSelect(true);
                }
            }
        });

    }

    /**
     * 改变导航栏条目的颜色
     *
     * @param i 被选中的条目的position
     */
    private void updateTabColor(int i) {
        // All three tabs are greyed first, then one is tinted. The cache "color" value must be a
        // string Color.parseColor accepts, or it throws IllegalArgumentException. An index outside
        // 0 to 2 leaves every tab grey.
        recommendText.setTextColor(getResources().getColor(R.color.bottom_font_gray));
        newestText.setTextColor(getResources().getColor(R.color.bottom_font_gray));
        heatText.setTextColor(getResources().getColor(R.color.bottom_font_gray));

        switch (i) {
            case 0:
                recommendText.setTextColor(Color.parseColor(cache.getAsString("color")));
                break;
            case 1:
                newestText.setTextColor(Color.parseColor(cache.getAsString("color")));
                break;
            case 2:
                heatText.setTextColor(Color.parseColor(cache.getAsString("color")));
                break;
            default:
                break;
        }
    }

    /**
     * Unlike updateTabColor, any currentPage other than 0 or 1 tints the heat tab. It also
     * recolors the underline and the title background from the same cached color.
     */
    public void initSkin() {
        recommendText.setTextColor(getResources().getColor(R.color.bottom_font_gray));
        newestText.setTextColor(getResources().getColor(R.color.bottom_font_gray));
        heatText.setTextColor(getResources().getColor(R.color.bottom_font_gray));
        if (currentPage == 0) {
            recommendText.setTextColor(Color.parseColor(cache.getAsString("color")));
        } else if (currentPage == 1) {
            newestText.setTextColor(Color.parseColor(cache.getAsString("color")));
        } else {
            heatText.setTextColor(Color.parseColor(cache.getAsString("color")));
        }
        tabLineImage.setBackgroundColor(Color.parseColor(cache.getAsString("color")));
        titleWidget.refreshBg();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores loadType in shared preferences under a different key from the cache's "loadType".
        // It needs the fragment to still be attached, since it calls getActivity().
        SharedPreferencesUtils.saveValue(getActivity().getApplication(), "saveLoadType", loadType);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end are paired under the same page name in onResume and onPause, so the
        // analytics agent can time each visit.
        MobclickAgent.onPageStart("foundfragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("foundfragment");
    }
}
