package com.fentebex.callback.widget;

/**
 * @desc 下拉刷新 | 上拉加载更多通用
 */
public interface OnListLoadingListener {
    //下拉刷新回调
    void onReFresh();

    //上拉加载更多回调
    void onLastItemVisible();
}
