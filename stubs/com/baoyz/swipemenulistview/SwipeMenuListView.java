/*
 * Stand-in for the unserved library com.baoyz.swipemenulistview: a ListView whose rows slide
 * sideways under a finger to show a menu (built by the SwipeMenuCreator) beside them. A row opens
 * when dragged past half its menu; a tap on a menu item reaches the OnMenuItemClickListener with
 * (position, menu, index), and the menu closes when the listener returns false.
 */
package com.baoyz.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator menuCreator;
    // 1：向左滑，菜单在右边；-1：向右滑，菜单在左边
    private int direction = 1;
    private Interpolator openInterpolator;
    private OnMenuStateChangeListener menuStateChangeListener;
    private OnMenuItemClickListener menuItemClickListener;
    private int touchSlop;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean swiping;
    private MenuLayout touchRow;
    private MenuLayout openRow;
    private int openPosition = -1;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    public void setOpenInterpolator(Interpolator openInterpolator) {
        this.openInterpolator = openInterpolator;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener menuStateChangeListener) {
        this.menuStateChangeListener = menuStateChangeListener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            touchRow = child instanceof MenuLayout ? (MenuLayout) child : null;
            if (openRow != null && openRow != touchRow) {
                closeMenu();
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (startSwipe(ev)) {
                    float open = touchRow.openOffset();
                    float offset = startOffset + ev.getX() - downX;
                    touchRow.setOffset(Math.max(Math.min(offset, Math.max(open, 0)), Math.min(open, 0)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    settle(touchRow, Math.abs(touchRow.offset) > Math.abs(touchRow.openOffset()) / 2);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 横向移动超过 touchSlop 且比纵向多时开始拖动这一行，列表自己的滚动和点击取消
     */
    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (!swiping && touchRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            swiping = true;
            startOffset = touchRow.offset;
            downX = ev.getX();
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return swiping;
    }

    private void settle(MenuLayout row, boolean open) {
        if (!open && row == openRow) {
            closeMenu();
            return;
        }
        if (open) {
            if (openRow != null && openRow != row) {
                closeMenu();
            }
            openRow = row;
            openPosition = row.position;
            if (menuStateChangeListener != null) {
                menuStateChangeListener.onMenuOpen(row.position);
            }
        }
        animateOffset(row, open ? row.openOffset() : 0);
    }

    private void closeMenu() {
        MenuLayout row = openRow;
        int position = openPosition;
        openRow = null;
        openPosition = -1;
        animateOffset(row, 0);
        if (menuStateChangeListener != null) {
            menuStateChangeListener.onMenuClose(position);
        }
    }

    private void animateOffset(final MenuLayout row, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(row.offset, to);
        if (to != 0 && openInterpolator != null) {
            animator.setInterpolator(openInterpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                row.setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * 一行：上面是 adapter 给的内容，旁边是菜单，两者一起横移
     */
    private class MenuLayout extends FrameLayout {
        private final View content;
        private final LinearLayout menuView;
        private final SwipeMenu menu = new SwipeMenu();
        private int menuWidth;
        private int position;
        private float offset;

        MenuLayout(View content) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            addView(content);
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                View itemView = menu.getMenuItems().get(i).createView();
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener != null
                                && !menuItemClickListener.onMenuItemClick(position, menu, index)
                                && openRow == MenuLayout.this) {
                            closeMenu();
                        }
                    }
                });
                menuView.addView(itemView);
                menuWidth += menu.getMenuItems().get(i).getWidth();
            }
            addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, direction > 0 ? Gravity.END : Gravity.START));
            setOffset(0);
        }

        float openOffset() {
            return direction > 0 ? -menuWidth : menuWidth;
        }

        void setOffset(float offset) {
            this.offset = offset;
            content.setTranslationX(offset);
            menuView.setTranslationX(offset - openOffset());
        }
    }

    /**
     * 把每一行包进 MenuLayout，其余都交给原来的 adapter
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuLayout row = convertView instanceof MenuLayout ? (MenuLayout) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null || row.content != content) {
                row = new MenuLayout(content);
            }
            row.position = position;
            row.setOffset(position == openPosition ? row.openOffset() : 0);
            if (position == openPosition) {
                openRow = row;
            }
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }
}
