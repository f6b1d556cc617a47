/*
 * Lays out children left to right in rows with a fixed gap, and wraps when a child would cross the
 * right padding. onMeasure and onLayout share one pass, placeChildren, which only counts the
 * height when measuring and also positions the children when laying out. Because both use the same
 * pass, they always agree on where the lines break.
 */
package com.fentebex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fentebex.util.screen.DensityUtil;

/**
 * 自动换行的标签布局：子View从左到右排列，一行放不下时换到下一行
 */
public class FitLineViewGroup extends ViewGroup {

    /**
     * 标签之间的横向和纵向间距
     */
    private int spacing;

    /**
     * 放下所有行所需的高度，包括上下内边距
     */
    private int holdHeight;

    public FitLineViewGroup(Context context) {
        this(context, null);
    }

    public FitLineViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = DensityUtil.dip2px(context, 10);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Children may be at most as wide as the space inside the padding, and as tall as they
        // like.
        measureChildren(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        holdHeight = placeChildren(width, false);
        // resolveSize may cut the height down to the parent's limit, but holdHeight keeps the full
        // height the lines need.
        setMeasuredDimension(width, resolveSize(holdHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses this view's own width, r - l, so the lines come out the same as when they were
        // measured.
        placeChildren(r - l, true);
    }

    /**
     * Walks the children in order, wrapping to a new line when the next one would pass the right
     * padding.
     *
     * @param layout true to lay the children out, false only to count
     * @return the height that the lines take
     */
    private int placeChildren(int width, boolean layout) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The x > getPaddingLeft() test keeps a child that is wider than the row on the
            // current line when it comes first, instead of leaving an empty line. Take width 300,
            // no padding, spacing 10 and children 120 wide: the second child starts at x 130 and
            // ends at 250, but the third would end at 380, so it wraps.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // With no visible children, this is just the top padding plus the bottom padding.
        return y + lineHeight + getPaddingBottom();
    }

    public int getHoldHeight() {
        return holdHeight;
    }
}
