/*
 * Builds a release screen for either a talent-recruitment post or a job-seeking post, chosen by
 * the intent's "type" extra: 1 means recruitment, and any other value means job seeking. initView
 * inflates only the matching form into mainLayout. initData fills that form and the photo lists
 * from a serialized FindBean when editing, or creates empty beans otherwise. Field taps open
 * pickers, city selection or popups, whose results write both the visible TextView and the
 * matching bean field. The right title button validates the form, copies the typed text into the
 * bean and sends it as JSON to submitUpdate or submitPublish.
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
import com.fentebex.bean.find.JobFindBean;
import com.fentebex.bean.find.RecruitBean;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.util.date.DataUtil;
import com.fentebex.util.json.JsonUtil;
import com.fentebex.widget.EditTextBar;
import com.fentebex.widget.IntroducePopWindow;
import com.fentebex.widget.SalaryPopWindow;

import java.util.Date;

/*名字：人才招募
目的：发表人才招募/求职*/
public class ReleaseActorActivity extends BaseReleaseActivity implements View.OnClickListener {

    /**
     * Recruitment-form views; they are assigned only by initRecruitView, so they stay null when
     * type is not 1.
     */
    private EditTextBar etJobName;//职位名称
    private TextView tvExperience;//经验要求
    private TextView tvCity;//工作城市
    private TextView tvEducation;//学历
    private EditTextBar etLanguage;//语言要求
    private TextView tvTime;//聘用周期
    private TextView tvPayMoney;//月薪
    private TextView tvJobContent;//职责描述

    /**
     * Job-seeking views; they are assigned only by initHuntView, so they stay null when type is 1.
     */
    private EditTextBar etHuntJobName;//职位名称
    private TextView tvHuntMoney;//期望月薪
    private TextView tvHuntCity;//期望城市
    private TextView tvHuntEducation;//最高学历
    private TextView tvHuntExperience;//工作年限
    private TextView tvHuntAdvantage;//我的优势

    /**
     * Rebuilt on every tap of the hiring-period field rather than reused.
     */
    private TimeRangePickerView timeRangePicker;//时间范围选择器
    /**
     * Serves either the duty-description field or the advantage field. It is created on the first
     * tap, so its title, length limit and starting text come from that first creation.
     */
    private IntroducePopWindow introducePopWindow;//文本输入弹框
    /**
     * Serves either the pay field or the expected-salary field, and is created once on the first
     * tap. Whether it exists also decides if PayType is written at submit.
     */
    private SalaryPopWindow salaryPopWindow;//月薪输入弹框

    /**
     * Routes the next onTypeSelected result: 1 is recruit experience, 2 is recruit education, 3 is
     * hunt education, 4 is hunt experience.
     */
    private int pickerTarget;//选择器目标，用来区分上拉菜单的数据分配
    /**
     * Filled piece by piece from the callbacks and then at submit. In edit mode it is the
     * deserialized bean, so fields the user never touches keep their loaded values.
     */
    private RecruitBean recruitBean;//招聘信息（发表）
    private JobFindBean jobFindBean;//求职信息（发表）

    @Override
    protected void initView() {
        // The base setup runs before the type branch, so it is already done when a form is added
        // to mainLayout.
        super.initView();
        //1为人才招募
        if (getIntent().getIntExtra("type", 0) == 1) {//人才招募
            super.setTitleBar("人才招募");
            initRecruitView();
        } else {//人才求职
            super.setTitleBar("人才求职");
            initHuntView();
        }
    }

    @Override
    protected void onDataReceived(String result) {
        // Only delegates to the base class; no result handling specific to this screen.
        super.onDataReceived(result);
    }

    @Override
    protected void initData() {
        super.initData();
        //编辑信息
        if (getIntent().getSerializableExtra("findBean") != null) {
            // findBean is a base-class field; its infoid is what submitUpdate later receives in
            // edit mode.
            findBean = (FindBean) getIntent().getSerializableExtra("findBean");
            // Feature id "40" marks a recruitment post, the same id submitPublish uses; any other
            // id is read as job seeking. This branch has to agree with the type extra, because
            // only that form's views were inflated.
            if (findBean.supplyDemandFeatureId.equals("40")) {//编辑人才招聘信息
                recruitBean = (RecruitBean) findBean.jsonInfoData;
                //展示数据
                etJobName.setText(recruitBean.Name);
                tvExperience.setText(recruitBean.ExperienceName);
                tvCity.setText(recruitBean.AreaName);
                tvEducation.setText(recruitBean.EducationName);
                etLanguage.setText(recruitBean.Language);
                // The two stamps are shown as dates joined by 至, the same format onTimeSelect
                // writes when the user picks a new range.
                tvTime.setText(DataUtil.stampToDate(recruitBean.StartTime) + "至" + DataUtil.stampToDate(recruitBean.EndTime));
                tvPayMoney.setText(recruitBean.PayMoney);
                tvJobContent.setText(recruitBean.Depict);
            } else {//编辑人才求职信息
                jobFindBean = (JobFindBean) findBean.jsonInfoData;
                //展示数据
                etHuntJobName.setText(jobFindBean.Name);
                tvHuntMoney.setText(jobFindBean.PayMoney);
                tvHuntCity.setText(jobFindBean.AreaName);
                tvHuntEducation.setText(jobFindBean.EducationName);
                tvHuntExperience.setText(jobFindBean.ExperienceName);
                tvHuntAdvantage.setText(jobFindBean.Advantage);
            }

            //展示图片
            newPhotos.clear();
            existingPhotos.clear();
            allPhotos.clear();
            existingPhotos.addAll(JsonUtil.jsonArrayToList(findBean.ImagesJson));
            allPhotos.addAll(existingPhotos);
            // Set only in edit mode; a new post keeps whatever load type the adapter already has.
            albumAdapter.setLoadType("1");

        } else {
            //实例化信息对象
            recruitBean = new RecruitBean();
            jobFindBean = new JobFindBean();
        }
    }


    @Override
    protected void initListener() {
        super.initListener();
        // Left finishes without saving, center does nothing, and right submits the form that
        // matches the type extra.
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
                //1人才招聘
                if (getIntent().getIntExtra("type", 0) == 1) {//人才招聘
                    // The right title button submits. submitRecruit validates and uploads the
                    // recruit form.
                    submitRecruit();
                } else {//人才求职
                    // Any type other than 1 submits the job-seeking form, mirroring the branch in
                    // initView.
                    submitHunt();
                }
            }
        });
    }


    /***
     * 人才招聘菜单*/
    private void initRecruitView() {
        // Inflated with a null parent and then appended to mainLayout beneath whatever the base
        // class put there.
        View view = LayoutInflater.from(this).inflate(R.layout.modle_release_actor_find, null);
        etJobName = (EditTextBar) view.findViewById(R.id.et_job_name);//职位名称
        tvExperience = (TextView) view.findViewById(R.id.tv_experience);//经验要求
        tvCity = (TextView) view.findViewById(R.id.tv_city);//工作城市
        tvEducation = (TextView) view.findViewById(R.id.tv_education);//学历
        etLanguage = (EditTextBar) view.findViewById(R.id.et_language);//语言要求
        tvTime = (TextView) view.findViewById(R.id.tv_time);//聘用周期
        tvPayMoney = (TextView) view.findViewById(R.id.tv_pay_money);//月薪
        tvJobContent = (TextView) view.findViewById(R.id.tv_job_content);//职位描述
        // Only picker and popup fields get click listeners; the job name and language are typed
        // directly into their EditTextBars.
        tvExperience.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        tvEducation.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        tvPayMoney.setOnClickListener(this);
        tvJobContent.setOnClickListener(this);
        mainLayout.addView(view);
    }

    /***
     * 人才求职菜单*/
    private void initHuntView() {
        // Same pattern as initRecruitView, with the job-seeking layout and ids.
        View view = LayoutInflater.from(this).inflate(R.layout.modle_release_actor_hunting, null);
        etHuntJobName = (EditTextBar) view.findViewById(R.id.et_hunt_job_name);//职位名称
        tvHuntMoney = (TextView) view.findViewById(R.id.tv_hunt_money);//期望月薪
        tvHuntCity = (TextView) view.findViewById(R.id.tv_hunt_city);//期望城市
        tvHuntEducation = (TextView) view.findViewById(R.id.tv_hunt_education);//最高学历
        tvHuntExperience = (TextView) view.findViewById(R.id.tv_hunt_experience);//工作年限
        tvHuntAdvantage = (TextView) view.findViewById(R.id.tv_hunt_advantage);//我的优势
        tvHuntMoney.setOnClickListener(this);
        tvHuntCity.setOnClickListener(this);
        tvHuntEducation.setOnClickListener(this);
        tvHuntExperience.setOnClickListener(this);
        tvHuntAdvantage.setOnClickListener(this);
        mainLayout.addView(view);
    }

    /***
     * 提交招聘信息
     * 人才招聘提交*/
    private void submitRecruit() {
        //职位名称
        if (etJobName.getText().toString().equals("")) {
            // Checks run in form order and return at the first empty field, so one tap shows at
            // most one toast.
            Toast.makeText(this, "请填写职位名称", Toast.LENGTH_SHORT).show();
            return;
        }
        //经验要求
        if (tvExperience.getText().toString().equals("")) {
            Toast.makeText(this, "请选择经验要求", Toast.LENGTH_SHORT).show();
            return;
        }
        //工作城市
        if (tvCity.getText().toString().equals("")) {
            Toast.makeText(this, "请选择工作城市", Toast.LENGTH_SHORT).show();
            return;
        }
        //学历
        if (tvEducation.getText().toString().equals("")) {
            Toast.makeText(this, "请选择学历", Toast.LENGTH_SHORT).show();
            return;
        }
        //语言要求
        if (etLanguage.getText().toString().equals("")) {
            Toast.makeText(this, "请填写语言要求", Toast.LENGTH_SHORT).show();
            return;
        }
        //聘用周期
        if (tvTime.getText().toString().equals("")) {
            Toast.makeText(this, "请选择聘用周期", Toast.LENGTH_SHORT).show();
            return;
        }
        //职责描述
        if (tvJobContent.getText().toString().equals("")) {
            Toast.makeText(this, "请填写职责描述", Toast.LENGTH_SHORT).show();
            return;
        }

        //提交招聘信息
        recruitBean.Name = etJobName.getText().toString();//职位名称
        recruitBean.Language = etLanguage.getText().toString();//语言要求
        // The pay text is not among the checks above, so it is copied as is, even when empty.
        recruitBean.PayMoney = tvPayMoney.getText().toString();//月薪
        // PayType is set only if the salary popup was opened on this screen; otherwise the bean's
        // current value stays. For example, a salary type of 2 is stored as "1".
        if(salaryPopWindow!=null){
            recruitBean.PayType=String.valueOf(salaryPopWindow.getSalaryType() - 1);//酬薪方式: 0 per day, 1 per month, as the lists read it
        }
        recruitBean.Depict = tvJobContent.getText().toString();//职责描述

        //上传接口加载
        if (getIntent().getSerializableExtra("findBean") != null) {
            //编辑接口
            submitUpdate(findBean.infoid, JsonUtil.convertToJson(recruitBean));
        } else {
            //提交接口
            submitPublish("40", JsonUtil.convertToJson(recruitBean));//发布招聘信息
        }
    }

    /***
     * 提交求职信息
     * 人才求职提交*/
    private void submitHunt() {
        //职位名称
        if (etHuntJobName.getText().toString().equals("")) {
            // Expected salary is not checked; its popup hint says that leaving it empty means the
            // salary is negotiable.
            Toast.makeText(this, "请填写职位名称", Toast.LENGTH_SHORT).show();
            return;
        }
        //工作城市
        if (tvHuntCity.getText().toString().equals("")) {
            Toast.makeText(this, "请选择工作城市", Toast.LENGTH_SHORT).show();
            return;
        }
        //学历
        if (tvHuntEducation.getText().toString().equals("")) {
            Toast.makeText(this, "请选择学历", Toast.LENGTH_SHORT).show();
            return;
        }
        //工作经验
        if (tvHuntExperience.getText().toString().equals("")) {
            Toast.makeText(this, "请选择工作年限", Toast.LENGTH_SHORT).show();
            return;
        }

        //我的优势
        if (tvHuntAdvantage.getText().toString().equals("")) {
            Toast.makeText(this, "请填写我的优势", Toast.LENGTH_SHORT).show();
            return;
        }
        //提交求职信息
        jobFindBean.Name=etHuntJobName.getText().toString();//职位名称
        jobFindBean.PayMoney=tvHuntMoney.getText().toString();//期望月薪
        if(salaryPopWindow!=null){
            jobFindBean.PayType=String.valueOf(salaryPopWindow.getSalaryType() - 1);//酬薪方式: 0 per day, 1 per month, as the lists read it
        }
        jobFindBean.Advantage=tvHuntAdvantage.getText().toString();//我的优势
        //上传接口加载
        if (getIntent().getSerializableExtra("findBean") != null) {
            // Same edit-or-publish split as submitRecruit, with "41" as the job-seeking feature
            // id.
            submitUpdate(findBean.infoid, JsonUtil.convertToJson(jobFindBean));
        } else {
            submitPublish("41", JsonUtil.convertToJson(jobFindBean));//发布求职信息
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves both forms; ids from the form that was not inflated never reach it.
        switch (v.getId()) {
            case R.id.tv_time://聘用周期
                timeRangePicker = new TimeRangePickerView(ReleaseActorActivity.this, TimePickerView.Type.YEAR_MONTH_DAY);
                timeRangePicker.show();
                // The listener is attached right after show(). A chosen range becomes the visible
                // text plus two stamps in recruitBean.
                timeRangePicker.setOnTimeRangeSelectListener(new TimeRangePickerView.OnRangeTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date start, Date end) {
                        tvTime.setText(DataUtil.getTime(start) + "至" + DataUtil.getTime(end));
                        // Each stamp is parsed back from the same formatted text shown in tvTime,
                        // so the stored value and the display agree.
                        recruitBean.StartTime = DataUtil.dateStringToStamp(DataUtil.getTime(start));
                        recruitBean.EndTime = DataUtil.dateStringToStamp(DataUtil.getTime(end));
                    }
                });
                break;

            case R.id.tv_city://工作城市
                // The chosen city arrives later through onCitySelected.
                selectCity();
                break;

            case R.id.tv_experience://经验要求
                // List "3" is requested for experience here and in the job-seeking form.
                // pickerTarget is set right after, and onTypeSelected reads it to route the user's
                // choice.
                loadTypes("3");
                pickerTarget = 1;
                break;

            case R.id.tv_education://学历
                // List "4" serves education in both forms; target 2 sends the choice to
                // recruitBean.
                loadTypes("4");
                pickerTarget = 2;
                break;

            case R.id.tv_pay_money://月薪
                // setContentText runs only on creation, so later openings show the popup's own
                // last text rather than re-reading the view.
                if (salaryPopWindow == null) {
                    salaryPopWindow = new SalaryPopWindow(this);
                    salaryPopWindow.setTitle("请选择酬薪方式");
                    salaryPopWindow.setContentText(tvPayMoney.getText().toString());
                    salaryPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // The popup's text overwrites the pay view on every dismiss, even when
                            // it is empty.
                            tvPayMoney.setText(salaryPopWindow.getEditTextContent());
                        }
                    });
                }
                salaryPopWindow.showAtLocation(tvPayMoney, Gravity.CENTER, 0, 0);//居中显示弹窗
                break;

            case R.id.tv_job_content://职责描述
                if (introducePopWindow == null) {
                    introducePopWindow = new IntroducePopWindow(this);
                    introducePopWindow.setTitle("职责描述");
                    // Duties allow 2000 characters; the advantage popup below allows 500.
                    introducePopWindow.setMaxText(2000);
                    introducePopWindow.setContentText(tvJobContent.getText().toString());
                    introducePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Concatenating with "" turns the returned content into a String
                            // before setText.
                            tvJobContent.setText("" + introducePopWindow.getEditTextContent());
                        }
                    });
                }
                introducePopWindow.showAtLocation(tvJobContent, Gravity.CENTER, 0, 0);//居中显示弹窗


                break;

            case R.id.tv_hunt_money://期望月薪
                if (salaryPopWindow == null) {
                    salaryPopWindow = new SalaryPopWindow(this);
                    salaryPopWindow.setTitle("请选择酬薪方式");
                    // This hint is set only here, because the recruitment pay branch creates its
                    // own popup without one.
                    salaryPopWindow.setContentHintText("不填写默认为薪酬面议");
                    salaryPopWindow.setContentText(tvHuntMoney.getText().toString());
                    salaryPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            tvHuntMoney.setText(salaryPopWindow.getEditTextContent());
                        }
                    });
                }
                salaryPopWindow.showAtLocation(tvHuntMoney, Gravity.CENTER, 0, 0);//居中显示弹窗
                break;

            case R.id.tv_hunt_city://工作城市
                selectCity();
                break;

            case R.id.tv_hunt_education://学历
                loadTypes("4");
                // Target 3 routes the list "4" choice into jobFindBean's education.
                pickerTarget = 3;
                break;

            case R.id.tv_hunt_experience://工作经验
                loadTypes("3");
                // Target 4 routes the list "3" choice into jobFindBean's experience.
                pickerTarget = 4;
                break;

            case R.id.tv_hunt_advantage://我的优势

                if (introducePopWindow == null) {
                    introducePopWindow = new IntroducePopWindow(this);
                    introducePopWindow.setTitle("我的优势");
                    // Limit is 500 characters, against 2000 for the recruitment duties.
                    introducePopWindow.setMaxText(500);
                    introducePopWindow.setContentText(tvHuntAdvantage.getText().toString());
                    introducePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            tvHuntAdvantage.setText("" + introducePopWindow.getEditTextContent());
                        }
                    });
                }
                introducePopWindow.showAtLocation(tvHuntAdvantage, Gravity.CENTER, 0, 0);//居中显示弹窗
                break;
        }
    }


    /***
     * 城市选中回调
     *
     * @param id
     * @param name*/
    @Override
    protected void onCitySelected(String id, String name) {
        super.onCitySelected(id, name);
        // Routing follows the type extra, not which view was tapped, since both forms call the
        // same selectCity.
        if (getIntent().getIntExtra("type", 0) == 1) {//人才招聘
            tvCity.setText(name);
            recruitBean.AreaName = name;
            recruitBean.AreaID = id;
        } else {//人才求职
            tvHuntCity.setText(name);
            jobFindBean.AreaName = name;
            jobFindBean.AreaID = id;
        }
    }


    /***
     * 选择类型成功数据返回*/
    @Override
    protected void onTypeSelected(String id, String name) {
        super.onTypeSelected(id, name);
        // An unmatched value, such as the initial 0, changes neither bean nor any view.
        switch (pickerTarget) {
            case 1://经验要求
                recruitBean.Experience = id;
                recruitBean.ExperienceName = name;
                tvExperience.setText(name);
                break;
            case 2://学历
                recruitBean.Education = id;
                recruitBean.EducationName = name;
                tvEducation.setText(name);
                break;
            case 3://学历
                jobFindBean.Education = id;
                jobFindBean.EducationName = name;
                tvHuntEducation.setText(name);
                break;
            case 4://经验要求
                jobFindBean.Experience = id;
                jobFindBean.ExperienceName = name;
                tvHuntExperience.setText(name);
                break;
        }
    }
}
