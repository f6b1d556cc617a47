/*
 * Stand-in for the unserved library com.jeremyfeinstein.slidingmenu.lib: a menu that slides in
 * from the side (RIGHT) over an activity's content, leaving the behind offset of the content
 * uncovered. toggle() opens or closes it; with sliding enabled, a sideways swipe anywhere
 * (TOUCHMODE_FULLSCREEN) drags it. The content dims by the fade degree as the menu opens, and a
 * tap on the dimmed content closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int RIGHT = 1;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private FrameLayout menuContainer;
    private View shadowView;
    private View fadeView;
    private int mode = RIGHT;
    private int behindOffset;
    private int touchModeAbove;
    private float fadeDegree;
    private boolean slidingEnabled = true;
    private boolean showing;
    // 0：关闭，1：完全打开
    private float openRatio;
    private ValueAnimator animator;
    private int touchSlop;
    private float downX;
    private float downY;
    private float startRatio;
    private boolean dragging;

    public SlidingMenu(Activity activity) {
        super(activity);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        fadeView = new View(activity);
        fadeView.setBackgroundColor(Color.BLACK);
        fadeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(true);
            }
        });
        addView(fadeView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowView = new View(activity);
        addView(shadowView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        menuContainer = new FrameLayout(activity);
        menuContainer.setClickable(true);
        addView(menuContainer, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        setMode(RIGHT);
        applyOpenRatio();
    }

    public void setMode(int mode) {
        this.mode = mode;
        int gravity = mode == RIGHT ? Gravity.END : Gravity.START;
        ((LayoutParams) shadowView.getLayoutParams()).gravity = gravity;
        ((LayoutParams) menuContainer.getLayoutParams()).gravity = gravity;
        requestLayout();
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setShadowWidthRes(int resId) {
        shadowView.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setShadowDrawable(int resId) {
        shadowView.setBackgroundResource(resId);
    }

    public void setOffsetFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
        applyOpenRatio();
    }

    public void setSlidingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    /**
     * 把 activity 的内容放到菜单下面，自己放进 activity 的内容区
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored: the content views are always moved in, as the library does for
        // SLIDING_CONTENT, whereas for SLIDING_WINDOW the library takes over the window's decor
        // view, title bar included.
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        int index = 0;
        while (contentParent.getChildCount() > 0) {
            View child = contentParent.getChildAt(0);
            contentParent.removeViewAt(0);
            addView(child, index++);
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutId) {
        menuContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, menuContainer);
    }

    public void toggle(boolean animate) {
        showing = !showing;
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            setOpenRatio(showing ? 1 : 0);
            return;
        }
        animator = ValueAnimator.ofFloat(openRatio, showing ? 1 : 0);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOpenRatio((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOpenRatio(float openRatio) {
        this.openRatio = openRatio;
        applyOpenRatio();
    }

    /**
     * Here the menu slides in over the content, which stays in place; in the library the content
     * slides aside to uncover the menu lying behind it.
     */
    private void applyOpenRatio() {
        int width = menuContainer.getLayoutParams().width;
        int side = mode == RIGHT ? 1 : -1;
        float translation = side * (1 - openRatio) * width;
        menuContainer.setTranslationX(translation);
        shadowView.setTranslationX(translation - side * width);
        int visibility = openRatio > 0 ? VISIBLE : INVISIBLE;
        menuContainer.setVisibility(visibility);
        shadowView.setVisibility(visibility);
        fadeView.setVisibility(visibility);
        fadeView.setAlpha(fadeDegree * openRatio);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int menuWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
        menuContainer.getLayoutParams().width = menuWidth;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        applyOpenRatio();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return canSlide();
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    int side = mode == RIGHT ? 1 : -1;
                    float ratio = startRatio - side * (ev.getX() - downX) / Math.max(1, menuContainer.getWidth());
                    setOpenRatio(Math.max(0, Math.min(1, ratio)));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // 松手后按拖到的位置决定打开还是关闭
                    showing = openRatio <= 0.5f;
                    toggle(true);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean canSlide() {
        // Only TOUCHMODE_FULLSCREEN allows dragging here; the library also lets TOUCHMODE_MARGIN
        // drag from a strip at the screen edge, and that mode, which the library uses by default
        // and which touchModeAbove's default 0 selects, blocks every drag in this stub.
        return slidingEnabled && touchModeAbove == TOUCHMODE_FULLSCREEN;
    }

    /**
     * 朝打开（或关闭）的方向横向移动超过 touchSlop 且比纵向多时开始拖菜单
     */
    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float towards = (mode == RIGHT ? 1 : -1) * (showing ? dx : -dx);
        if (!dragging && canSlide() && towards > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            dragging = true;
            if (animator != null) {
                animator.cancel();
            }
            startRatio = openRatio;
            downX = ev.getX();
        }
        return dragging;
    }
}
