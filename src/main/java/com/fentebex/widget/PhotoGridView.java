/*
 * GridView that measures itself at the full height of all its rows, so that an enclosing scroll
 * container scrolls it as part of its content.
 */
package com.fentebex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 为了解决GridView嵌套在ScrollView的使用问题
 */
public class PhotoGridView extends GridView {

    public PhotoGridView(Context context) {
        super(context);
    }
    public PhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size
        // it can carry. Passing AT_MOST with that size lets the grid report the total height of
        // its rows.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
