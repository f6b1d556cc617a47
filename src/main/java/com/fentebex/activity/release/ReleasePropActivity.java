/*
 * Builds the form for posting a prop wanted (find) or a prop for hire. The "type" int extra picks
 * the form: 1 gives the find layout, and any other value, including a missing extra, gives the
 * hire layout. Only one layout is inflated, so only that layout's view fields are non-null, and
 * initView, the title-bar submit and onCitySelected all branch on this same extra. initData fills
 * the views from a "findBean" extra holding an AreaBean, or starts a blank one. Pickers, inherited
 * type and city lists and a pop-up editor write into area and the labels. submitFind and
 * submitHire validate the labels, copy the typed fields into area and send it as JSON, as an
 * update when the extra exists, otherwise published under "44" or "43".
 */
package com.fentebex.activity.release;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.TimeRangePickerView;
import com.fentebex.R;
import com.fentebex.bean.find.AreaBean;
import com.fentebex.bean.find.FindBean;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.util.date.DataUtil;
import com.fentebex.util.json.JsonUtil;
import com.fentebex.widget.EditTextBar;
import com.fentebex.widget.IntroducePopWindow;

import java.util.Date;

/**
 * 发布道具求租或出租
 */

public class ReleasePropActivity extends BaseReleaseActivity implements View.OnClickListener {

    /**
     * Views of the find layout; these stay null when the hire layout was inflated.
     */
    private TextView findTypeText, findCityText, findTimeText, findDescribeText;//求租
    /**
     * Views of the hire layout; these stay null when the find layout was inflated.
     */
    private TextView hireTypeText, hireCityText, hireTimeText, hireDescribeText;//出租
    /**
     * nameBar and findMoneyBar belong to the find layout, hireNameBar and hireMoneyBar to the hire
     * layout.
     */
    private EditTextBar nameBar, findMoneyBar, hireNameBar, hireMoneyBar;
    /**
     * Replaced by a new picker on every tap of a time label.
     */
    private TimeRangePickerView timeRangePicker;
    /**
     * Shared by both description labels; only one of them exists per activity, so it always edits
     * that one.
     */
    private IntroducePopWindow describePopWindow;
    /**
     * Records which type label asked for the type list: 1 for find, 2 for hire, and 0 before
     * either was tapped.
     */
    private int propMode;
    /**
     * Record sent on submit. Type, city and times are written into it as the user picks them;
     * name, description and price are written only at submit.
     */
    private AreaBean area;

    @Override
    protected void onDataReceived(String inputValue) {
        super.onDataReceived(inputValue);

    }

    @Override
    protected void initView() {
        super.initView();
        // A missing "type" extra reads as 0 and therefore opens the hire form.
        if (getIntent().getIntExtra("type", 0) == 1) {
            super.setTitleBar("道具求租");
            initFindView();
        } else {
            super.setTitleBar("道具出租");
            initHireView();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().getSerializableExtra("findBean") != null) {
            findBean = (FindBean) getIntent().getSerializableExtra("findBean");
            // jsonInfoData must hold an AreaBean here, or the cast throws ClassCastException.
            area = (AreaBean) findBean.jsonInfoData;

            // Views are chosen by the stored feature id rather than the type extra. "44" is also
            // the id submitFind publishes under, so it maps to the find views, and the "type"
            // extra must agree or the views written here are null.
            if (findBean.supplyDemandFeatureId.equals("44")) {
                findTypeText.setText(area.TypeName);
                nameBar.setText(area.Name);
                findCityText.setText(area.AreaName);
                // The period is shown as start 至 end, the same shape the range picker writes. area
                // keeps its loaded StartTime and EndTime unless a new range is picked.
                findTimeText.setText(DataUtil.stampToDate(area.StartTime) + "至"
                        + DataUtil.stampToDate(area.EndTime));
                findMoneyBar.setText(area.price);
                findDescribeText.setText(area.Depict);
            } else {
                hireTypeText.setText(area.TypeName);
                hireNameBar.setText(area.Name);
                hireCityText.setText(area.AreaName);
                hireTimeText.setText(DataUtil.stampToDate(area.StartTime) + "至"
                        + DataUtil.stampToDate(area.EndTime));
                hireMoneyBar.setText(area.price);
                hireDescribeText.setText(area.Depict);
            }

            // All three photo lists are emptied first, so only this post's saved images appear;
            // allPhotos starts as a copy of existingPhotos.
            newPhotos.clear();
            existingPhotos.clear();
            allPhotos.clear();
            existingPhotos.addAll(JsonUtil.jsonArrayToList(findBean.ImagesJson));
            allPhotos.addAll(existingPhotos);
            albumAdapter.setLoadType("1");
        } else {
            // Publish mode starts from an empty bean that the pickers and submit then fill.
            area = new AreaBean();
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        setPhotoDescribe("参考示例：");
        titleWidget.setOnTitleCLickListener(new OnTitleCLickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onCenterClick() {
            }

            @Override
            public void onRightClick() {
                // This is the same type test as initView, so the submit method always matches the
                // inflated layout.
                if (getIntent().getIntExtra("type", 0) == 1) {
                    submitFind();
                } else {
                    submitHire();
                }
            }
        });
    }

    private void initFindView() {
        View modleView = LayoutInflater.from(this).inflate(
                R.layout.modle_release_prop_find, null);
        findTypeText = (TextView) modleView.findViewById(R.id.tv_find_prop_type);
        nameBar = (EditTextBar) modleView.findViewById(R.id.et_find_prop_name);
        findCityText = (TextView) modleView.findViewById(R.id.tv_prop_fin_city);
        findTimeText = (TextView) modleView.findViewById(R.id.tv_find_time);
        findMoneyBar = (EditTextBar) modleView.findViewById(R.id.et_find_money);
        findDescribeText = (TextView) modleView.findViewById(R.id.tv_find_describe);
        findTypeText.setOnClickListener(this);
        findCityText.setOnClickListener(this);
        findTimeText.setOnClickListener(this);
        findDescribeText.setOnClickListener(this);
        mainLayout.addView(modleView);
    }

    private void initHireView() {
        View modleView = LayoutInflater.from(this).inflate(
                R.layout.modle_release_prop_hire, null);
        hireTypeText = (TextView) modleView.findViewById(R.id.tv_hire_prop_type);
        hireNameBar = (EditTextBar) modleView.findViewById(R.id.et_hire_prop_name);
        hireCityText = (TextView) modleView.findViewById(R.id.tv_prop_hire_city);
        hireTimeText = (TextView) modleView.findViewById(R.id.tv_hire_time);
        hireMoneyBar = (EditTextBar) modleView.findViewById(R.id.et_hire_money);
        hireDescribeText = (TextView) modleView.findViewById(R.id.tv_hire_describe);
        hireTypeText.setOnClickListener(this);
        hireCityText.setOnClickListener(this);
        hireTimeText.setOnClickListener(this);
        hireDescribeText.setOnClickListener(this);
        mainLayout.addView(modleView);
    }

    /**
     * Checks stop at the first failure with a toast: type, name, city, period and description must
     * be non-empty, and the name at most 30 chars. Price and description length are not checked
     * here; the pop-up editor caps the description at 2000.
     */
    private void submitFind() {
        if (findTypeText.getText().toString().equals("")) {
            Toast.makeText(this, "请选择道具类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if (nameBar.getText().toString().equals("")) {
            Toast.makeText(this, "请填写道具名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (findCityText.getText().toString().equals("")) {
            Toast.makeText(this, "请选择求租城市", Toast.LENGTH_SHORT).show();
            return;
        }
        if (findTimeText.getText().toString().equals("")) {
            Toast.makeText(this, "请选择求租周期", Toast.LENGTH_SHORT).show();
            return;

        }
        if (findDescribeText.getText().toString().equals("")) {
            Toast.makeText(this, "请填写需求描述", Toast.LENGTH_SHORT).show();
            return;
        }
        if (nameBar.getText().toString().length() > 30) {
            Toast.makeText(this, "道具名称不能超过30字", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only name, description and price are copied now; type, city and times were already
        // stored by their callbacks.
        area.Name = nameBar.getText().toString();
        area.Depict = findDescribeText.getText().toString();
        area.price = findMoneyBar.getText().toString();
        // findBean is assigned only in initData's edit branch, which runs under this same
        // condition.
        if (getIntent().getSerializableExtra("findBean") != null)
            submitUpdate(findBean.infoid, JsonUtil.convertToJson(area));
        else submitPublish("44", JsonUtil.convertToJson(area));
    }

    /**
     * Mirrors submitFind over the hire views, but publishes under "43".
     */
    private void submitHire() {
        if (hireTypeText.getText().toString().equals("")) {
            Toast.makeText(this, "请选择道具类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if (hireNameBar.getText().toString().equals("")) {
            Toast.makeText(this, "请填写道具名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (hireCityText.getText().toString().equals("")) {
            Toast.makeText(this, "请选择出租城市", Toast.LENGTH_SHORT).show();
            return;
        }
        if (hireTimeText.getText().toString().equals("")) {
            Toast.makeText(this, "请选择出租周期", Toast.LENGTH_SHORT).show();
            return;
        }
        if (hireDescribeText.getText().toString().equals("")) {
            Toast.makeText(this, "请填写道具描述", Toast.LENGTH_SHORT).show();
            return;
        }
        if (hireNameBar.getText().toString().length() > 30) {
            Toast.makeText(this, "道具名称不能超过30字", Toast.LENGTH_SHORT).show();
            return;
        }
        area.Name = hireNameBar.getText().toString();
        area.Depict = hireDescribeText.getText().toString();
        area.price = hireMoneyBar.getText().toString();
        if (getIntent().getSerializableExtra("findBean") != null)
            submitUpdate(findBean.infoid, JsonUtil.convertToJson(area));
        else submitPublish("43", JsonUtil.convertToJson(area));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_find_time://求租周期
                // A fresh picker on each tap, so no earlier range is preselected. The callback
                // sets both the label and the stamps from the same two dates, keeping what the
                // user sees in step with what area will send.
                timeRangePicker = new TimeRangePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
                timeRangePicker.show();
                timeRangePicker.setOnTimeRangeSelectListener(new TimeRangePickerView.OnRangeTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date startDate, Date endDate) {
                        findTimeText.setText(DataUtil.getTime(startDate) + "至" + DataUtil.getTime(endDate));
                        area.StartTime = DataUtil.dateToStamp(startDate);
                        area.EndTime = DataUtil.dateToStamp(endDate);
                    }
                });
                break;
            case R.id.tv_hire_time://出租周期
                // Same handling as the find period, writing to the hire label instead.
                timeRangePicker = new TimeRangePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
                timeRangePicker.show();
                timeRangePicker.setOnTimeRangeSelectListener(new TimeRangePickerView.OnRangeTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date startDate, Date endDate) {
                        hireTimeText.setText(DataUtil.getTime(startDate) + "至" + DataUtil.getTime(endDate));
                        area.StartTime = DataUtil.dateToStamp(startDate);
                        area.EndTime = DataUtil.dateToStamp(endDate);
                    }
                });
                break;
            case R.id.tv_find_prop_type:
                // propMode is set so onTypeSelected knows which label to fill; both layouts
                // request the same type list, "2".
                loadTypes("2");
                propMode = 1;
                break;
            case R.id.tv_prop_fin_city:
                // The chosen city comes back through onCitySelected.
                selectCity();
                break;
            case R.id.tv_find_describe:
                // Built on the first tap and seeded from the label only then. Dismissing copies
                // the edited text back into the label that submitFind validates.
                if (describePopWindow == null) {
                    describePopWindow = new IntroducePopWindow(this);
                    describePopWindow.setTitle("需求描述");
                    describePopWindow.setMaxText(2000);
                    describePopWindow.setContentText(findDescribeText.getText().toString());
                    describePopWindow.setContentHintText("应包括以下几项：\n 1.道具配置，规格，详细要求\n 2.道具的主要用途");
                    describePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            findDescribeText.setText(describePopWindow.getEditTextContent() + "");
                        }
                    });
                }
                describePopWindow.showAtLocation(findDescribeText, Gravity.CENTER, 0, 0);
                break;
            case R.id.tv_hire_prop_type:
                loadTypes("2");
                propMode = 2;
                break;
            case R.id.tv_prop_hire_city:
                selectCity();
                break;
            case R.id.tv_hire_describe:
                // Uses the same shared field as the find case. Only the hire layout exists here,
                // so the window is built from the hire label, with a hint listing hire details.
                if (describePopWindow == null) {
                    describePopWindow = new IntroducePopWindow(this);
                    describePopWindow.setTitle("需求描述");
                    describePopWindow.setMaxText(2000);
                    describePopWindow.setContentText(hireDescribeText.getText().toString());
                    describePopWindow.setContentHintText("应包括以下几项：\n 1.道具器材配置，规格，型号\n 2.道具特点，适用场景\n 3.公司名称，详细地址");
                    describePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            hireDescribeText.setText(describePopWindow.getEditTextContent() + "");
                        }
                    });
                }
                describePopWindow.showAtLocation(hireDescribeText, Gravity.CENTER, 0, 0);
                break;
        }
    }

    @Override
    protected void onCitySelected(String id, String name) {
        // Both branches store the same id and name on area; only the target label differs, chosen
        // by the same type test as initView.
        super.onCitySelected(id, name);
        if (getIntent().getIntExtra("type", 0) == 1) {
            area.AreaID = id;
            area.AreaName = name;
            findCityText.setText(name);
        } else {
            area.AreaID = id;
            area.AreaName = name;
            hireCityText.setText(name);
        }
    }

    @Override
    protected void onTypeSelected(String id, String name) {
        // Writes to the label that matches propMode. While propMode is still 0, the selection goes
        // no further than the superclass.
        super.onTypeSelected(id, name);
        switch (propMode) {
            case 1:
                area.TypeID = id;
                area.TypeName = name;
                findTypeText.setText(name);
                break;
            case 2:
                area.TypeID = id;
                area.TypeName = name;
                hireTypeText.setText(name);
                break;
        }
    }

}
