/*
 * Builds the form for publishing a new project or editing an existing one, on top of
 * BaseReleaseActivity. initProjectView inflates the project fields into the inherited main layout.
 * initData then either fills those fields and the photo lists from a FindBean passed as the
 * "findBean" extra, or starts a blank FindProjectBean. Clicks open the type list, a date picker or
 * pop-up editors, and each of these writes its result into a label. The title's right button runs
 * submitProject, which validates the labels, copies them into project and sends it as JSON: as an
 * update when the extra exists, otherwise as a new post under "1".
 */
package com.fentebex.activity.release;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.fentebex.R;
import com.fentebex.bean.find.FindBean;
import com.fentebex.bean.find.FindProjectBean;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.util.date.DataUtil;
import com.fentebex.util.json.JsonUtil;
import com.fentebex.widget.EditTextBar;
import com.fentebex.widget.IntroducePopWindow;

import java.util.Date;

/**
 * 发布项目
 */

public class ReleaseProjectActivity extends BaseReleaseActivity implements View.OnClickListener {

    private EditTextBar projectNameBar, moneyBar;
    private TextView typeText, introductionText, endDateText, contentText;
    /**
     * Created on first tap and kept for the activity's life, so text typed in them survives
     * between openings.
     */
    private IntroducePopWindow introductionPopWindow, contentPopWindow;
    /**
     * Record sent on submit; in edit mode the loaded bean is reused, so the type id and name keep
     * their stored values unless a new type is picked.
     */
    private FindProjectBean project;
    /**
     * Built on the first tap of the end date label and reused after that.
     */
    private TimePickerView endDatePicker;

    @Override
    protected void initView() {
        super.initView();
        super.setTitleBar("发布项目");
        initProjectView();
    }

    @Override
    protected void initData() {
        super.initData();
        // The presence of the "findBean" extra is the one switch between editing and publishing,
        // and submitProject tests it again. This branch writes into views found in
        // initProjectView, so initView must have run first.
        if (getIntent().getSerializableExtra("findBean") != null) {
            findBean = (FindBean) getIntent().getSerializableExtra("findBean");
            // The cast means a FindBean carrying any other payload type would throw
            // ClassCastException here.
            project = (FindProjectBean) findBean.jsonInfoData;

            projectNameBar.setText(project.Name);
            moneyBar.setText(project.Money);
            typeText.setText(project.TypeName);
            introductionText.setText(project.Blurb);
            // The stamp becomes date text that submitProject later turns back into a stamp with
            // dateStringToStamp, so the two DataUtil conversions have to agree.
            endDateText.setText(DataUtil.stampToDate(project.EndTime));
            contentText.setText(project.Content);

            // All three photo lists are emptied before loading, so only this post's saved images
            // appear; allPhotos starts as a copy of existingPhotos.
            newPhotos.clear();
            existingPhotos.clear();
            allPhotos.clear();
            existingPhotos.addAll(JsonUtil.jsonArrayToList(findBean.ImagesJson));
            allPhotos.addAll(existingPhotos);
            albumAdapter.setLoadType("1");
        } else {
            // Publish mode starts from an empty bean; its type fields are filled only by
            // onTypeSelected.
            project = new FindProjectBean();
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        // The left button closes without saving; the right button submits.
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
                submitProject();
            }
        });
    }

    private void initProjectView() {
        // Inflated without a parent so it can be added to mainLayout at the end of this method.
        View modleView = LayoutInflater.from(this).inflate(
                R.layout.modle_release_project, null);
        projectNameBar = (EditTextBar) modleView.findViewById(R.id.et_project_name);
        moneyBar = (EditTextBar) modleView.findViewById(R.id.et_money);
        typeText = (TextView) modleView.findViewById(R.id.tv_project_type);
        introductionText = (TextView) modleView.findViewById(R.id.tv_project_introduction);
        endDateText = (TextView) modleView.findViewById(R.id.tv_data);
        contentText = (TextView) modleView.findViewById(R.id.tv_content);

        typeText.setOnClickListener(this);
        introductionText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        contentText.setOnClickListener(this);
        mainLayout.addView(modleView);
    }

    private void submitProject() {
        // Checks run in order and stop at the first failure with a toast: empty name, type, end
        // date, introduction and content, then the length limits. Money is not checked and may be
        // sent as an empty string.
        if (projectNameBar.getText().toString().equals("")) {
            Toast.makeText(this, "请填写项目名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (typeText.getText().toString().equals("")) {
            Toast.makeText(this, "请选择项目类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if (endDateText.getText().toString().equals("")) {
            Toast.makeText(this, "请选择截止日期", Toast.LENGTH_SHORT).show();
            return;
        }
        if (introductionText.getText().toString().equals("")) {
            Toast.makeText(this, "请填写项目简介", Toast.LENGTH_SHORT).show();
            return;
        }
        if (contentText.getText().toString().equals("")) {
            Toast.makeText(this, "请填写项目内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // Limits count Java chars, so an introduction of 101 characters is rejected and 100
        // passes; the pop-up editors are given the same caps of 100 and 2000.
        if (introductionText.getText().toString().length() > 100) {
            Toast.makeText(this, "项目简介不能超过100字", Toast.LENGTH_SHORT).show();
            return;
        }
        if (contentText.getText().toString().length() > 2000) {
            Toast.makeText(this, "项目内容不能超过2000字", Toast.LENGTH_SHORT).show();
            return;
        }
        if (projectNameBar.getText().toString().length() > 30) {
            Toast.makeText(this, "项目名称不能超过30字", Toast.LENGTH_SHORT).show();
            return;
        }
        project.Name = projectNameBar.getText().toString();
        project.Money = moneyBar.getText().toString();
        // The end date lives only as label text until here, where it becomes a stamp; type id and
        // name were already stored by onTypeSelected.
        project.EndTime = DataUtil.dateStringToStamp(endDateText.getText().toString());
        project.Blurb = introductionText.getText().toString();
        project.Content = contentText.getText().toString();
        // findBean is assigned only in initData's edit branch, which runs under this same
        // condition, so it is set whenever it is read here.
        if (getIntent().getSerializableExtra("findBean") != null)
            submitUpdate(findBean.infoid, JsonUtil.convertToJson(project));
        else
            submitPublish("1", JsonUtil.convertToJson(project));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_project_type:
                loadTypes("1");
                break;
            case R.id.tv_data:
                // The picker is built once, but the listener is set again on every tap, replacing
                // the previous one.
                if (endDatePicker == null)
                    endDatePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
                endDatePicker.show();
                endDatePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        endDateText.setText(DataUtil.getTime(date));
                    }
                });
                break;
            case R.id.tv_project_introduction:
                // The window is seeded with the label's text only when it is first built, and
                // later openings show whatever its editor still holds. Dismissing copies the
                // edited text back into the label that submitProject validates.
                if (introductionPopWindow == null) {
                    introductionPopWindow = new IntroducePopWindow(this);
                    introductionPopWindow.setTitle("项目简介");
                    introductionPopWindow.setMaxText(100);
                    introductionPopWindow.setContentText(introductionText.getText().toString());
                    introductionPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            introductionText.setText(introductionPopWindow.getEditTextContent() + "");
                        }
                    });
                }
                introductionPopWindow.showAtLocation(introductionText, Gravity.CENTER, 0, 0);
                break;
            case R.id.tv_content:
                if (contentPopWindow == null) {
                    contentPopWindow = new IntroducePopWindow(this);
                    contentPopWindow.setTitle("项目内容");
                    contentPopWindow.setMaxText(2000);
                    contentPopWindow.setContentText(contentText.getText().toString());
                    // The hint lists the sections the project content is expected to cover.
                    contentPopWindow.setContentHintText("应包括以下几项：\n 1.故事梗概\n 2.导演阐述\n 3.团队简介（摄影、录音、剪辑等）\n" +
                            " 4.演员简介：男女主角\n 5.成功作品（海报或视频链接）");
                    contentPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            contentText.setText(contentPopWindow.getEditTextContent() + "");
                        }
                    });
                }
                contentPopWindow.showAtLocation(introductionText, Gravity.CENTER, 0, 0);
                break;
        }
    }

    @Override
    protected void onTypeSelected(String id, String name) {
        super.onTypeSelected(id, name);
        typeText.setText("" + name);
        project.TypeID = id;
        project.TypeName = name;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
