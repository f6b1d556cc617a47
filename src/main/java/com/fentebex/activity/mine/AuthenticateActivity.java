/*
 * Drives one of two certification forms, personal or agency, chosen by the "type" intent extra.
 * initView inflates only that form into mainLayout, and the title bar's right button runs the
 * matching validate-and-submit method. Field taps open a year or type list through loadTypes, a
 * date picker, or lazily built text popups. selectedFieldType remembers which field a later
 * onTypeSelected call fills. Agency submission also needs a document photo. It is uploaded first
 * through onPhotosSelected, and its returned URL is kept in uploadedImageUrl. Both network replies
 * come back through onDataReceived, which tells them apart by requestUrl.
 */
package com.fentebex.activity.mine;

import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.fentebex.R;
import com.fentebex.activity.release.BaseReleaseActivity;
import com.fentebex.bean.mine.AgencyAuthenticateBean;
import com.fentebex.bean.mine.PersonalAuthenticateBean;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.util.date.DataUtil;
import com.fentebex.util.encode.RSAUtil;
import com.fentebex.util.json.JsonUtil;
import com.fentebex.util.store.SharedPreferencesUtils;
import com.fentebex.widget.EditTextBar;
import com.fentebex.widget.IntroducePopWindow;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人&&机构认证页面
 */

public class AuthenticateActivity extends BaseReleaseActivity implements View.OnClickListener {
    // 个人信息
    private PersonalAuthenticateBean personalBean = new PersonalAuthenticateBean();
    /**
     * Personal-form widgets. They are bound only when type is "1", and stay null otherwise.
     */
    private EditTextBar nameInput, schoolInput, companyInput, qqInput, weChatInput;
    private TextView birthdayView, worksView, introductionView, workStartView;
    private TimePickerView birthdayPicker;
    private IntroducePopWindow worksPopWindow, introPopWindow;

    // 机构信息
    private AgencyAuthenticateBean agencyBean = new AgencyAuthenticateBean();
    /**
     * Agency-form widgets. They are bound only when type is not "1".
     */
    private EditTextBar agencyNameInput, agencyQqInput, agencyWeChatInput, agencyWebsiteInput;
    private TextView agencyYearsView, agencyWorksView, agencyJobView, agencyIntroView, agencyAreaView;
    private ImageView documentImageView;
    /**
     * Reused for every certification post, so each submit overwrites the same "data", "cerType"
     * and "key" entries.
     */
    private Map<String, String> requestParams = new ArrayMap<>();
    /**
     * Empty until an upload reply reports State "1". submitAgency refuses to post while it is
     * empty or null.
     */
    private String uploadedImageUrl = "";
    private IntroducePopWindow areaPopWindow;

    // 当前正在选择的字段
    private int selectedFieldType;
    /**
     * Reused across uploads; only the "Ukey" entry is written, and it is overwritten each time.
     */
    private Map<String, String> documentUploadParams = new ArrayMap<>();

    @Override
    protected void onDataReceived(String data) {
        super.onDataReceived(data);
        // This branch handles the certification reply, which is parsed as plain JSON.
        if (requestUrl == "http://app.shop.example/user/Certification") {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getString("State").equals("1")) {
                    Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                    // Sets the app-level refresh flag before closing, so it is set only when the
                    // server reported success.
                    app.setNeedReFreshAuthenticate(true);
                    finish();
                } else {
                    Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestUrl == "http://app.shop.example/file/filesUpload") {
            try {
                // The upload reply is decrypted with the private key before parsing, unlike the
                // certification reply. A decryption result that is not JSON lands in the catch and
                // shows the failure toast.
                JSONObject jsonObject = new JSONObject(RSAUtil.decryptByPrivate(data));
                if (jsonObject.getString("State").equals("1")) {
                    Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
                    // SuccessData holds the stored document's URL, which submitAgency later sends
                    // as agencyBean.Image.
                    uploadedImageUrl = jsonObject.getString("SuccessData");
                } else {
                    Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
            } finally {
                // Always hides the loading indicator that uploadDocumentImage showed, whether the
                // upload succeeded or failed.
                dismissLoading();
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Requires the "type" extra to be present. The same test in onRightClick decides which
        // submit method runs, so the form shown and the form submitted always match.
        if (getIntent().getStringExtra("type").equals("1")) {
            super.setTitleBar("个人认证");
            initPersonalView();
        } else {
            super.setTitleBar("机构认证");
            initAgencyView();
        }
    }

    @Override
    protected void initData() {
        super.initData();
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
                // The right title button is the submit action. It re-reads the intent extra rather
                // than storing the choice.
                if (getIntent().getStringExtra("type").equals("1")) {
                    submitPersonal();
                } else {
                    submitAgency();
                }
            }
        });

        hideAlbumView();
    }

    @Override
    protected void onTypeSelected(String id, String typeName) {
        super.onTypeSelected(id, typeName);
        // selectedFieldType is set in onClick when a list-backed field is tapped. For example,
        // tapping tv_agency_time sets 2, so the chosen name goes into agencyBean.Years and
        // agencyYearsView. A value of 0, meaning nothing tapped yet, matches no case and is
        // ignored.
        switch (selectedFieldType) {
            case 1:
                // The industry is the only choice that also keeps its id, in Industryid.
                agencyBean.Industryid = id;
                agencyBean.IndustryidName = typeName;
                agencyJobView.setText(typeName);
                break;
            case 2:
                agencyBean.Years = typeName;
                agencyYearsView.setText(typeName);
                break;
            case 3:
                personalBean.Years = typeName;
                workStartView.setText(typeName);
                break;
        }
    }

    @Override
    protected void onCitySelected(String id, String name) {
        super.onCitySelected(id, name);
    }

    /**
     * 加载个人认证页面并初始化
     */
    private void initPersonalView() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_authenticate_personal, null);
        nameInput = (EditTextBar) view.findViewById(R.id.et_name);
        birthdayView = (TextView) view.findViewById(R.id.tv_personal_birthday);
        workStartView = (TextView) view.findViewById(R.id.tv_personal_job_time);
        schoolInput = (EditTextBar) view.findViewById(R.id.et_school);
        companyInput = (EditTextBar) view.findViewById(R.id.et_company);
        qqInput = (EditTextBar) view.findViewById(R.id.et_qq);
        weChatInput = (EditTextBar) view.findViewById(R.id.et_we_chat);
        worksView = (TextView) view.findViewById(R.id.tv_work);
        introductionView = (TextView) view.findViewById(R.id.tv_introduction);

        birthdayView.setOnClickListener(this);
        workStartView.setOnClickListener(this);
        worksView.setOnClickListener(this);
        introductionView.setOnClickListener(this);
        mainLayout.addView(view);
    }

    /**
     * 加载机构认证页面并初始化
     */
    private void initAgencyView() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_authenticate_agency, null);
        agencyNameInput = (EditTextBar) view.findViewById(R.id.et_agency_name);
        agencyJobView = (TextView) view.findViewById(R.id.tv_agency_job);
        agencyYearsView = (TextView) view.findViewById(R.id.tv_agency_time);
        agencyAreaView = (TextView) view.findViewById(R.id.tv_agency_area);
        agencyWebsiteInput = (EditTextBar) view.findViewById(R.id.et_agency_company_address);
        agencyQqInput = (EditTextBar) view.findViewById(R.id.et_agency_qq);
        agencyWeChatInput = (EditTextBar) view.findViewById(R.id.et_agency_we_chat);
        agencyWorksView = (TextView) view.findViewById(R.id.tv_agency_work);
        agencyIntroView = (TextView) view.findViewById(R.id.tv_agency_introduction);
        documentImageView = (ImageView) view.findViewById(R.id.iv_document);

        agencyJobView.setOnClickListener(this);
        agencyYearsView.setOnClickListener(this);
        agencyAreaView.setOnClickListener(this);
        agencyWorksView.setOnClickListener(this);
        agencyIntroView.setOnClickListener(this);
        documentImageView.setOnClickListener(this);
        mainLayout.addView(view);

    }

    /**
     * 校验并提交个人认证所需参数
     */

    private void submitPersonal() {
        // Fields are checked in on-screen order. The first empty one shows its toast and stops the
        // method, so nothing is sent until every field has text.
        if (nameInput.getText().toString().equals("")) {
            Toast.makeText(this, "请填写真实姓名", Toast.LENGTH_SHORT).show();
        } else if (birthdayView.getText().toString().equals("")) {
            Toast.makeText(this, "请选择生日时间", Toast.LENGTH_SHORT).show();
        } else if (workStartView.getText().toString().equals("")) {
            Toast.makeText(this, "请选择入行年份", Toast.LENGTH_SHORT).show();
        } else if (schoolInput.getText().toString().equals("")) {
            Toast.makeText(this, "请填写毕业院校", Toast.LENGTH_SHORT).show();
        } else if (companyInput.getText().toString().equals("")) {
            Toast.makeText(this, "请填写所属公司", Toast.LENGTH_SHORT).show();
        } else if (qqInput.getText().toString().equals("")) {
            Toast.makeText(this, "请填写QQ号", Toast.LENGTH_SHORT).show();
        } else if (weChatInput.getText().toString().equals("")) {
            Toast.makeText(this, "请填写微信号", Toast.LENGTH_SHORT).show();
        } else if (worksView.getText().toString().equals("")) {
            Toast.makeText(this, "请填写代表作品", Toast.LENGTH_SHORT).show();
        } else if (introductionView.getText().toString().equals("")) {
            Toast.makeText(this, "请填写自我介绍", Toast.LENGTH_SHORT).show();
        } else {
            personalBean.Name = nameInput.getText().toString();
            // Converts the birthday text to a timestamp. That text was written by DataUtil.getTime
            // in the picker callback, so the two DataUtil methods must agree on the date format.
            personalBean.Birthday = DataUtil.dateStringToStamp(birthdayView.getText().toString());  // 时间戳
            personalBean.Years = workStartView.getText().toString();
            personalBean.School = schoolInput.getText().toString();
            personalBean.Company = companyInput.getText().toString();
            personalBean.QQNum = qqInput.getText().toString();
            personalBean.Weixin = weChatInput.getText().toString();
            personalBean.Works = worksView.getText().toString();
            personalBean.Introduce = introductionView.getText().toString();
            // No header photo is collected on this form, so an empty string is always sent.
            personalBean.headerPhoto = "";
            submitCertification("1", JsonUtil.convertToJson(personalBean));
        }
    }

    /**
     * 校验并提交机构认证所需参数
     */
    private void submitAgency() {
        if (agencyNameInput.getText().toString().equals("")) {
            Toast.makeText(this, "请填写公司名称", Toast.LENGTH_SHORT).show();
        } else if (agencyJobView.getText().toString().equals("")) {
            Toast.makeText(this, "请选择所属行业", Toast.LENGTH_SHORT).show();
        } else if (agencyYearsView.getText().toString().equals("")) {
            Toast.makeText(this, "请选择成立年份", Toast.LENGTH_SHORT).show();
        } else if (agencyAreaView.getText().toString().equals("")) {
            Toast.makeText(this, "请填写公司地址", Toast.LENGTH_SHORT).show();
        } else if (agencyWebsiteInput.getText().toString().equals("")) {
            Toast.makeText(this, "请填写公司网址", Toast.LENGTH_SHORT).show();
        } else if (agencyQqInput.getText().toString().equals("")) {
            Toast.makeText(this, "请填写QQ号", Toast.LENGTH_SHORT).show();
        } else if (agencyWeChatInput.getText().toString().equals("")) {
            Toast.makeText(this, "请填写微信号", Toast.LENGTH_SHORT).show();
        } else if (agencyWorksView.getText().toString().equals("")) {
            Toast.makeText(this, "请填写代表作品", Toast.LENGTH_SHORT).show();
        } else if (agencyIntroView.getText().toString().equals("")) {
            Toast.makeText(this, "请填写公司简介", Toast.LENGTH_SHORT).show();
        } else {
            // The document check comes after all text checks, so its toast appears only once every
            // text field is filled.
            if (uploadedImageUrl == null || uploadedImageUrl.equals("")) {
                Toast.makeText(this, "请上传证件", Toast.LENGTH_SHORT).show();
                return;
            }
            agencyBean.Name = agencyNameInput.getText().toString();
            agencyBean.Years = agencyYearsView.getText().toString();
            agencyBean.Address = agencyAreaView.getText().toString();
            agencyBean.WebSite = agencyWebsiteInput.getText().toString();
            agencyBean.QQnum = agencyQqInput.getText().toString();
            agencyBean.Weixin = agencyWeChatInput.getText().toString();
            agencyBean.Works = agencyWorksView.getText().toString();
            agencyBean.ProFiles = agencyIntroView.getText().toString();
            agencyBean.Image = uploadedImageUrl;
            // The first argument becomes cerType: "1" for personal, as in submitPersonal, and "2"
            // for agency.
            submitCertification("2", JsonUtil.convertToJson(agencyBean));
        }
    }

    /**
     * 提交认证
     */
    private void submitCertification(String type, String json) {
        try {
            // The bean's JSON is encrypted with RSAUtil.encrypt and sent as "data". If encryption
            // throws, a failure toast is shown and nothing is posted.
            requestParams.put("data", RSAUtil.encrypt(json.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
            return;
        }
        requestParams.put("cerType", type);
        // Here the login key is sent as app.getLoginKey() returns it. The upload request instead
        // encrypts the stored key.
        requestParams.put("key", app.getLoginKey());
        // The reply is handled by the first branch of onDataReceived.
        postKeyValue("http://app.shop.example/user/Certification", requestParams, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agency_job:
                // The chosen entry arrives later through onTypeSelected, which uses
                // selectedFieldType to route it.
                loadTypes("9"); // 行业
                selectedFieldType = 1;
                break;
            case R.id.tv_agency_time:
                loadTypes(TYPE_YEAR);
                selectedFieldType = 2;
                break;
            case R.id.tv_agency_area:
                // Each popup is built once and reused, so text typed earlier is still there when
                // it is reopened. The dismiss listener copies the popup text into the field, and
                // concatenating "" turns the result into a String.
                if (areaPopWindow == null) {
                    areaPopWindow = new IntroducePopWindow(this);
                    areaPopWindow.setTitle("公司地址");
                    // Address and works are capped at 200 characters; the introduction popups
                    // below allow 1000.
                    areaPopWindow.setMaxText(200);
                    areaPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            agencyAreaView.setText(areaPopWindow.getEditTextContent() + "");
                        }
                    });
                }
                areaPopWindow.showAtLocation(agencyAreaView, Gravity.CENTER, 0, 0);
                break;
            case R.id.tv_agency_work:
                // worksPopWindow and introPopWindow are shared with the personal branch. Only one
                // form is inflated per activity, so each popup is only ever bound to that form's
                // view.
                if (worksPopWindow == null) {
                    worksPopWindow = new IntroducePopWindow(this);
                    worksPopWindow.setTitle("代表作品");
                    worksPopWindow.setMaxText(200);
                    worksPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            agencyWorksView.setText(worksPopWindow.getEditTextContent() + "");
                        }
                    });
                }
                worksPopWindow.showAtLocation(agencyWorksView, Gravity.CENTER, 0, 0);
                break;
            case R.id.tv_agency_introduction:
                if (introPopWindow == null) {
                    introPopWindow = new IntroducePopWindow(this);
                    introPopWindow.setTitle("公司简介");
                    introPopWindow.setMaxText(1000);
                    introPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            agencyIntroView.setText(introPopWindow.getEditTextContent() + "");
                        }
                    });
                }
                introPopWindow.showAtLocation(agencyIntroView, Gravity.CENTER, 0, 0);
                break;
            case R.id.iv_document:
                // The chosen photo comes back through onPhotosSelected, which previews and uploads
                // it.
                showPhotoPopup();
                break;
            case R.id.tv_personal_birthday:
                if (birthdayPicker == null) {
                    birthdayPicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
                }
                birthdayPicker.show();
                // The listener is set again on every tap, replacing the previous one. The picked
                // date is formatted by DataUtil.getTime into the text that submitPersonal later
                // parses.
                birthdayPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        birthdayView.setText(DataUtil.getTime(date));
                    }
                });
                break;
            case R.id.tv_personal_job_time:
                // Uses the same year list as the agency year field. Case 3 in onTypeSelected
                // writes the result to personalBean.Years and workStartView.
                loadTypes(TYPE_YEAR);
                selectedFieldType = 3;
                break;
            case R.id.tv_work:
                if (worksPopWindow == null) {
                    worksPopWindow = new IntroducePopWindow(this);
                    worksPopWindow.setTitle("代表作品");
                    worksPopWindow.setMaxText(200);
                    worksPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            worksView.setText(worksPopWindow.getEditTextContent() + "");
                        }
                    });
                }
                worksPopWindow.showAtLocation(worksView, Gravity.CENTER, 0, 0);
                break;
            case R.id.tv_introduction:
                if (introPopWindow == null) {
                    introPopWindow = new IntroducePopWindow(this);
                    introPopWindow.setTitle("自我介绍");
                    introPopWindow.setMaxText(1000);
                    introPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            introductionView.setText(introPopWindow.getEditTextContent() + "");
                        }
                    });
                }
                introPopWindow.showAtLocation(introductionView, Gravity.CENTER, 0, 0);
                break;
        }
    }

    /**
     * 上传照片
     */

    private void uploadDocumentImage(List<PhotoInfo> resultList) {
        showLoading();
        // Ukey is the loginKey from shared preferences, encrypted with RSAUtil.encryptData. The
        // reply is handled by the second branch of onDataReceived.
        documentUploadParams.put("Ukey", RSAUtil.encryptData(SharedPreferencesUtils.getValue(this, "loginKey")));
        uploadPhotos("http://app.shop.example/file/filesUpload", documentUploadParams, resultList);
    }

    @Override
    protected void onPhotosSelected(List<PhotoInfo> resultList) {
        super.onPhotosSelected(resultList);
        // Only the first photo is previewed, so the list must not be empty, but the whole list is
        // passed on for upload.
        Glide.with(this).load("file://" + resultList.get(0).getPhotoPath()).into(documentImageView);
        uploadDocumentImage(resultList);
    }

}
