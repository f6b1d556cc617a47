package com.fentebex.callback.fragment;

/**
 * @desc 搜索结果回调
 */
public interface SearchResultListener {
    //获得搜索结果
    void onSuccess(String searchText);

    //搜索无结果
    void noData();
}
