/*
 * Builds the screen for publishing or editing a general listing, either a need or an offer, chosen
 * by the "type" intent extra. initView inflates one of two layouts into mainLayout; initData fills
 * it from a passed FindBean and loads its photos when editing, or starts a blank OtherBean. City
 * selection, a date-range picker and a popup editor fill the fields, and the city and date choices
 * are written straight into the bean when made. The title bar's right button runs submitNeed or
 * submitProvider, which validate the fields, copy the name and description into the bean and send
 * it as JSON through submitUpdate or submitPublish.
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
import com.fentebex.bean.find.FindBean;
import com.fentebex.bean.find.OtherBean;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.util.date.DataUtil;
import com.fentebex.util.json.JsonUtil;
import com.fentebex.widget.EditTextBar;
import com.fentebex.widget.IntroducePopWindow;

import java.util.Date;

public class ReleaseOtherActivity extends BaseReleaseActivity implements View.OnClickListener {
    private TextView tvNeedCity, tvNeedTime, tvNeedDescribe;
    private EditTextBar etProviderName;
    private EditTextBar etNeedName;
    private TextView tvProviderCity, tvProviderTime, tvProviderDescribe;

    /**
     * One bean serves both modes: area and times are written when picked, name and description
     * only at submit.
     */
    private OtherBean otherBean;
    /**
     * Replaced by a new picker on every tap of a time field.
     */
    private TimeRangePickerView timeRangePicker;

    /**
     * Shared by the need and provider branches of onClick; only one layout is inflated per screen,
     * so only one branch ever creates it.
     */
    private IntroducePopWindow describePopup;


    @Override
    protected void onDataReceived(String data) {
        super.onDataReceived(data);
    }

    @Override
    protected void initView() {
        super.initView();

        // Kept local; onRightClick and onCitySelected read the extra again with the same default,
        // so any value other than 1 means an offer.
        int releaseType = getIntent().getIntExtra("type", 0);
        if (releaseType == 1) {
            super.setTitleBar("其他需求");
            initNeedView();
        } else {
            super.setTitleBar("其他提供");
            initProviderView();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // A non-null "findBean" extra marks edit mode, the same test both submit methods use to
        // choose an update.
        if (getIntent().getSerializableExtra("findBean") != null) {
            findBean = (FindBean) getIntent().getSerializableExtra("findBean");
            otherBean = (OtherBean) findBean.jsonInfoData;
            // "47" is the id submitNeed publishes with, so a need reopens in the need fields; any
            // other id fills the provider fields.
            if (findBean.supplyDemandFeatureId.equals("47")) {
                etNeedName.setText(otherBean.Name);
                tvNeedCity.setText(otherBean.AreaName);
                // The range is shown as two stampToDate values joined by the separator, while the
                // stamps themselves stay in otherBean, so submit resends them unless the picker
                // replaces them.
                tvNeedTime.setText(DataUtil.stampToDate(otherBean.StartTime) + "至" + DataUtil.stampToDate(otherBean.EndTime));
                tvNeedDescribe.setText(otherBean.Depict);
            } else {
                etProviderName.setText(otherBean.Name);
                tvProviderCity.setText(otherBean.AreaName);
                tvProviderTime.setText(DataUtil.stampToDate(otherBean.StartTime) + "至" + DataUtil.stampToDate(otherBean.EndTime));
                tvProviderDescribe.setText(otherBean.Depict);
            }
            // The photo lists are emptied first so the listing's images are not added twice;
            // existing images parsed from ImagesJson also seed allPhotos, and newPhotos starts
            // empty.
            newPhotos.clear();
            existingPhotos.clear();
            allPhotos.clear();
            existingPhotos.addAll(JsonUtil.jsonArrayToList(findBean.ImagesJson));
            allPhotos.addAll(existingPhotos);
            albumAdapter.setLoadType("1");
        } else {
            otherBean = new OtherBean();
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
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
                // Re-reads the extra with the same default as initView, so the submit method
                // matches the inflated layout.
                if (getIntent().getIntExtra("type", 0) == 1) {
                    submitNeed();
                } else {
                    submitProvider();
                }
            }
        });
    }

    @Override
    protected void onCitySelected(String cityId, String name) {
        super.onCitySelected(cityId, name);
        if (getIntent().getIntExtra("type", 0) == 1) {
            // Both branches store the same bean fields; only the view that shows the name differs.
            otherBean.AreaID = cityId;
            otherBean.AreaName = name;
            tvNeedCity.setText(name);
        } else {
            otherBean.AreaID = cityId;
            otherBean.AreaName = name;
            tvProviderCity.setText(name);
        }

    }

    @Override
    protected void onTypeSelected(String typeId, String name) {
        // These layouts have no type field, so nothing is done beyond the base class.
        super.onTypeSelected(typeId, name);

    }

    private void initNeedView() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.modle_release_other_need, null);
        etNeedName = (EditTextBar) inflate.findViewById(R.id.et_need_name);
        tvNeedCity = (TextView) inflate.findViewById(R.id.tv_need_city);
        tvNeedTime = (TextView) inflate.findViewById(R.id.tv_need_time);
        tvNeedDescribe = (TextView) inflate.findViewById(R.id.tv_need_describe);

        // The name field is typed into directly, so only the city, time and description fields get
        // listeners.
        tvNeedCity.setOnClickListener(this);
        tvNeedTime.setOnClickListener(this);
        tvNeedDescribe.setOnClickListener(this);

        mainLayout.addView(inflate);
    }

    private void initProviderView() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.modle_release_other_provider, null);
        etProviderName = (EditTextBar) inflate.findViewById(R.id.et_provider_name);
        tvProviderCity = (TextView) inflate.findViewById(R.id.tv_provider_city);
        tvProviderTime = (TextView) inflate.findViewById(R.id.tv_provider_time);
        tvProviderDescribe = (TextView) inflate.findViewById(R.id.tv_provider_describe);

        tvProviderCity.setOnClickListener(this);
        tvProviderTime.setOnClickListener(this);
        tvProviderDescribe.setOnClickListener(this);

        mainLayout.addView(inflate);
    }

    private void submitNeed() {
        // Stops at the first empty field and shows one toast; nothing is sent until all four pass.
        if (etNeedName.getText().toString().equals("")) {
            Toast.makeText(this, "请填写需求物品名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tvNeedCity.getText().toString().equals("")) {
            Toast.makeText(this, "请选择需求城市", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tvNeedTime.getText().toString().equals("")) {
            Toast.makeText(this, "请选择需求周期", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tvNeedDescribe.getText().toString().equals("")) {
            Toast.makeText(this, "请填写提供需求的描述", Toast.LENGTH_SHORT).show();
            return;
        }

        // Area and times are not copied here; they were written when picked, or came with the
        // edited bean.
        otherBean.Name = etNeedName.getText().toString();
        otherBean.Depict = tvNeedDescribe.getText().toString();

        if (getIntent().getSerializableExtra("findBean") != null) {
            submitUpdate(findBean.infoid, JsonUtil.convertToJson(otherBean));
        } else {
            // A new need is published under "47", the id initData checks to recognise it.
            submitPublish("47", JsonUtil.convertToJson(otherBean));
        }
    }

    private void submitProvider() {
        if (etProviderName.getText().toString().equals("")) {
            Toast.makeText(this, "请填写提供物品名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tvProviderCity.getText().toString().equals("")) {
            Toast.makeText(this, "请选择提供城市", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tvProviderTime.getText().toString().equals("")) {
            Toast.makeText(this, "请选择提供周期", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tvProviderDescribe.getText().toString().equals("")) {
            Toast.makeText(this, "请填写提供物品的描述", Toast.LENGTH_SHORT).show();
            return;
        }

        otherBean.Name = etProviderName.getText().toString();
        otherBean.Depict = tvProviderDescribe.getText().toString();

        if (getIntent().getSerializableExtra("findBean") != null) {
            submitUpdate(findBean.infoid, JsonUtil.convertToJson(otherBean));
        } else {
            // A new offer is published under "42"; when reopened, any id other than "47" fills the
            // provider fields.
            submitPublish("42", JsonUtil.convertToJson(otherBean));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_need_city:
                selectCity();
                break;
            case R.id.tv_need_time:
                // The listener is attached after show; this still works because the selection
                // arrives later, from the picker's own callback.
                timeRangePicker = new TimeRangePickerView(ReleaseOtherActivity.this, TimePickerView.Type.YEAR_MONTH_DAY);
                timeRangePicker.show();
                timeRangePicker.setOnTimeRangeSelectListener(new TimeRangePickerView.OnRangeTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date1, Date date2) {
                        tvNeedTime.setText(DataUtil.getTime(date1) + "至" + DataUtil.getTime(date2));
                        // The stamps are stored at once, and the text in tvNeedTime serves only as
                        // display and as the non-empty check in submitNeed.
                        otherBean.StartTime = DataUtil.dateToStamp(date1);
                        otherBean.EndTime = DataUtil.dateToStamp(date2);
                    }
                });
                break;
            case R.id.tv_need_describe:
                // Seeded from the field's text only when first built; later openings keep the
                // popup's own text.
                if (describePopup == null) {
                    describePopup = new IntroducePopWindow(ReleaseOtherActivity.this);
                    describePopup.setTitle("需求描述");
                    describePopup.setMaxText(2000);
                    describePopup.setContentText(tvNeedDescribe.getText().toString());
                    describePopup.setContentHintText("应包括以下几项：\n 1.需求物品规格描述\n 2.用于何处");
                    describePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            tvNeedDescribe.setText("" + describePopup.getEditTextContent());
                        }
                    });
                }
                describePopup.showAtLocation(tvNeedDescribe, Gravity.CENTER, 0, 0);
                break;

            case R.id.tv_provider_city:
                selectCity();
                break;
            case R.id.tv_provider_time:
                // Same flow as the need range, but the text goes to tvProviderTime.
                timeRangePicker = new TimeRangePickerView(ReleaseOtherActivity.this, TimePickerView.Type.YEAR_MONTH_DAY);
                timeRangePicker.show();
                timeRangePicker.setOnTimeRangeSelectListener(new TimeRangePickerView.OnRangeTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date1, Date date2) {
                        tvProviderTime.setText(DataUtil.getTime(date1) + "至" + DataUtil.getTime(date2));
                        otherBean.StartTime = DataUtil.dateToStamp(date1);
                        otherBean.EndTime = DataUtil.dateToStamp(date2);
                    }
                });
                break;
            case R.id.tv_provider_describe:
                // Same shared popup as the need branch, with a hint listing what an offer
                // description should include.
                if (describePopup == null) {
                    describePopup = new IntroducePopWindow(ReleaseOtherActivity.this);
                    describePopup.setTitle("需求描述");
                    describePopup.setMaxText(2000);
                    describePopup.setContentText(tvProviderDescribe.getText().toString());
                    describePopup.setContentHintText("应包括以下几项：\n 1.提供物品规格描述\n 2.适用于何处\n 3.是否明价提供");
                    describePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Writes the edited description back when the popup closes, which is
                            // what submitProvider later reads.
                            tvProviderDescribe.setText("" + describePopup.getEditTextContent());
                        }
                    });
                }
                describePopup.showAtLocation(tvProviderDescribe, Gravity.CENTER, 0, 0);
                break;
            default:
                break;
        }
    }

}
