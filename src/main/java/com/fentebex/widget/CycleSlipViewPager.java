/*
 * A ViewPager that shows a fixed array of ImageViews. With three or more of them, the user can
 * swipe endlessly either way, because the pager reports a huge page count and maps each position
 * onto the array with modulo. The same ImageView instances are reused on every lap, so the adapter
 * moves views between parents instead of creating new ones. initViewpager must be called before
 * the pager can show anything, and page selections are passed on to an optional listener.
 */
package com.fentebex.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 循环滑动的图片页：三页及以上时首尾相接，少于三页时按顺序滑动
 */
public class CycleSlipViewPager extends ViewPager {

    /**
     * These are the views shown; page position p shows pages[p % pages.length].
     */
    private ImageView[] pages;

    private OnPageScrollListener pageScrollListener;

    {
        // Registered in the instance initialiser so that both constructors get it, and the
        // listener field is read at each selection, so the listener can be set at any time.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageScrollListener != null) {
                    pageScrollListener.onPageSelect();
                }
            }
        });
    }

    public CycleSlipViewPager(Context context) {
        super(context);
    }

    public CycleSlipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置要显示的页面，从第一页开始
     *
     * @param pages    每页一个图片
     * @param activity 所在的页面
     */
    public void initViewpager(ImageView[] pages, Activity activity) {
        this.pages = pages;
        setAdapter(new CyclePagerAdapter());
        // With three or more pages the first one sits in the middle of a long run, so both
        // directions can be swiped.
        setCurrentItem(isCycle() ? Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % pages.length : 0, false);
    }

    public void setOnPageScrollListener(OnPageScrollListener pageScrollListener) {
        this.pageScrollListener = pageScrollListener;
    }

    /**
     * Two or fewer pages cannot cycle: the pages on both sides of the current one would be the
     * same view.
     */
    private boolean isCycle() {
        return pages.length >= 3;
    }

    private class CyclePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Integer.MAX_VALUE positions make the run practically endless; with fewer than three
            // pages the real count is used.
            return isCycle() ? Integer.MAX_VALUE : pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key object, so the key and the view
            // are compared by identity.
            return view == object;
        }

        /**
         * A page that comes round again may still sit in the pager, so it is moved rather than
         * added twice; destroyItem leaves it in place for the same reason.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView page = pages[position % pages.length];
            if (page.getParent() != null) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Without cycling, each view belongs to one position only, so removing it leaves no
            // other position without its view.
            if (!isCycle()) {
                container.removeView((View) object);
            }
        }
    }

    public interface OnPageScrollListener {
        void onPageSelect();
    }
}
