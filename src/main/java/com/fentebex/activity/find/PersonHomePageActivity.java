/*
 * Shows another user's profile page, with two swipeable tabs and an indicator line that slides
 * under them. initData takes the profile from the "personInfo" extra, posts its mob to the user
 * info endpoint and sizes the indicator once layout has run. onDataReceived replaces the profile
 * with the server copy, rebinds the header, refreshes the cache and then records a visit.
 * onFreshStart builds the pager from the same profile's mob, so the extra must be present before
 * it runs. Page changes drive both the indicator margin and the tab text colors through the shared
 * currentPage field.
 */
package com.fentebex.activity.find;

import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.adapter.FragmentAdapter;
import com.fentebex.bean.find.FindBean;
import com.fentebex.fragment.find.HomePageFragment;
import com.fentebex.fragment.find.HomePageMovementFragment;
import com.fentebex.util.screen.ScreenSizeUtil;
import com.fentebex.util.screen.WindowUtil;
import com.fentebex.widget.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/***
 * 个人主页
 */
public class PersonHomePageActivity extends BaseActivity {

    // 返回
    private ImageView backImage;

    // 头像
    private RoundImageView headImage;

    // 姓名
    private TextView nameText;

    // 地区
    private TextView areaText;

    // 身份
    private TextView identityText;

    // 性别
    private ImageView sexImage;

    // 单位
    private TextView companyText;

    // 动态选择
    private LinearLayout movementTab;

    // 发布选择
    private LinearLayout releaseTab;

    // 返回
    private LinearLayout backLayout;
    // 指示线
    private ImageView indicatorLine;

    // 动态字体
    private TextView movementText;

    // 发布字体
    private TextView releaseText;

    /***fragment 页面***/
    // 主页内容
    private HomePageFragment homePageFragment;


    // 动态展示
    private HomePageMovementFragment movementFragment;

    /**
     * Pager order is index 0 for the movement fragment and index 1 for the home page fragment,
     * matching the two tab click handlers.
     */
    private List<Fragment> fragments = new ArrayList<>();

    // 当前页面索引
    private int currentPage;

    // adapter
    private FragmentAdapter pagerAdapter;

    // viewPager
    private ViewPager viewPager;

    // 屏幕宽度
    private int screenWidth;

    // 指示线移动偏移位置
    private int indicatorOffset;

    // 个人信息
    private FindBean personInfo;

    /**
     * Reused request body for the user info call; only the "mob" key is ever put into it.
     */
    private Map<String, String> params = new ArrayMap<>();

    // 手机号码
    private String mobId;

    @Override
    protected void onDataReceived(String data) {
        if (requestUrl == "http://app.film-shop.example/user/userinfo_mob") {
            try {
                // The response is expected to be a JSON array, and its first FindBean replaces the
                // profile taken from the intent.
                JSONArray array = new JSONArray(data);
                Type listType = new TypeToken<ArrayList<FindBean>>() {
                }.getType();
                Gson gson = new Gson();
                List<FindBean> list = gson.fromJson(array.toString(), listType);
                // An empty array leaves the intent copy on screen, yet recordVisit below still
                // runs, as it does after a parse failure.
                if (list.size() > 0) {

                    personInfo = list.get(0);
                    bindUserInfo();

                    // 切忌切忌，当服务器数据更新时，需要将已有的缓存数据更新
                    cache.put(mobId, personInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 加载数据完成，请求浏览次数记录
            recordVisit();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_person_home_page);
        WindowUtil.setFullScreen(this);

        backImage = (ImageView) findViewById(R.id.iv_back);
        headImage = (RoundImageView) findViewById(R.id.iv_head_img);
        nameText = (TextView) findViewById(R.id.tv_name);
        areaText = (TextView) findViewById(R.id.tv_area);
        identityText = (TextView) findViewById(R.id.tv_identity);
        sexImage = (ImageView) findViewById(R.id.iv_sex);
        companyText = (TextView) findViewById(R.id.tv_company);
        movementTab = (LinearLayout) findViewById(R.id.ll_tab_movement);
        releaseTab = (LinearLayout) findViewById(R.id.ll_tab_release);
        indicatorLine = (ImageView) findViewById(R.id.iv_line);
        movementText = (TextView) findViewById(R.id.tv_movement);
        releaseText = (TextView) findViewById(R.id.tv_release);
        viewPager = (ViewPager) findViewById(R.id.vp_home);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);

    }

    @Override
    protected void initData() {
        screenWidth = ScreenSizeUtil.getWinWidth(this);
        personInfo = (FindBean) getIntent().getSerializableExtra("personInfo");
        requestUserInfo();

        initIndicatorLine();
    }

    @Override
    protected void initListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 改变指示线相关属性
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicatorLine.getLayoutParams();
                // 启动page切换
                if (currentPage == 0 && position == 0) {
                    // Swiping from page 0 toward page 1 moves the line right by the swiped
                    // fraction of half the screen; with screenWidth 1080 and positionOffset 0.5,
                    // leftMargin = 270 + 0 + indicatorOffset.
                    layoutParams.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 2) + currentPage * (screenWidth / 2) + indicatorOffset);
                } else if (currentPage == 1 && position == 0) {
                    // Swiping back from page 1, the pager reports position 0 with positionOffset
                    // falling from 1 to 0; at 0.5 this gives -270 + 540 + indicatorOffset, the
                    // same midpoint as the forward case, so the line moves without a jump.
                    layoutParams.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 2) + currentPage * (screenWidth / 2) + indicatorOffset);
                }
                indicatorLine.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // 每次切换完毕更改当前页面索引
                currentPage = position;
                // currentPage has to be updated here because onPageScrolled picks its formula from
                // it.
                updateTabColor(currentPage);
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 动态
        movementTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        // 发布
        releaseTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 1 holds the home page fragment, so the release tab shows that page.
                viewPager.setCurrentItem(1);
            }
        });
    }

    @Override
    protected void onFreshStart() {
        // 主页内容
        homePageFragment = new HomePageFragment(personInfo.mob, 1, true);

        // 动态
        movementFragment = new HomePageMovementFragment(personInfo.mob, 2, false);
        fragments.add(movementFragment);
        fragments.add(homePageFragment);

        // 适配器
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

    }

    /***
     * 初始化指示线的宽度和位置
     */
    private void initIndicatorLine() {
        // 正确设置指示线样式
        movementText.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, when movementText has a real width and left edge; read any
                // earlier, both values would be 0.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicatorLine.getLayoutParams();
                // +60
                layoutParams.width = movementText.getWidth() + (10 + 20) * 2;
                // -30
                indicatorOffset = movementText.getLeft() - 10 - 20;
                // The line starts 30 px left of the label and is 60 px wider than it, so it
                // overhangs the movement label by 30 px on each side; onPageScrolled adds
                // indicatorOffset to every margin it computes.
                layoutParams.leftMargin = indicatorOffset;
                indicatorLine.setLayoutParams(layoutParams);
            }
        });
    }

    /***
     * 更新tab栏文本颜色
     *
     * @param currentPage 当前位置索引
     */
    private void updateTabColor(int currentPage) {
        // Both labels are reset to black first so that only the selected one ends up
        // primary-colored; any index other than 0 highlights the release label.
        movementText.setTextColor(getResources().getColor(R.color.black));
        releaseText.setTextColor(getResources().getColor(R.color.black));

        if (currentPage == 0) {
            movementText.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            releaseText.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /***
     * 显示用户信息
     */
    private void bindUserInfo() {
        loadCircleImage(personInfo.headPhoto, headImage, getResources().getInteger(R.integer.thumbnail));
        nameText.setText(personInfo.myName);
        areaText.setText(personInfo.cityName);
        identityText.setText(personInfo.Name);
        companyText.setText(personInfo.punit);
        // A sex value of exactly "false" shows the boy icon; every other value, including "true",
        // shows the girl icon.
        if (personInfo.sex.equals("false")) {
            sexImage.setBackgroundResource(R.mipmap.icon_boy);
        } else {
            sexImage.setBackgroundResource(R.mipmap.icon_girl);
        }
    }

    /***
     * 获取用户信息
     */
    private void requestUserInfo() {
        // mobId keeps the requested number for the cache key and the visit record, even after
        // personInfo is replaced by the server copy.
        mobId = personInfo.mob;
        params.put("mob", personInfo.mob);
        postKeyValue("http://app.film-shop.example/user/userinfo_mob", params, true);
    }

    /***
     * 记录浏览次数
     */
    private void recordVisit() {
        Map<String, String> map = new ArrayMap<>();
        map.put("visittype", "1");
        map.put("mob", mobId);

        // The login key is sent only when the user is logged in.
        if (app.isLogin()) {
            map.put("key", app.getLoginKey());
        }

        // 判断是否为本人
        if (app.isLogin()) {
            // A logged-in user viewing their own page, where mobId equals the cached "minePhone",
            // records no visit; logged-out viewers always record one.
            if (!mobId.equals(cache.getAsString("minePhone"))) {
                postKeyValue("http://app.film-shop.example/message/VisidAdd", map, false);
            }
        } else {
            postKeyValue("http://app.film-shop.example/message/VisidAdd", map, false);
        }
    }
}
