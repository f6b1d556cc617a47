/*
 * Serves a fixed list of prebuilt page views to a ViewPager. Each view is its own key:
 * instantiateItem adds it and returns it, isViewFromObject compares by identity, and destroyItem
 * removes it.
 */
package com.fentebex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 发布菜单的分页，每页一个View
 */
public class ReleaseAdapter extends PagerAdapter {
    private List<View> pages;

    public ReleaseAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works only because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view has one parent, so the pager must destroy a page before it instantiates the same
        // page again.
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view returned by instantiateItem, so it casts back to the page.
        container.removeView((View) object);
    }
}
