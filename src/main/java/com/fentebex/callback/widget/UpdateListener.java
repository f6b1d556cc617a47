package com.fentebex.callback.widget;

/**
 * @desc 更新监听
 */
public interface UpdateListener {
    //更新监听
    void update();
}
