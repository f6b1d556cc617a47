/*
 * Builds a small white dialog with two text items, copy and delete, and passes each tap on to an
 * ItemSelectListener. The views are made in onCreate, which runs when the dialog is first shown,
 * so the theme given to the constructor applies to them. The listener is read only at click time,
 * and neither item closes the dialog itself.
 */
package com.fentebex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentebex.R;
import com.fentebex.util.screen.DensityUtil;

/**
 * 聊天消息长按弹框：复制、删除
 */
public class ChatDialog extends Dialog {

    /**
     * Needed by onCreate and createItem to build the views.
     */
    private Context context;

    private ItemSelectListener itemSelectListener;

    public ChatDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundResource(R.color.white);
        rootLayout.addView(createItem("复制", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (itemSelectListener != null) {
                    itemSelectListener.copy();
                }
            }
        }));
        rootLayout.addView(createItem("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemSelectListener != null) {
                    itemSelectListener.delete();
                }
            }
        }));
        setContentView(rootLayout);
    }

    private TextView createItem(String name, View.OnClickListener listener) {
        int padding = DensityUtil.dip2px(context, 16);
        TextView itemText = new TextView(context);
        itemText.setText(name);
        itemText.setTextColor(context.getResources().getColor(R.color.font_black));
        itemText.setTextSize(15);
        // Horizontal padding is twice the vertical padding: 32 dp against 16 dp.
        itemText.setPadding(padding * 2, padding, padding * 2, padding);
        itemText.setOnClickListener(listener);
        return itemText;
    }

    /**
     * 可在 show() 之后设置，点击时才读取
     */
    public void setItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * One method for each item, called from that item's click listener on the main thread.
     */
    public interface ItemSelectListener {
        void copy();

        void delete();
    }
}
