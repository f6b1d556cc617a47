package com.fentebex.callback.widget;

/**
 * @desc 主要实现在引导页用户点击事件处理
 */
public interface OnGuideStartClickListener {
    //跳转到主界面
    void onLastItemClick();
}
