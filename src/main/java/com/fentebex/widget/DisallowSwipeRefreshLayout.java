/*
 * A SwipeRefreshLayout that remembers when a child asks it not to intercept and honours that for
 * the whole gesture. This way a sideways-scrolling child keeps the touch stream instead of losing
 * it to pull-to-refresh.
 */
package com.fentebex.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 下拉刷新布局：子View请求不拦截时（如横向滑动的内容），本次手势不再触发下拉刷新
 */
public class DisallowSwipeRefreshLayout extends SwipeRefreshLayout {

    private boolean disallowIntercept;

    public DisallowSwipeRefreshLayout(Context context) {
        super(context);
    }

    public DisallowSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * SwipeRefreshLayout drops this request when its content has no nested scrolling, so it is
     * kept here for the rest of the gesture.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each new gesture starts with interception allowed again, so a child's request never
            // lasts beyond the gesture it came in.
            disallowIntercept = false;
        }
        // Once a child has asked, this returns false without calling the parent class, so refresh
        // can't start for the rest of this touch.
        return !disallowIntercept && super.onInterceptTouchEvent(ev);
    }
}
