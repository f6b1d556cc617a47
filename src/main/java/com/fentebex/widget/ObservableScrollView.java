/*
 * Extends NestedScrollView to forward scroll offsets, touch down/up/cancel and the "reached
 * bottom" condition to a single Callbacks listener. Nothing is reported while no listener is set.
 * setCallbacks also captures the first child, which the bottom check measures, so that child must
 * already be attached when the listener is registered.
 */
package com.fentebex.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚动监听
 */
public class ObservableScrollView extends NestedScrollView {


    private Callbacks callbacks;
    private View childView;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != callbacks) {
            callbacks.onScrollChanged(t);
            // Checked on every scroll change, so the bottom callback can fire many times while the
            // view stays at the end.
            notifyIfAtBottom();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (null != callbacks) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Start tracking touch
                    callbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Stop tracking touch
                    callbacks.onUpOrCancelMotionEvent();
                    break;
                default:
                    break;
            }
        }
        // The event always reaches the parent implementation after notifying, so normal scrolling
        // is unaffected.
        return super.onTouchEvent(ev);
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    public void setCallbacks(Callbacks listener) {
        callbacks = listener;
        // The child is captured only once; later calls keep the first child, and a call made
        // before any child exists leaves it null.
        if (childView == null) {
            childView = getChildAt(0);
        }
    }

    private void notifyIfAtBottom() {
        // Bottom means the child's measured height is no more than scroll offset plus visible
        // height. For example, a 2000 px child in an 800 px view reaches it at scrollY 1200, and
        // any further scroll changes report it again.
        if (childView != null && childView.getMeasuredHeight() <= getScrollY() + getHeight()) {
            if (callbacks != null) {
                callbacks.doOnBottom();
            }
        }
    }

    /**
     * Listener for scroll offset, touch start, touch end or cancel, and reaching the bottom.
     */
    public interface Callbacks {
        void onScrollChanged(int scrollY);

        void onDownMotionEvent();

        void onUpOrCancelMotionEvent();

        /**
         * 滚动到底部
         */
        void doOnBottom();
    }
}
