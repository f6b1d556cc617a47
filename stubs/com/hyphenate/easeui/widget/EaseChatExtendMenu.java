package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.util.DensityUtil;

/**
 * Stand-in for the chat service's UI kit: the grid of extra actions below the chat input
 * (icon and name each, four a row), built in code.
 */
public class EaseChatExtendMenu extends LinearLayout {
    private static final int COLUMNS = 4;

    private LinearLayout lastRow;

    public EaseChatExtendMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void registerMenuItem(String name, int drawableRes, final int itemId,
                                 final EaseChatExtendMenuItemClickListener listener) {
        Context context = getContext();
        int padding = DensityUtil.dip2px(context, 8);
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(padding, padding, padding, padding);
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(drawableRes);
        int iconSize = DensityUtil.dip2px(context, 48);
        item.addView(iconView, new LayoutParams(iconSize, iconSize));
        TextView nameView = new TextView(context);
        nameView.setText(name);
        nameView.setTextColor(Color.DKGRAY);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        item.addView(nameView);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(itemId, view);
                }
            }
        });

        if (lastRow == null || lastRow.getChildCount() == COLUMNS) {
            lastRow = new LinearLayout(context);
            lastRow.setWeightSum(COLUMNS);
            addView(lastRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        lastRow.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public interface EaseChatExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }
}
