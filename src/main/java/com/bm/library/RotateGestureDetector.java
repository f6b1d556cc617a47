/*
 * Detects a two-finger rotation from the angle of the line through the first two pointers. A
 * pointer going down or up while two are present resets the baseline slope. Each later move
 * compares the new line's angle with the previous one. It reports that change and the midpoint of
 * the two points to the listener.
 */
package com.bm.library;

import android.view.MotionEvent;

/**
 * 视图旋转手势
 *
 * 通过计算两个手指的斜率差值来判定是否为手指旋转动作
 */
public class RotateGestureDetector {

    // 上一次斜率
    private float lastSlope;

    // 当前斜率
    private float currentSlope;

    // 两点第一个点坐标
    private float x0, y0;

    // 两点第二个点坐标
    private float x1, y1;

    private OnRotateListener listener;

    // 视图角度变化的最大值
    private static final int MAX_ANGLE = 120;

    public RotateGestureDetector(OnRotateListener listener) {
        this.listener = listener;
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {

        // 当有多余两指按下
        case MotionEvent.ACTION_POINTER_DOWN:

        // 当有多余两指弹起
        case MotionEvent.ACTION_POINTER_UP:
            // The count includes the pointer going down or up, so this fires when a second finger
            // lands or when one of two lifts.
            if (event.getPointerCount() == 2) {
                lastSlope = this.calculateSlope(event);
            }
            break;

        // 当两指移动时
        case MotionEvent.ACTION_MOVE:
            if (event.getPointerCount() > 1) {
                currentSlope = this.calculateSlope(event);
                // Example: a slope change from 0 to 1 gives 45 − 0 = 45 degrees; atan keeps each
                // angle within −90 to 90.
                double rotate = Math.toDegrees(Math.atan(currentSlope)) - Math.toDegrees(Math.atan(lastSlope));

                // 防止图片狂转
                if (Math.abs(rotate) <= MAX_ANGLE) {
                    listener.onRotate((float) rotate, (x1 + x0) / 2, (y1 + y0) / 2);
                }
                // Updated even when the change was dropped, so the next move measures from the new
                // line.
                lastSlope = currentSlope;
            }
            break;
        }
    }

    /**
     * 计算两个触摸点所构成的斜率
     *
     * @param event
     * @return 斜率
     */
    private float calculateSlope(MotionEvent event) {
        // 获取坐标
        x0 = event.getX(0);
        y0 = event.getY(0);
        x1 = event.getX(1);
        y1 = event.getY(1);

        // Also stores the two points that onTouchEvent averages for the pivot; equal x values give
        // an infinite float slope rather than an exception.
        return (y1 - y0) / (x1 - x0);
    }

}
