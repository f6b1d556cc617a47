/*
 * Stand-in for the unserved library com.bigkoo.pickerview: the base of the pickers, a dialog at the
 * bottom of the screen; subclasses put their views into contentContainer.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BasePickerView {

    /** 选择器的内容容器，子类把自己的布局放进来 */
    protected ViewGroup contentContainer;

    private Dialog dialog;

    public BasePickerView(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        contentContainer = content;
        // In this stub the picker is shown in a Dialog pinned to the bottom of the window; the
        // library instead adds its layout to the activity's content view and slides it in with an
        // animation.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentContainer);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    public View findViewById(int id) {
        return contentContainer.findViewById(id);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * 添加顶部的 取消 / 标题 / 确定 栏，返回标题 TextView
     */
    protected TextView addButtonBar(View.OnClickListener onCancel, View.OnClickListener onSubmit) {
        Context context = contentContainer.getContext();
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        bar.addView(barButton(context, "取消", onCancel));
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(barButton(context, "确定", onSubmit));
        contentContainer.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return title;
    }

    private TextView barButton(Context context, String text, View.OnClickListener listener) {
        TextView button = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setText(text);
        button.setTextColor(Color.rgb(0x05, 0x7D, 0xFF));
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * 添加一个横向的容器，用来放转轮
     */
    protected LinearLayout addWheelContainer() {
        LinearLayout wheels = new LinearLayout(contentContainer.getContext());
        wheels.setGravity(Gravity.CENTER);
        contentContainer.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return wheels;
    }
}
