/*
 * Shows a full-screen popup with a dimmed backdrop and a centred white card that holds a title and
 * two buttons, personal and organisation. Each button starts AuthenticateActivity with its type
 * extra and then closes the popup, while a tap on the backdrop only closes it. The whole view tree
 * is built in code in the constructor. The context field is set first, because createTypeButton
 * reads it both when building a button and when that button is clicked.
 */
package com.fentebex.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentebex.R;
import com.fentebex.activity.mine.AuthenticateActivity;
import com.fentebex.util.screen.DensityUtil;

/**
 * 认证类型选择框：个人认证打开 AuthenticateActivity 并带 type "1"，机构认证带 type "2"；点击空白处关闭
 */
public class AuthenticatePopWindow extends PopupWindow {

    /**
     * Kept for createTypeButton, which builds its view with it and starts the activity from it on
     * click.
     */
    private Context context;

    public AuthenticatePopWindow(Context context) {
        super(context);
        this.context = context;
        // One 16 dp value, converted to pixels, serves as the card padding, the button padding and
        // the gap above each button.
        int padding = DensityUtil.dip2px(context, 16);
        LinearLayout menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setBackgroundResource(R.color.white);
        menuLayout.setPadding(padding, padding, padding, padding);
        // A clickable card takes its own taps, so a tap between its buttons doesn't fall through
        // to the backdrop listener and close the popup.
        menuLayout.setClickable(true);

        TextView titleText = new TextView(context);
        titleText.setText("选择认证类型");
        titleText.setTextColor(context.getResources().getColor(R.color.font_black));
        titleText.setTextSize(16);
        titleText.setGravity(Gravity.CENTER);
        menuLayout.addView(titleText);
        menuLayout.addView(createTypeButton("个人认证", "1", padding));
        menuLayout.addView(createTypeButton("机构认证", "2", padding));

        FrameLayout rootLayout = new FrameLayout(context);
        // The card is a fixed 260 dp wide and centred in the full-screen frame, whatever the
        // screen width.
        rootLayout.addView(menuLayout, new FrameLayout.LayoutParams(DensityUtil.dip2px(context, 260),
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The frame fills the whole window, so any tap outside the card lands here.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(rootLayout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.alpha_anim_style);
        // Being focusable lets the popup receive key events, such as back, while it is shown.
        setFocusable(true);
        // The translucent black colour fills the match-parent window and dims the screen behind
        // the card.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    /**
     * 生成一个认证类型按钮
     *
     * @param type AuthenticateActivity 的 type: "1" 个人, "2" 机构
     */
    private TextView createTypeButton(String name, final String type, int padding) {
        TextView button = new TextView(context);
        button.setText(name);
        button.setTextColor(context.getResources().getColor(R.color.white));
        button.setTextSize(15);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(R.drawable.shape_corner_green_bg);
        // Vertical padding is half the horizontal padding: 8 dp against 16 dp.
        button.setPadding(padding, padding / 2, padding, padding / 2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin keeps each button apart from the title or from the button above it.
        params.topMargin = padding;
        button.setLayoutParams(params);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started before the popup is dismissed, and the type extra is the
                // string passed in, not a number.
                context.startActivity(new Intent(context, AuthenticateActivity.class).putExtra("type", type));
                dismiss();
            }
        });
        return button;
    }
}
