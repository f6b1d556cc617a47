/*
 * Stand-in for the unserved library com.ecloud.pulltozoomview: a ScrollView holding a header (the
 * header view over the zoom view) above the content view. Pulled down at its top, the header grows
 * and the zoom view is scaled up to fill it; on release it goes back.
 */
package com.ecloud.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class PullToZoomScrollViewEx extends ScrollView {

    private LinearLayout rootLayout;
    private FrameLayout headerContainer;
    private View zoomView;
    private int touchSlop;
    private float downY;
    private float lastY;
    private boolean pulling;
    // 开始下拉时 header 的高度
    private int headerHeight;
    private float pull;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(context);
        rootLayout.addView(headerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setHeaderView(View headerView) {
        headerContainer.addView(headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setZoomView(View zoomView) {
        this.zoomView = zoomView;
        headerContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScrollContentView(View contentView) {
        rootLayout.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = lastY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && getScrollY() == 0 && ev.getY() - downY > touchSlop) {
            lastY = ev.getY();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (getScrollY() == 0 && (pulling || dy > 0)) {
                    if (!pulling) {
                        pulling = true;
                        headerHeight = headerContainer.getHeight();
                        pull = 0;
                    }
                    // 阻尼：手指移动的一半
                    pull = Math.max(0, pull + dy / 2);
                    setPull(pull);
                    if (pull > 0) {
                        return true;
                    }
                    pulling = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    ValueAnimator animator = ValueAnimator.ofFloat(pull, 0);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            setPull((Float) animation.getAnimatedValue());
                        }
                    });
                    animator.start();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * header 高度加上下拉的距离，zoom view 以顶边中点为中心等比放大
     */
    private void setPull(float distance) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        params.height = distance > 0 ? headerHeight + (int) distance : ViewGroup.LayoutParams.WRAP_CONTENT;
        headerContainer.setLayoutParams(params);
        if (zoomView != null && headerHeight > 0) {
            // zoom view 保持原高度，靠缩放盖满变高的 header
            ViewGroup.LayoutParams zoomParams = zoomView.getLayoutParams();
            zoomParams.height = distance > 0 ? headerHeight : ViewGroup.LayoutParams.MATCH_PARENT;
            zoomView.setLayoutParams(zoomParams);
            float scale = (headerHeight + distance) / headerHeight;
            zoomView.setPivotX(zoomView.getWidth() / 2f);
            zoomView.setPivotY(0);
            zoomView.setScaleX(scale);
            zoomView.setScaleY(scale);
        }
    }
}
