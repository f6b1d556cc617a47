/*
 * Stand-in for the unserved library com.bigkoo.pickerview: the date wheels (year, month, day and,
 * for Type.ALL, hour and minute), built as NumberPickers inside the given view. getTime() gives
 * the chosen time in the format of the static dateFormat.
 */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.TimePickerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WheelTime {

    /** getTime() 返回的时间格式 */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private NumberPicker year;
    private NumberPicker month;
    private NumberPicker day;
    private NumberPicker hour;
    private NumberPicker minute;
    private TimePickerView.Type type;
    private boolean cyclic = true;

    /**
     * @param view 放转轮的容器（ViewGroup），原有的子控件会被清空
     */
    public WheelTime(View view, TimePickerView.Type type) {
        this.type = type;
        ViewGroup group = (ViewGroup) view;
        group.removeAllViews();
        year = addWheel(group, 1900, 2100, "年");
        month = addWheel(group, 1, 12, "月");
        day = addWheel(group, 1, 31, "日");
        if (type == TimePickerView.Type.ALL) {
            hour = addWheel(group, 0, 23, "时");
            minute = addWheel(group, 0, 59, "分");
        }
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        year.setOnValueChangedListener(monthLength);
        month.setOnValueChangedListener(monthLength);
    }

    private NumberPicker addWheel(ViewGroup group, int min, int max, final String unit) {
        NumberPicker wheel = new NumberPicker(group.getContext());
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value + unit;
            }
        });
        group.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /**
     * 日的上限跟着年和月变化
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        applyCyclic();
    }

    /**
     * @param month 从 0 开始的月份（Calendar.MONTH）
     */
    public void setPicker(int year, int month, int day, int h, int m) {
        this.year.setValue(year);
        this.month.setValue(month + 1);
        updateDays();
        this.day.setValue(day);
        if (hour != null) {
            hour.setValue(h);
            minute.setValue(m);
        }
    }

    public String getTime() {
        updateDays();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year.getValue(), month.getValue() - 1, day.getValue());
        if (type == TimePickerView.Type.ALL) {
            calendar.set(Calendar.HOUR_OF_DAY, hour.getValue());
            calendar.set(Calendar.MINUTE, minute.getValue());
        }
        return dateFormat.format(calendar.getTime());
    }

    public void setStartYear(int startYear) {
        year.setMinValue(startYear);
        applyCyclic();
    }

    public void setEndYear(int endYear) {
        year.setMaxValue(endYear);
        applyCyclic();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        applyCyclic();
    }

    /**
     * NumberPicker 每次改上下限都会重置循环，所以改完后要再设一次
     */
    private void applyCyclic() {
        for (NumberPicker wheel : new NumberPicker[]{year, month, day, hour, minute}) {
            if (wheel != null) {
                wheel.setWrapSelectorWheel(cyclic);
            }
        }
    }
}
