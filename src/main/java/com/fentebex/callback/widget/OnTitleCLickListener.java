package com.fentebex.callback.widget;

/**
 * @desc 自定义标题栏需要实现的点击事件
 */
public interface OnTitleCLickListener {
    //点击左边按钮
   void onLeftClick();

    //点击中间按钮
   void onCenterClick();

    //点击右边按钮
    void onRightClick();

}
