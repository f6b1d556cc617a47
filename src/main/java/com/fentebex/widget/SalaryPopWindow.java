/*
 * Full-screen popup with a numeric input and a day/month toggle for entering a salary. Callers set
 * the title, hint and starting value. They then read the amount with its unit suffix through
 * getEditTextContent and the unit through getSalaryType. Confirm and cancel both only dismiss and
 * neither clears the input, so the read values are the same whichever was pressed.
 */
package com.fentebex.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentebex.R;
import com.fentebex.util.match.AccountMatchUtil;

/**
 * 薪水选择器
 */
public class SalaryPopWindow extends PopupWindow {

    private View contentView;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 输入框
     */
    private EditText contentEdit;

    /**
     * 标题、取消、确认、天、月
     */
    private TextView titleText, cancelText, confirmText, dayText, monthText;

    /**
     * 类型,为1代表天,为2代表月份
     */
    private int salaryType = 0;

    public SalaryPopWindow(Context context) {
        super(context);

        this.context = context;
        // selectType is not called here, so the day and month highlight comes from the layout
        // until the first tap.
        this.salaryType = 1; // 默认选择天数

        contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_salary, null);

        contentEdit = (EditText) contentView.findViewById(R.id.et_content);
        titleText = (TextView) contentView.findViewById(R.id.tv_title);
        cancelText = (TextView) contentView.findViewById(R.id.tv_cancel);
        confirmText = (TextView) contentView.findViewById(R.id.tv_confirm);
        dayText = (TextView) contentView.findViewById(R.id.tv_day);
        monthText = (TextView) contentView.findViewById(R.id.tv_month);
        bindListeners();

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.alpha_anim_style);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // The alpha applies on top of the color's own alpha: 0xb0 (176) scaled by 60/256 leaves
        // about 41, a light dim.
        this.getBackground().setAlpha(60);
    }

    /**
     * 设置标题
     * @param titleName 标题
     */
    public void setTitle(String titleName) {
        this.titleText.setText(titleName);
    }

    /**
     * 获取输入框的内容
     * @return 文本
     */
    public String getEditTextContent() {
        // Appends the unit to non-empty input. For example, "300" with type 2 gives "300元/月",
        // while empty input returns "" without a unit.
        return !contentEdit.getText().toString().equals("") ?
                contentEdit.getText().toString() + getUnitText() : "";
    }

    /**
     * 设置内容提示
     * @param text 内容
     */
    public void setContentHintText(String text) {
        contentEdit.setHint(text);
    }

    /**
     * 设置正文
     * @param text 内容
     */
    public void setContentText(String text) {
        if (text != null) {
            // The box receives AccountMatchUtil.getNumber's result rather than the raw text; a
            // null argument leaves the box unchanged.
            contentEdit.setText(AccountMatchUtil.getNumber(text));
        }
    }

    /**
     * 监听
     */
    private void bindListeners() {
        // Confirm and cancel behave the same; both just close the window.
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SalaryPopWindow.this.dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SalaryPopWindow.this.dismiss();
            }
        });
        dayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType(1);
            }
        });
        monthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType(2);
            }
        });
    }

    /**
     * 选择类型
     */
    private void selectType(int type) {
        // Both options are first reset to gray text on white, then only the chosen one is
        // highlighted. A type other than 1 or 2 would leave neither highlighted.
        this.salaryType = type;
        dayText.setTextColor(context.getResources().getColor(R.color.bottom_font_gray));
        dayText.setBackgroundResource(R.color.white);
        monthText.setTextColor(context.getResources().getColor(R.color.bottom_font_gray));
        monthText.setBackgroundResource(R.color.white);

        switch (type) {
            case 1:
                dayText.setTextColor(context.getResources().getColor(R.color.white));
                dayText.setBackgroundResource(R.drawable.shape_corner_green_bg);
                break;
            case 2:
                monthText.setTextColor(context.getResources().getColor(R.color.white));
                monthText.setBackgroundResource(R.drawable.shape_corner_green_bg);
                break;
        }
    }

    /**
     * 获取薪资类型
     * @return 薪资类型
     */
    public int getSalaryType() {
        return salaryType;
    }

    /**
     * 获取单位文本
     * @return 文本
     */
    private String getUnitText() {
        // Any type other than 1 gives the month unit.
        return salaryType == 1 ? "元/天" : "元/月";
    }
}
