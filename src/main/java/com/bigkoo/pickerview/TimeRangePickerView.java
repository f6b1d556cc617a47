/*
 * Shows a dialog for picking a start and an end date on a single shared wheel, then reports the
 * pair to a listener. Two tab labels choose which of the two dates the wheel is editing. switchTab
 * saves the wheel's value into the tab being left and loads the other tab's stored date onto the
 * wheel. The mode row rebuilds the wheel as date-only or date-and-time. On submit, the active
 * tab's value is captured first. The pair is then accepted only if the start is not before today
 * and the end is strictly after the start.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.view.BasePickerView;
import com.bigkoo.pickerview.view.WheelTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeRangePickerView extends BasePickerView implements View.OnClickListener{
    /**
     * The one wheel both tabs share; the mode toggle replaces it with a new instance on the same
     * view.
     */
    WheelTime timePicker;

    private Context context;

    private static final String SUBMIT_TAG = "submit";
    private static final String CANCEL_TAG = "cancel";

    private View submitButton; //确定按钮
    private View cancelButton; //取消按钮
    private TextView titleView;
    private OnRangeTimeSelectListener rangeListener;
    private TextView startDayView;

    private TextView endDayView;
    /**
     * Hold the value of whichever tab is not on the wheel; the active tab's value lives only in
     * the wheel until it is parsed back.
     */
    private Date startDate;
    private Date endDate;
    /**
     * 1 means the wheel edits the start date, 2 means it edits the end date; the constructor
     * starts on 1.
     */
    private int selectedTab;
    private TextView modeText;
    private LinearLayout modeLayout;
    /**
     * Starts false, so the first tap on the mode row switches to the full date-and-time wheel.
     */
    private boolean isAllMode;


    public TimeRangePickerView(Context context, TimePickerView.Type type){
        super(context);

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.pickerview_time_range, contentContainer);
        // -----确定和取消按钮
        submitButton = findViewById(R.id.btnSubmit);
        submitButton.setTag(SUBMIT_TAG);
        cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setTag(CANCEL_TAG);

        startDayView = (TextView) findViewById(R.id.tv_start_day);
        endDayView = (TextView) findViewById(R.id.tv_end_day);
        modeText = (TextView) findViewById(R.id.tv_set_mode);
        modeLayout = (LinearLayout) findViewById(R.id.ll_set_mode);

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tvTitle);
        // ----时间转轮
        final View timepickerview = findViewById(R.id.timepicker);
        timePicker = new WheelTime(timepickerview, type);

        // 默认选中当前时间
        selectedTab = 1;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        timePicker.setPicker(year, month, day, hour, min);
        try {
            // Seeds the start with the current wheel time. endDate stays null until the user
            // leaves the end tab, or submits while on it.
            startDate = WheelTime.dateFormat.parse(timePicker.getTime());
        } catch (ParseException e){
            e.printStackTrace();
        }

        startDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(1);
            }
        });

        endDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(2);
            }
        });

        modeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either branch rebuilds the wheel at the current time, so the wheel's unsaved
                // selection is dropped while startDate and endDate keep their values.
                if (isAllMode) {
                    modeText.setText("时间");
                    isAllMode = false;
                    timePicker = new WheelTime(timepickerview, TimePickerView.Type.YEAR_MONTH_DAY);
                    // 默认选中当前时间
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int min = calendar.get(Calendar.MINUTE);
                    timePicker.setPicker(year, month, day, hour, min);
                } else {
                    modeText.setText("日期");
                    isAllMode = true;
                    timePicker = new WheelTime(timepickerview, TimePickerView.Type.ALL);
                    // 默认选中当前时间
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int min = calendar.get(Calendar.MINUTE);
                    timePicker.setPicker(year, month, day, hour, min);
                }
            }
        });
    }

    /**
     * Moves the wheel between the two stored dates. Example: on tab 1, the user picks a day and
     * taps the end label; that day is parsed into startDate, and the wheel shows endDate, or the
     * current time if endDate is still null.
     */
    private void switchTab(int tag) {
        startDayView.setTextColor(context.getResources().getColor(R.color.pickerview_wheelview_textcolor_out));
        endDayView.setTextColor(context.getResources().getColor(R.color.pickerview_wheelview_textcolor_out));
        switch (tag) {
            case 1:
                startDayView.setTextColor(context.getResources().getColor(R.color.app_bg));
                // Tapping the already-active tab only recolours it, so the stored date is not
                // overwritten by a reload.
                if (selectedTab != 1) {
                    try {
                        endDate = WheelTime.dateFormat.parse(timePicker.getTime());
                    } catch (ParseException e){
                        e.printStackTrace();
                    }
                    setTime(startDate);
                }
                selectedTab = 1;
                break;
            case 2:
                endDayView.setTextColor(context.getResources().getColor(R.color.app_bg));
                if (selectedTab != 2) {
                    try {
                        startDate = WheelTime.dateFormat.parse(timePicker.getTime());
                    } catch (ParseException e){
                        e.printStackTrace();
                    }
                    setTime(endDate);
                }
                selectedTab = 2;
                break;
        }
    }


    /**
     * 设置可以选择的时间范围
     * @param START_YEAR
     * @param END_YEAR
     */
    public void setRange(int START_YEAR, int END_YEAR) {
        // Applies to the wheel instance held at call time.
        timePicker.setStartYear(START_YEAR);
        timePicker.setEndYear(END_YEAR);
    }

    /**
     * 设置选中时间
     * @param date
     */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        // A null date puts the wheel at the current time.
        if (date == null){
            calendar.setTimeInMillis(System.currentTimeMillis());
        }else{
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        timePicker.setPicker(year, month, day, hour, min);
    }

    /**
     * 是否循环滚动
     * @param cyclic
     */
    public void setCyclic(boolean cyclic) {
        timePicker.setCyclic(cyclic);
    }

    @Override
    public void onClick(View v) {
        // Only the submit and cancel buttons use this listener, and both carry a String tag set in
        // the constructor.
        String tag = (String) v.getTag();
        if (tag.equals(CANCEL_TAG)){
            dismiss();
        } else {
            // Without a listener, submit does nothing and the dialog stays open.
            if (rangeListener != null){
                try {
                    // The active tab's value is still only on the wheel, so it is read back before
                    // validating.
                    if (selectedTab == 1) {
                        startDate = WheelTime.dateFormat.parse(timePicker.getTime());
                    } else {
                        endDate = WheelTime.dateFormat.parse(timePicker.getTime());
                    }
                    if (!isNotBeforeToday(startDate)) {
                        Toast.makeText(context, "开始时间不能在昨天或昨天之前", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Example: if the user submits on tab 1 without ever opening tab 2, endDate is
                    // null, dateCompare returns false and the end-time toast is shown.
                    if (dateCompare(startDate, endDate)) {
                        rangeListener.onTimeSelect(startDate, endDate);
                        dismiss();
                    } else {
                        Toast.makeText(context, "结束时间必须在开始时间后", Toast.LENGTH_LONG).show();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 设置选择结果监听
     * @param rangeListener
     */
    public void setOnTimeRangeSelectListener(OnRangeTimeSelectListener rangeListener) {
        this.rangeListener = rangeListener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public interface OnRangeTimeSelectListener{
        void onTimeSelect(Date startDate, Date endDate);
    }

    /**
     * True only when secondDate is strictly later; equal times, e.g. both 10:00 on the same day,
     * give a gap of 0 and return false.
     */
    public boolean dateCompare(Date firstDate, Date secondDate) {
        if (firstDate == null || secondDate == null) {
            return false;
        }

        long gapSecond = secondDate.getTime() - firstDate.getTime();

        if (gapSecond > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *
     * @param date 要检查的日期
     * @return  true：date不早于今天  false：date早于今天
     */
    private boolean isNotBeforeToday(Date date) {
        boolean state = false;
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Formatting to yyyy-MM-dd and parsing back yields midnight today in the default time
            // zone. A start at 00:00 today passes with a gap of 0, while any time yesterday fails.
            Date today = d.parse(d.format(new Date(System.currentTimeMillis())));

            long gapSecond = date.getTime() - today.getTime();
            if (gapSecond >= 0) {
                state = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure leaves state false, so the start date is treated as before today.
        return state;
    }
}
