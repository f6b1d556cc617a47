/*
 * Builds one of two venue release forms, chosen by the intent's "type" extra: 1 shows the 求租 form
 * and anything else the 出租 form. Only the chosen form's views are inflated, so the other form's
 * fields stay null. A "findBean" extra pre-fills the form for editing; without it a fresh AreaBean
 * is filled as the user picks a type, a city and a time range. Each picker callback writes both
 * the visible text and the matching AreaBean field. The right title button checks the visible
 * form, serializes the AreaBean to JSON, and then either updates the existing entry or publishes
 * it under feature id 46 (求租) or 45 (出租).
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
 * 场地求租、出租
 */
public class ReleaseAreaActivity extends BaseReleaseActivity implements View.OnClickListener{

    //求租控件
    private TextView                     findTypeView;        //类型
    private EditTextBar                  findNameBar;         //场地名
    private TextView                     findRequireView;     //场地要求
    private TextView                     findCityView;        //求租城市
    private TextView                     findTimeView;        //租凭周期
    private EditTextBar                  findMoneyBar;        //期望租金

    /**
     * These are the 出租 counterparts of the fields above, and they are assigned only when the
     * "type" extra is not 1.
     */
    private TextView                     hireTypeView;
    private EditTextBar                  hireNameBar;
    private TextView                     hireDescribeView;
    private TextView                     hireCityView;
    private TextView                     hireTimeView;
    private EditTextBar                  hireMoneyBar;

    /**
     * Holds the values being released: the edited entry's payload in edit mode, otherwise a new
     * bean. It is serialized to JSON on submit.
     */
    private AreaBean                     areaBean;
    /**
     * Created lazily on the first time-field tap and reused after that.
     */
    private TimeRangePickerView          timeRangePicker;
    /**
     * Shared by both description fields. Only one form gets click listeners per screen, so it only
     * ever serves that form's field.
     */
    private IntroducePopWindow           introducePopWindow;
    /**
     * Records which form asked for the type list: 1 for 求租, 2 for 出租, and 0 before any type tap.
     * onTypeSelected reads it to route the choice.
     */
    private int                          selectedTypeIndex;

    @Override
    protected void onDataReceived(String data) {
        super.onDataReceived(data);
    }

    @Override
    protected void initView() {
        super.initView();

        // The "type" extra defaults to 0, so a missing extra opens the 出租 form.
        if (getIntent().getIntExtra("type", 0) == 1)
        {
            super.setTitleBar("场地求租");
            initFindView();
        }
        else
        {
            super.setTitleBar("场地出租");
            initHireView();
        }
    }

    @Override
    protected void initData() {
        super.initData();

        // A non-null "findBean" extra marks edit mode. Both submit methods test the same extra to
        // choose update over publish.
        if (getIntent().getSerializableExtra("findBean") != null)   //编辑
        {
            findBean = (FindBean) getIntent().getSerializableExtra("findBean");
            // The cast relies on the entry's info payload being an AreaBean.
            areaBean = (AreaBean) findBean.jsonInfoData;
            // Feature id 46 is the id submitFind publishes under, so such an entry fills the 求租
            // views and any other id fills the 出租 views. Those views exist only if initView chose
            // the matching form from the "type" extra.
            if (findBean.supplyDemandFeatureId.equals("46"))   //求租
            {
                findTypeView.setText(areaBean.TypeName);
                findNameBar.setText(areaBean.Name);
                findRequireView.setText(areaBean.Depict);
                findCityView.setText(areaBean.AreaName);
                // The stored start and end stamps are turned back into text joined by 至, the same
                // layout the range picker writes.
                findTimeView.setText(DataUtil.stampToDate(areaBean.StartTime)+ "至"+DataUtil.stampToDate(areaBean.EndTime));
                findMoneyBar.setText(areaBean.price);
            }
            else   //出租
            {
                hireTypeView.setText(areaBean.TypeName);
                hireNameBar.setText(areaBean.Name);
                hireDescribeView.setText(areaBean.Depict);
                hireCityView.setText(areaBean.AreaName);
                hireTimeView.setText(DataUtil.stampToDate(areaBean.StartTime)+ "至"+DataUtil.stampToDate(areaBean.EndTime));
                hireMoneyBar.setText(areaBean.price);
            }

            // The photo lists are reset before the entry's saved images are loaded, so existing
            // and all photos start out equal and new photos start out empty.
            newPhotos.clear();     //为图片初始化
            existingPhotos.clear();
            allPhotos.clear();
            existingPhotos.addAll(JsonUtil.jsonArrayToList(findBean.ImagesJson));
            allPhotos.addAll(existingPhotos);
            albumAdapter.setLoadType("1");

        } else {
            // A new release starts from an empty bean that the pickers and the submit methods fill
            // in.
            areaBean = new AreaBean();
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        // The left button closes the screen without submitting, and the center button does
        // nothing.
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

                // For type 1 the right title button validates and submits the 求租 form through
                // submitFind. Otherwise it submits the 出租 form.
                if (getIntent().getIntExtra("type", 0) == 1)
                {
                    submitFind();
                }
                else
                {
                    submitHire();
                }
            }
        });
    }

    @Override
    protected void onCitySelected(String cityId, String cityName) {
        super.onCitySelected(cityId, cityName);

        // Both branches store the same id and name on the bean; only the view that shows the city
        // differs.
        if (getIntent().getIntExtra("type", 0) == 1)
        {
            areaBean.AreaID = cityId;
            areaBean.AreaName = cityName;
            findCityView.setText(cityName);
        }
        else
        {
            areaBean.AreaID = cityId;
            areaBean.AreaName = cityName;
            hireCityView.setText(cityName);
        }
    }

    @Override
    protected void onTypeSelected(String typeId, String typeName)
    {
        super.onTypeSelected(typeId, typeName);

        // A choice that arrives while the index is still 0 is dropped, because no type field has
        // been tapped yet.
        switch (selectedTypeIndex)
        {
            case 1:
                areaBean.TypeID = typeId;
                areaBean.TypeName = typeName;
                findTypeView.setText(""+ typeName);
                break;

            case 2:
                areaBean.TypeID = typeId;
                areaBean.TypeName = typeName;
                hireTypeView.setText(""+ typeName);
                break;

            default:
                break;
        }
    }

    /**
     * 动态加载view添加到mainLayout中
     */
    private void initFindView()
    {
        // This inflates the 求租 form and wires its tappable fields. The name and money fields are
        // typed directly.
        final View contentView = LayoutInflater.from(this).inflate(R.layout.modle_release_area_find, null);
        findTypeView = (TextView) contentView.findViewById(R.id.tv_find_area_type);
        findNameBar = (EditTextBar) contentView.findViewById(R.id.et_find_area_name);
        findRequireView = (TextView) contentView.findViewById(R.id.tv_find_area_require);
        findCityView = (TextView) contentView.findViewById(R.id.tv_find_city);
        findTimeView = (TextView) contentView.findViewById(R.id.tv_find_time);
        findMoneyBar = (EditTextBar) contentView.findViewById(R.id.et_find_money);

        findTypeView.setOnClickListener(this);
        findRequireView.setOnClickListener(this);
        findTimeView.setOnClickListener(this);
        findCityView.setOnClickListener(this);
        mainLayout.addView(contentView);
    }

    private void initHireView()
    {
        // This inflates the 出租 form and wires its tappable fields the same way.
        final View contentView = LayoutInflater.from(this).inflate(R.layout.modle_release_area_hire, null);
        hireTypeView = (TextView) contentView.findViewById(R.id.tv_hire_area_type);
        hireNameBar = (EditTextBar) contentView.findViewById(R.id.et_hire_area_name);
        hireDescribeView = (TextView) contentView.findViewById(R.id.tv_hire_area_describe);
        hireCityView = (TextView) contentView.findViewById(R.id.tv_hire_city);
        hireTimeView = (TextView) contentView.findViewById(R.id.tv_hire_time);
        hireMoneyBar = (EditTextBar) contentView.findViewById(R.id.et_hire_money);

        hireTypeView.setOnClickListener(this);
        hireDescribeView.setOnClickListener(this);
        hireCityView.setOnClickListener(this);
        hireTimeView.setOnClickListener(this);
        mainLayout.addView(contentView);
    }

    private void submitFind()
    {
        // The checks run in form order and only the first empty field is reported. The money field
        // is not checked and is copied as typed.
        if (findTypeView.getText().toString().equals(""))
        {
            Toast.makeText(ReleaseAreaActivity.this, "请选择场地类型", Toast.LENGTH_SHORT).show();
        }
        else if (findNameBar.getText().toString().equals(""))
        {
            Toast.makeText(ReleaseAreaActivity.this, "请填写场地名称", Toast.LENGTH_SHORT).show();
        }
        else if (findRequireView.getText().toString().equals(""))
        {
            Toast.makeText(ReleaseAreaActivity.this, "请填写用地要求", Toast.LENGTH_SHORT).show();
        }
        else if (findCityView.getText().toString().equals(""))
        {
            Toast.makeText(ReleaseAreaActivity.this, "请选择求租城市", Toast.LENGTH_SHORT).show();
        }
        else if (findTimeView.getText().toString().equals(""))
        {
            Toast.makeText(ReleaseAreaActivity.this, "请填写求租周期", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Type, city and time are already on the bean from their pickers or from the edit
            // data, so only the typed fields are copied here.
            areaBean.Name = findNameBar.getText().toString();
            areaBean.Depict = findRequireView.getText().toString();
            areaBean.price = findMoneyBar.getText().toString();
            if (getIntent().getSerializableExtra("findBean") != null)
            {
                // An edited entry keeps its infoid and is updated; a new one is published under
                // feature id 46.
                submitUpdate(findBean.infoid, JsonUtil.convertToJson(areaBean));
            }
            else
            {
                submitPublish("46", JsonUtil.convertToJson(areaBean));
            }
        }
    }

    private void submitHire()
    {
        // Same first-empty-field order as submitFind, with messages worded for the 出租 form.
        if (hireTypeView.getText().toString().equals(""))
        {
            Toast.makeText(ReleaseAreaActivity.this, "请选择场地类型", Toast.LENGTH_SHORT).show();
        }
        else if (hireNameBar.getText().toString().equals(""))
        {
            Toast.makeText(ReleaseAreaActivity.this, "请填写场地名称", Toast.LENGTH_SHORT).show();
        }
        else if (hireDescribeView.getText().toString().equals(""))
        {
            Toast.makeText(ReleaseAreaActivity.this, "请填写场地描述", Toast.LENGTH_SHORT).show();
        }
        else if (hireCityView.getText().toString().equals(""))
        {
            Toast.makeText(ReleaseAreaActivity.this, "请选择出租城市", Toast.LENGTH_SHORT).show();
        }
        else if (hireTimeView.getText().toString().equals(""))
        {
            Toast.makeText(ReleaseAreaActivity.this, "请填写出租周期", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // As in submitFind, only the typed fields are copied; the pickers already set the
            // rest.
            areaBean.Name = hireNameBar.getText().toString();
            areaBean.Depict = hireDescribeView.getText().toString();
            areaBean.price = hireMoneyBar.getText().toString();
            if (getIntent().getSerializableExtra("findBean") != null)
            {
                submitUpdate(findBean.infoid, JsonUtil.convertToJson(areaBean));
            }
            else
            {
                // A new offer is published under feature id 45, unlike the 46 used by the 求租 form.
                submitPublish("45", JsonUtil.convertToJson(areaBean));
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_find_area_type:
                loadTypes("5");
                // Marks the 求租 form as the target of the next type choice, which onTypeSelected
                // reads.
                selectedTypeIndex = 1;
                break;
                
            case R.id.tv_find_area_require:
               // The popup is built once, so its starting text comes from the field only on that
               // first build. Later openings show whatever the popup still holds.
               if (introducePopWindow == null)
               {
                   introducePopWindow = new IntroducePopWindow(this);
                   introducePopWindow.setTitle("需求描述");
                   introducePopWindow.setMaxText(2000);
                   introducePopWindow.setContentText(findRequireView.getText().toString());
                   introducePopWindow.setContentHintText("应包括以下几项：\n 1.场地的规格（长宽高）具体配置\n 2.所需场地的主要用途\n 2.其他附属要求");
                   introducePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                       @Override
                       public void onDismiss() {
                           // Runs on every dismiss, so simply closing the popup also copies its
                           // current text into the field.
                           findRequireView.setText(""+introducePopWindow.getEditTextContent());
                       }
                   });
               }

                introducePopWindow.showAtLocation(findRequireView, Gravity.CENTER,0,0);
                break;
                
            case R.id.tv_find_city:
                selectCity();
                break;
                
            case R.id.tv_find_time:

                // Built on first use with year-month-day precision.
                if (timeRangePicker == null)
                {
                    timeRangePicker = new TimeRangePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
                }
                timeRangePicker.show();
                // The listener is attached again on each tap, after show(), and the callback
                // writes to this form's view and bean.
                timeRangePicker.setOnTimeRangeSelectListener(new TimeRangePickerView.OnRangeTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date1, Date date2) {

                        // The display text and both bean stamps are written together. A non-empty
                        // time text at submit therefore means the stamps were set here or came
                        // from the edited entry.
                        findTimeView.setText(DataUtil.getTime(date1) + "至" + DataUtil.getTime(date2));
                        areaBean.StartTime = DataUtil.dateToStamp(date1);
                        areaBean.EndTime = DataUtil.dateToStamp(date2);
                    }
                });

                break;
                
            case R.id.tv_hire_area_type:
                loadTypes("5");
                // Marks the 出租 form as the target of the next type choice; it uses the same type
                // group "5" as the 求租 form.
                selectedTypeIndex = 2;
                break;
                
            case R.id.tv_hire_area_describe:
                // Same lazy popup as the 求租 requirement field, titled for the 出租 description; its
                // dismiss copies the text back into hireDescribeView.
                if (introducePopWindow == null)
                {
                    introducePopWindow = new IntroducePopWindow(this);
                    introducePopWindow.setTitle("场地描述");
                    introducePopWindow.setMaxText(2000);
                    introducePopWindow.setContentText(hireDescribeView.getText().toString());
                    introducePopWindow.setContentHintText("应包括以下几项：\n 1.场地的规格（长宽高）具体配置\n 2.所需场地的主要用途\n 2.其他附属要求");
                    introducePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            hireDescribeView.setText(""+introducePopWindow.getEditTextContent());
                        }
                    });
                }

                introducePopWindow.showAtLocation(hireDescribeView, Gravity.CENTER,0,0);
                break;
                
            case R.id.tv_hire_city:
                selectCity();
                break;
                
            case R.id.tv_hire_time:
                // Same lazily built, day-precision picker as the 求租 time field.
                if (timeRangePicker == null)
                {
                    timeRangePicker = new TimeRangePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
                }
                timeRangePicker.show();
                timeRangePicker.setOnTimeRangeSelectListener(new TimeRangePickerView.OnRangeTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date1, Date date2) {

                        // Writes the 出租 view and the shared bean stamps, mirroring the 求租
                        // callback.
                        hireTimeView.setText(DataUtil.getTime(date1) + "至" + DataUtil.getTime(date2));
                        areaBean.StartTime = DataUtil.dateToStamp(date1);
                        areaBean.EndTime = DataUtil.dateToStamp(date2);
                    }
                });
                break;
                default:break;
        }
    }

}
