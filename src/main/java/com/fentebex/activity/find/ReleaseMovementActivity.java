/*
 * Lets the user write or edit a text movement with photos, built on the shared release screen.
 * When the intent carries a "findBean", initData loads its MovementBean content and existing
 * photos for editing, and the right title button sends an update. Otherwise a new MovementBean is
 * published.
 */
package com.fentebex.activity.find;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fentebex.R;
import com.fentebex.activity.release.BaseReleaseActivity;
import com.fentebex.bean.find.FindBean;
import com.fentebex.bean.find.MovementBean;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.util.json.JsonUtil;

/***
 * 动态发布
 */

public class ReleaseMovementActivity extends BaseReleaseActivity {
    private EditText contentEdit;

    // 业务Bean
    private FindBean editedBean;

    // 影视动态业务Bean
    private MovementBean movement;

    @Override
    protected void initView() {
        super.initView();
        super.setTitleBar("发布动态");
        // contentEdit is created here, and initData sets its text in edit mode, so it relies on
        // this view already existing.
        addContentInput();
    }

    @Override
    protected void initListener() {
        super.initListener();
        setPhotoDescribe("图片展示:");

        // 发布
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
                // Only an exact empty string is rejected; text made only of whitespace is still
                // submitted.
                if (contentEdit.getText().toString().equals("")) {
                    Toast.makeText(ReleaseMovementActivity.this, "请填写发布内容", Toast.LENGTH_SHORT).show();
                } else {
                    movement.content = contentEdit.getText().toString();

                    // Edit mode is decided by the same extra that initData checks, so editedBean
                    // is always set whenever this branch runs.
                    if (getIntent().getSerializableExtra("findBean") != null) {
                        submitUpdate(editedBean.infoid, JsonUtil.convertToJson(movement));
                    } else {
                        submitPublish("48", JsonUtil.convertToJson(movement));
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        if (getIntent().getSerializableExtra("findBean") != null) {
            editedBean = (FindBean) getIntent().getSerializableExtra("findBean");
            movement = (MovementBean) editedBean.jsonInfoData;
            contentEdit.setText(movement.content);
            // Editing starts with no new photos; the stored images go into both existingPhotos and
            // allPhotos, and the adapter is switched to load type "1".
            newPhotos.clear();

            existingPhotos.addAll(JsonUtil.jsonArrayToList(editedBean.ImagesJson));
            allPhotos.addAll(existingPhotos);
            albumAdapter.setLoadType("1");
        } else {
            movement = new MovementBean();
        }
    }

    /***
     * 添加动态内容输入框
     */
    private void addContentInput() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_release_movement, null);
        contentEdit = (EditText) view.findViewById(R.id.et_content);
        mainLayout.addView(view);
    }
}
