/*
 * Lets the user set a new password for the phone number passed in the launching Intent's mob
 * extra. bindViews wires the two password fields, their show-password checkboxes and the submit
 * button. submit validates both entries locally and posts the mobile number with the hashed and
 * encrypted password. onDataReceived reports the result and closes the screen on success.
 */
package com.fentebex.activity.mine;

import android.support.v4.util.ArrayMap;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.util.encode.MD5;
import com.fentebex.util.encode.RSAUtil;
import com.fentebex.widget.TitleWidget;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:设置新密码
 */

public class ResetPwdActivity extends BaseActivity {

    protected TitleWidget titleWidget;
    private EditText passwordEdit;//输入密码
    private CheckBox showPasswordCheck;//是否显示密码
    private EditText confirmEdit;//输入确认密码
    private CheckBox showConfirmCheck;//是否显示密码
    private TextView submitText;//提交


    /**
     * The reply is not matched against a request URL because this screen only ever posts one
     * request.
     */
    @Override
    protected void onDataReceived(String response) {
        super.onDataReceived(response);
        try {
            JSONObject object=new JSONObject(response);
            if(object.getString("State").equals("1")){
                Toast.makeText(ResetPwdActivity.this,"密码设置成功，请重新登录",Toast.LENGTH_SHORT).show();
                finish();
            }else{
                Toast.makeText(ResetPwdActivity.this,"密码设置失败",Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(ResetPwdActivity.this,"密码设置失败",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reset_pwd);
        initTitle("重设密码");
        bindViews();
    }

    @Override
    protected void initData() {

    }

    protected void initTitle(String title) {
        titleWidget = (TitleWidget) findViewById(R.id.view_title);
        titleWidget.setTitleCenterText(title);
        titleWidget.getCenterTextView().setTextColor(getResources().getColor(R.color.font_black));
        titleWidget.setBackArrowVisible();
        titleWidget.setTitleBackGroundColor(R.color.white);
        titleWidget.setTitleLeftBackGround(R.mipmap.arrow_left_green);
    }

    @Override
    protected void initListener() {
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

            }
        });
    }

    /**
     * Must run after setContentView, which initView calls first, because every lookup here reads
     * the inflated layout.
     */
    private void bindViews() {
        passwordEdit= (EditText) findViewById(R.id.et_new_pwd_first);
        showPasswordCheck= (CheckBox) findViewById(R.id.cb_display_password_first);
        confirmEdit= (EditText) findViewById(R.id.et_new_pwd_second);
        showConfirmCheck= (CheckBox) findViewById(R.id.cb_display_password_second);
        submitText= (TextView) findViewById(R.id.tv_submit);

        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        showConfirmCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    confirmEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    confirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    /**
     * The checks run in order: both fields non-empty, each 6–20 characters, then equal. For
     * example, "abc123" and "abc124" pass the length checks but stop at the mismatch toast.
     */
    private void submit() {
        if(passwordEdit.getText().toString().equals("")){
            Toast.makeText(this,"新密码不能为空",Toast.LENGTH_SHORT).show();
        }else if(confirmEdit.getText().toString().equals("")){
            Toast.makeText(this,"新密码不能为空",Toast.LENGTH_SHORT).show();
        }else if(passwordEdit.getText().toString().length()<6||
        passwordEdit.getText().toString().length()>20){
            Toast.makeText(this,"新密码必须为6-20位",Toast.LENGTH_SHORT).show();
        }else if(confirmEdit.getText().toString().length()<6||
                confirmEdit.getText().toString().length()>20){
            Toast.makeText(this,"新密码必须为6-20位",Toast.LENGTH_SHORT).show();
        }else if(!passwordEdit.getText().toString().equals(confirmEdit.getText().toString())) {
            Toast.makeText(this,"两次输入密码不一致",Toast.LENGTH_SHORT).show();
        }else{
            showLoading();
            Map<String, String> map = new ArrayMap<>();
            // The mobile number comes unchanged from the launching Intent; if the mob extra is
            // absent, the map holds null.
            map.put("mob",getIntent().getStringExtra("mob"));
            // The password is MD5-hashed and then RSA-encrypted, the same way RegisterActivity
            // encodes its password.
            map.put("pwd",RSAUtil.encryptData(MD5.md5(passwordEdit.getText().toString())));
            postKeyValue("http://app.shop.example/message/forget",map,false);
        }

    }
}
