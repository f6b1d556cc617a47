/*
 * A full-width popup that lists FindSortBean items as centred rows, colours the selected ones, and
 * reports a tapped row's index to an OnFindSortClickListener before closing. The list is held by
 * reference, and its beans carry the selected flags. setItemSelect writes the selection into those
 * beans, and showSelection repaints the rows from them. refreshPopWindows rebuilds the rows, and
 * only setHeight() sets the popup's height, which callers do before showing it.
 */
package com.fentebex.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentebex.R;
import com.fentebex.bean.find.FindSortBean;
import com.fentebex.callback.widget.OnFindSortClickListener;
import com.fentebex.util.screen.DensityUtil;
import com.fentebex.util.screen.ScreenSizeUtil;

import java.util.List;

/**
 * 发现页的分类及筛选选择框：每个条目一行，选中的条目高亮，点击后回调位置并关闭
 */
public class FindSortPopWindow extends PopupWindow {

    /**
     * Used to build the rows and look up colours whenever the list is rebuilt or the selection
     * repainted.
     */
    private Context context;

    /**
     * 条目的容器
     */
    private LinearLayout contentLayout;

    /**
     * Held by reference, and its beans' select flags are the only selection state.
     */
    private List<FindSortBean> sortTypeList;

    private OnFindSortClickListener sortClickListener;

    public FindSortPopWindow(Context context, List<FindSortBean> sortTypeList) {
        super(context);
        this.context = context;
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundResource(R.color.white);
        setContentView(contentLayout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        refreshPopWindows(sortTypeList);
    }

    /**
     * 换一个列表并重建条目
     */
    public void refreshPopWindows(List<FindSortBean> sortTypeList) {
        this.sortTypeList = sortTypeList;
        // The old rows are removed first, so rows from the previous list never remain after a
        // refresh.
        contentLayout.removeAllViews();
        int padding = DensityUtil.dip2px(context, 12);
        for (int i = 0; i < sortTypeList.size(); i++) {
            TextView itemText = new TextView(context);
            itemText.setText(sortTypeList.get(i).getSortName());
            itemText.setTextSize(14);
            itemText.setGravity(Gravity.CENTER);
            itemText.setPadding(padding, padding, padding, padding);
            // A final copy of the loop index for the listener: a tap reports the row's position in
            // the list the row was built from.
            final int position = i;
            itemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sortClickListener != null) {
                        sortClickListener.onSortClick(position);
                    }
                    // The popup closes after every tap, whether or not a listener is set.
                    dismiss();
                }
            });
            contentLayout.addView(itemText);
        }
        // New rows are created with no colour set, so this paints them from the beans' current
        // select flags.
        showSelection();
    }

    /**
     * 选中分类类型等于 loadType 的条目，其余取消选中
     *
     * @param loadType 分类类型, such as "-1" or "9"; null selects nothing
     */
    public void setItemSelect(String loadType) {
        for (int i = 0; i < sortTypeList.size(); i++) {
            // Compares the type as a string, so a sort type of -1 matches loadType "-1". Every
            // bean whose type matches becomes selected.
            sortTypeList.get(i).setSelect(String.valueOf(sortTypeList.get(i).getSortType()).equals(loadType));
        }
        showSelection();
    }

    /**
     * 按当前条目设置高度，显示前调用
     */
    public void setHeight() {
        // Repaints first, then measures the rows at exactly the screen width with unlimited
        // height, which gives their natural height.
        showSelection();
        contentLayout.measure(View.MeasureSpec.makeMeasureSpec(ScreenSizeUtil.getWinWidth(context), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Passes the measured height to PopupWindow.setHeight(int); until this runs, the popup has
        // no height set by this class.
        setHeight(contentLayout.getMeasuredHeight());
    }

    public List<FindSortBean> getSortTypeList() {
        // Returns the same list the rows use, so changing its flags shows at the next repaint.
        return sortTypeList;
    }

    public void setonFindSortClickListener(OnFindSortClickListener sortClickListener) {
        this.sortClickListener = sortClickListener;
    }

    /**
     * 选中的条目用主题色，其余用黑色字
     */
    private void showSelection() {
        // Row i is painted from bean i, which needs one row per list element, as refreshPopWindows
        // builds them.
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            ((TextView) contentLayout.getChildAt(i)).setTextColor(context.getResources().getColor(
                    sortTypeList.get(i).isSelect() ? R.color.app_bg : R.color.font_black));
        }
    }
}
