package com.fentebex.callback.widget;

/**
 * @desc 主要实现对一些需要搜索的Edit, 搜索内容返回到搜索页
 */
public interface OnSearchClickListener {
    /**
     * Takes no argument; the implementer reads the search text itself.
     */
    void onSearch();
}
