/*
 * Lets a signed-in user complete their profile (name, job, company, sex, city and avatar) and save
 * it to the server. initData pre-fills the form from the application's cached user bean and seeds
 * submitParams with the current job id, city id and avatar URL. The job, sex and city pickers and
 * the avatar upload then overwrite the matching parts of that shared state. onDataReceived handles
 * both network replies: an avatar upload replaces headPhotoUrl, and a successful save flags the
 * application for a refresh and closes the screen.
 */
package com.fentebex.activity.mine;

import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.fentebex.R;
import com.fentebex.activity.base.BaseTypeActivity;
import com.fentebex.application.FenteBexApplication;
import com.fentebex.bean.mine.UserInfoBean;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.util.encode.RSAUtil;
import com.fentebex.util.store.SharedPreferencesUtils;
import com.fentebex.widget.RoundImageView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：完善个人资料
 */
public class PerfectInformationActivity extends BaseTypeActivity implements View.OnClickListener {

    /**
     * Read once in initData from the application; when it is null the form stays empty and
     * submitParams gets no seeded values.
     */
    private UserInfoBean userInfo;//当前用户信息
    private RelativeLayout headLayout;//头像布局
    private RoundImageView headImage;//头像
    private EditText nameEdit;//姓名
    private RelativeLayout jobLayout;//职位布局
    private TextView jobText;//职位
    private EditText companyEdit;//公司名称
    private RelativeLayout sexLayout;//性别布局
    private TextView sexText;//性别
    private RelativeLayout cityLayout;//城市布局
    private TextView cityText;//城市
    /**
     * Starts as the profile's current avatar and is replaced by the URL returned from an upload;
     * submit refuses to save while it is null or empty.
     */
    private String headPhotoUrl;//头像地址
    /**
     * Shared across callbacks: initData seeds publi, cityid and imgUrl, so a field the user never
     * touches is still sent unchanged. The pickers overwrite publi and cityid, and submit adds
     * Name, Sex, unit, imgUrl and key just before posting.
     */
    private Map<String, String> submitParams = new ArrayMap<>();
    /**
     * Only ever holds the encrypted Ukey; it is refilled before every upload.
     */
    private Map<String, String> uploadParams = new ArrayMap<>();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_perfect_information);
        super.initTitleBar("完善资料");
        // The cast gives initData and the save handler access to the cached user bean and the
        // refresh flag.
        app = (FenteBexApplication) getApplication();
        headLayout = (RelativeLayout) findViewById(R.id.rl_head_img);
        headImage = (RoundImageView) findViewById(R.id.iv_head_img);
        nameEdit = (EditText) findViewById(R.id.et_name);
        jobLayout = (RelativeLayout) findViewById(R.id.rl_job);
        jobText = (TextView) findViewById(R.id.tv_job);
        companyEdit = (EditText) findViewById(R.id.et_company);
        sexLayout = (RelativeLayout) findViewById(R.id.rl_sex);
        sexText = (TextView) findViewById(R.id.tv_sex);
        cityLayout = (RelativeLayout) findViewById(R.id.rl_city);
        cityText = (TextView) findViewById(R.id.tv_city);
        headLayout.setOnClickListener(this);
        jobLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        userInfo = app.getUserInfoBean();
        if (userInfo != null) {
            loadCircleImage(userInfo.headPhoto, headImage, getResources().getInteger(R.integer.thumbnail));
            nameEdit.setText(userInfo.myName);
            jobText.setText(userInfo.Name);
            companyEdit.setText(userInfo.punit);
            // The stored sex value "false" is shown as 男 and any other value as 女. submit maps the
            // text back, with 男 becoming "0", so a profile holding "false" is resubmitted as Sex
            // "0".
            if (userInfo.sex.equals("false")) {
                sexText.setText("男");
            } else {
                sexText.setText("女");
            }
            cityText.setText(userInfo.cityName);
            submitParams.put("publi", userInfo.publishIdentity);
            submitParams.put("cityid", userInfo.cityID);
            submitParams.put("imgUrl", userInfo.headPhoto);
            headPhotoUrl = userInfo.headPhoto;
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
                // The right title action saves the form, while the left one closes the screen
                // without saving.
                submit();
            }
        });
    }

    /**
     * The checks run in a fixed order and only the first failure shows a toast. With both company
     * and name empty, only the company message appears. Length limits are checked only after the
     * emptiness checks, so a 21-character name passes the first test and is rejected by the later
     * one.
     */
    private void submit() {
        if (companyEdit.getText().toString().equals("")) {
            Toast.makeText(this, "请填写公司名称", Toast.LENGTH_SHORT).show();
        } else if (nameEdit.getText().toString().equals("")) {
            Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
        } else if (jobText.getText().toString().equals("")) {
            Toast.makeText(this, "请选择职位", Toast.LENGTH_SHORT).show();
        } else if (sexText.getText().toString().equals("")) {
            Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
        } else if (cityText.getText().toString().equals("")) {
            Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
        } else if (headPhotoUrl == null || headPhotoUrl.equals("")) {
            Toast.makeText(this, "请上传头像", Toast.LENGTH_SHORT).show();
        } else if (nameEdit.getText().toString().length() > 20) {
            Toast.makeText(this, "名字长度不能超过20字符", Toast.LENGTH_SHORT).show();
        } else if (companyEdit.getText().toString().length() > 20) {
            Toast.makeText(this, "公司名称不能超过20字符", Toast.LENGTH_SHORT).show();
        } else {
            // Every branch of the save reply in onDataReceived dismisses this dialog.
            showLoadingDialog("保存中");
            submitParams.put("Name", nameEdit.getText().toString());
            if (sexText.getText().toString().equals("男")) {
                submitParams.put("Sex", "0");
            } else {
                submitParams.put("Sex", "1");
            }
            submitParams.put("unit", companyEdit.getText().toString());
            if (headPhotoUrl != null) {
                submitParams.put("imgUrl", headPhotoUrl);
            }
            // The login key is read from preferences and RSA-encrypted again on each submit.
            submitParams.put("key", RSAUtil.encryptData(SharedPreferencesUtils.getValue(PerfectInformationActivity.this, "loginKey")));
            postKeyValue("http://app.shop.example/User/Perfect", submitParams, false);
        }
    }

    /**
     * Shows its own loading dialog; the upload branch of onDataReceived closes it in a finally
     * block.
     */
    private void uploadHeadImage(List<PhotoInfo> list) {
        showLoadingDialog("上传中");
        uploadParams.put("Ukey", RSAUtil.encryptData(SharedPreferencesUtils.getValue(PerfectInformationActivity.this, "loginKey")));
        uploadPhotos("http://app.shop.example/file/filesUpload", uploadParams, list);
    }

    @Override
    protected void onDataReceived(String response) {
        super.onDataReceived(response);
        // Chooses the handler from the inherited requestUrl, which tells an avatar-upload reply
        // apart from a profile-save reply.
        if (requestUrl == "http://app.shop.example/file/filesUpload") {
            try {
                // The upload reply is decrypted with the private key before it is parsed, whereas
                // the save reply below is parsed as plain JSON. On State "1", SuccessData becomes
                // the new headPhotoUrl, so the next submit sends the uploaded image.
                JSONObject object = new JSONObject(RSAUtil.decryptByPrivate(response));
                if (object.getString("State").equals("1")) {
                    Toast.makeText(PerfectInformationActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
                    headPhotoUrl = object.getString("SuccessData");
                } else {
                    Toast.makeText(PerfectInformationActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                dismissLoading();
            }
        } else if (requestUrl == "http://app.shop.example/User/Perfect") {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("State").equals("1")) {
                    Toast.makeText(PerfectInformationActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    headPhotoUrl = object.getString("SuccessData");
                    dismissLoading();
                    // Raises the application's refresh-mine flag before this screen closes.
                    app.setRefreshMine(true);
                    finish();
                } else {
                    Toast.makeText(PerfectInformationActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    dismissLoading();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dismissLoading();
            }
        }
    }

    @Override
    protected void onTypeSelected(String typeId, String typeName) {
        super.onTypeSelected(typeId, typeName);
        // count was set in onClick when the picker opened. Case 1 is the job picker, whose typeId
        // is stored as publi. Case 2 is the sex picker, which only changes the label; submit turns
        // that label into Sex.
        switch (count) {
            case 1:
                jobText.setText("" + typeName);
                submitParams.put("publi", typeId);
                break;
            case 2:
                sexText.setText(typeName);
                break;
        }
    }

    @Override
    protected void onCitySelected(String cityId, String cityName) {
        super.onCitySelected(cityId, cityName);
        // The city id replaces the one seeded from the profile, so the name shown and the id
        // submitted stay in step.
        cityText.setText("" + cityName);
        submitParams.put("cityid", cityId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_head_img:
                showPhotoPopup();
                break;
            case R.id.rl_job:
                // count records which picker was opened, so onTypeSelected can route the user's
                // choice to the right field.
                loadTypePicker("8");
                count = 1;
                break;
            case R.id.rl_sex:
                loadTypePicker(GENDER_TYPE_ID);
                count = 2;
                break;
            case R.id.rl_city:
                selectCity();
                break;
        }
    }

    @Override
    protected void onPhotosSelected(List<PhotoInfo> list) {
        super.onPhotosSelected(list);
        // Only the first photo is previewed, but the whole list goes to the upload.
        loadLocalCircleImage(list.get(0).getPhotoPath(), headImage);
        uploadHeadImage(list);
    }
}
