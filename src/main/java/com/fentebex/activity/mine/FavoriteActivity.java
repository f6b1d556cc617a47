/*
 * Shows the user's favourites on two pages: a mine page and a video page, held by a pager fed
 * through FragmentAdapter. Clicking a tab moves the pager to that page and recolours both tabs.
 * The page-change listener applies the same colours whenever the selected page changes, so the
 * tabs stay in step with the pager. The tab handlers and onPageSelected both rely on page 0 being
 * the mine fragment and page 1 the video fragment.
 */
package com.fentebex.activity.mine;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.adapter.FragmentAdapter;
import com.fentebex.fragment.favorite.MineFavoriteFragment;
import com.fentebex.fragment.favorite.VideoFavoriteFragment;
import com.fentebex.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends BaseActivity
{
    private ImageView backView;

    private TextView mineTab;

    private TextView videoTab;

    private NoScrollViewPager viewPager;

    private FragmentAdapter pagerAdapter;

    private MineFavoriteFragment mineFragment;

    private VideoFavoriteFragment videoFragment;

    /**
     * The order of insertion sets the page index: 0 is the mine fragment and 1 the video fragment,
     * matching the tab handlers.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_favorite);
        backView = (ImageView) findViewById(R.id.iv_back);
        mineTab = (TextView) findViewById(R.id.tv_mine_collect);
        videoTab = (TextView) findViewById(R.id.tv_video_collect);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void initData()
    {
        mineFragment = new MineFavoriteFragment();
        videoFragment = new VideoFavoriteFragment();
        fragments.add(mineFragment);
        fragments.add(videoFragment);

        // The adapter gets the activity's support FragmentManager and the two-item list built
        // above.
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void initListener()
    {
        backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        mineTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // app_bg marks the selected tab and font_black the other one.
                mineTab.setTextColor(getResources().getColor(R.color.app_bg));
                videoTab.setTextColor(getResources().getColor(R.color.font_black));
                viewPager.setCurrentItem(0);
            }
        });
        videoTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mineTab.setTextColor(getResources().getColor(R.color.font_black));
                videoTab.setTextColor(getResources().getColor(R.color.app_bg));
                // Moving the pager also reaches onPageSelected below, which sets these same
                // colours again.
                viewPager.setCurrentItem(1);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Any position other than 0 is treated as the video tab; with two pages that
                // position is 1.
                if (position == 0)
                {
                    mineTab.setTextColor(getResources().getColor(R.color.app_bg));
                    videoTab.setTextColor(getResources().getColor(R.color.font_black));
                } else
                {
                    mineTab.setTextColor(getResources().getColor(R.color.font_black));
                    videoTab.setTextColor(getResources().getColor(R.color.app_bg));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }
}
