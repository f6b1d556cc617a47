/*
 * Registers a new account by phone number, verification code and password. Tapping get-code starts
 * a 60-second countdown on the button and runs a two-step request chain: first a server timestamp,
 * then an SMS request signed with that timestamp, whose reply gives the expected code and sets
 * needVerifyCode. attemptRegister checks the password and the code locally, creates a chat account
 * on a worker thread, and posts message 1002 to the base class handler. onReload posts the actual
 * registration. A successful reply stores the login key, caches the phone number and closes the
 * screen.
 */
package com.fentebex.activity.mine;

import android.content.Intent;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.util.encode.MD5;
import com.fentebex.util.encode.RSAUtil;
import com.fentebex.util.match.AccountMatchUtil;
import com.fentebex.util.store.SharedPreferencesUtils;
import com.fentebex.widget.CountDownTimer;
import com.fentebex.widget.TitleWidget;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    protected TitleWidget titleWidget;
    private EditText accountEdit;//手机号码
    private EditText codeEdit;//验证码
    private TextView getCodeText;//获取验证码
    private EditText passwordEdit;//第一次输入密码
    private CheckBox showPasswordCheck;//是否显示密码
    private TextView submitText;//提交
    private TextView termsText;//条款
    private ImageView clearAccountImage;//手机号码格式正确时显示
    private CountDownTimer codeTimer;//验证码定时器
    private TextView backText;
    /**
     * An empty string means no code has arrived yet; attemptRegister rejects every code in that
     * state.
     */
    private String serverVerifyCode="";//服务器返回的验证码
    /**
     * Records the number the code was sent to, so editing the number afterwards makes the code
     * check fail.
     */
    private String verifyPhone;//验证码发往的手机号码
    /**
     * False only when the SMS reply's SuccessData is "0". It decides whether a failed chat-account
     * creation still continues with message 1002.
     */
    private boolean needVerifyCode;
    private Map<String, String> requestParams = new ArrayMap<>();


    @Override
    protected void onDataReceived(String response) {
        super.onDataReceived(response);
        // First step of the chain: a State "1" timestamp reply triggers the signed SMS request.
        if(requestUrl=="http://app.shop.example/basisdata/getts"){
            try {
                JSONObject object=new JSONObject(response);
                if(object.getString("State").equals("1")){
                    requestVerifyCode(object.getString("SuccessData"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(requestUrl=="http://app.shop.example/user/getsms"){
            try {
                JSONObject object=new JSONObject(response);
                // Any SuccessData other than "0", including an unexpected value, sets
                // needVerifyCode to true.
                if(object.getString("SuccessData").equals("0")){
                    needVerifyCode=false;
                }else{
                    needVerifyCode=true;
                }
                // Stores the expected code for the local comparison in attemptRegister.
                serverVerifyCode=object.getString("Verify");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(requestUrl=="http://app.shop.example/user/register"){
            try {
                JSONObject object=new JSONObject(response);
                if(object.getString("State").equals("1")){
                    Toast.makeText(this,"注册成功",Toast.LENGTH_SHORT).show();
                    // The returned Key is saved as loginKey, which later screens read from
                    // preferences and encrypt for authenticated requests.
                    SharedPreferencesUtils.saveValue(this,"loginKey",object.getString("Key"));
                    cache.put("minePhone",accountEdit.getText().toString());
                    app.setRegisterSuccess(true);
                    // Any cached userInfo object is dropped, so no previously cached profile
                    // survives the new registration.
                    if(cache.getAsObject("userInfo")!=null){
                        cache.remove("userInfo");
                    }
                    finish();
                }else{
                    Toast.makeText(this,"注册失败",Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_register);
        initTitle("");

        accountEdit= (EditText) findViewById(R.id.et_account);
        codeEdit= (EditText) findViewById(R.id.et_code);
        getCodeText= (TextView) findViewById(R.id.tv_get_code);
        passwordEdit= (EditText) findViewById(R.id.et_new_pwd_first);
        showPasswordCheck= (CheckBox) findViewById(R.id.cb_display_password_first);
        submitText= (TextView) findViewById(R.id.tv_submit);
        termsText= (TextView) findViewById(R.id.tv_terms);
        clearAccountImage= (ImageView) findViewById(R.id.iv_collect);
        backText= (TextView) findViewById(R.id.tv_back);

    }

    @Override
    protected void initData() {
        getCodeText.setOnClickListener(this);
        submitText.setOnClickListener(this);
        termsText.setOnClickListener(this);
        backText.setOnClickListener(this);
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
        // Checking the box shows the password in plain text, and unchecking it masks it again.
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

        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon is visible only while the text matches a mobile-number pattern, and it
                // is re-checked on every edit.
                if(AccountMatchUtil.isMobileNum(s.toString())){
                    clearAccountImage.setVisibility(View.VISIBLE);
                }else{
                    clearAccountImage.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Sends no parameters; the reply is handled in the first branch of onDataReceived.
     */
    private void requestTimestamp() {
        postKeyValue("http://app.shop.example/basisdata/getts",null,false);
    }

    private void initTitle(String title) {
        titleWidget = (TitleWidget) findViewById(R.id.view_title);
        titleWidget.setTitleCenterText(title);
        titleWidget.setBackArrowVisible();
        titleWidget.getCenterTextView().setTextColor(getResources().getColor(R.color.font_black));
        titleWidget.setBackArrowVisible();
        titleWidget.setTitleBackGroundColor(R.color.white);
        titleWidget.setTitleLeftBackGround(R.mipmap.arrow_left_green);
    }

    private void requestVerifyCode(String timestamp) {
        // Clearing the old code first means a code from an earlier request cannot pass the check
        // while the new request is still pending.
        serverVerifyCode="";
        verifyPhone=accountEdit.getText().toString();
        requestParams.put("Phone", RSAUtil.encryptData(verifyPhone));
        // The timestamp is prefixed with a fixed string before encryption, and md carries an MD5
        // digest of a fixed constant; both are sent with the encrypted phone.
        requestParams.put("ts", RSAUtil.encryptData("100"+timestamp));
        requestParams.put("md", MD5.md5("SMS_SIGN_SECRET"));
        postKeyValue("http://app.shop.example/user/getsms",requestParams,true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_submit:
                attemptRegister();
                break;
            case R.id.tv_get_code:
                if(accountEdit.getText().toString().equals("")){
                    Toast.makeText(this,"手机号码不能为空",Toast.LENGTH_SHORT).show();
                }else{
                    if(AccountMatchUtil.isMobileNum(accountEdit.getText().toString())){
                        // Counts 60,000 ms in 1,000 ms steps, which gives 60 ticks shown on
                        // getCodeText. It starts before the timestamp request, so the countdown
                        // runs even if the requests fail.
                        codeTimer=new CountDownTimer(60*1000,1000,getCodeText);
                        codeTimer.start();
                        requestTimestamp();
                    }else{
                        Toast.makeText(this,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.tv_terms:
                Intent intent=new Intent(this, TermActivity.class);
                intent.putExtra("type","2");
                startActivity(intent);
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    /**
     * Validation order: password present, password length 6–20, then the code. The code check
     * needs a received code, an exact match with the typed code and an unchanged phone number. For
     * example, a 5-character password stops at the length toast before the code is looked at.
     */
    private void attemptRegister() {
        if(passwordEdit.getText().toString().equals("")){
            Toast.makeText(this,"新密码不能为空",Toast.LENGTH_SHORT).show();
        }else if(passwordEdit.getText().toString().length()<6||
                passwordEdit.getText().toString().length()>20){
            Toast.makeText(this,"新密码必须为6-20位",Toast.LENGTH_SHORT).show();
        }else if(serverVerifyCode.equals("")||!serverVerifyCode.equals(codeEdit.getText().toString())
                ||!accountEdit.getText().toString().equals(verifyPhone)){
            Toast.makeText(this,"验证码输入不正确",Toast.LENGTH_SHORT).show();
        }else{
            showLoading();
            // createAccount is a synchronous SDK call, so it runs on a new thread. Success always
            // posts message 1002 to the base class handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EMClient.getInstance().createAccount(accountEdit.getText().toString(), "CHAT_ACCOUNT_PASSWORD");
                        Message msg = createHandler().obtainMessage(1002, "");
                        createHandler().sendMessage(msg);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                        // When needVerifyCode is true, a chat-account failure still posts 1002 as
                        // if it had succeeded; otherwise the user sees a failure toast and the
                        // loading view is dismissed.
                        if(needVerifyCode){
                            Message msg = createHandler().obtainMessage(1002, "");
                            createHandler().sendMessage(msg);
                        }else{
                            // 子线程中不能直接弹出Toast
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(RegisterActivity.this,"注册失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                    dismissLoading();
                                }
                            });
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onReload() {
        super.onReload();
        // Posts the registration: the phone goes as typed, and the password is MD5-hashed and then
        // RSA-encrypted. The reply is handled in the register branch of onDataReceived.
        Map<String,String>map=new ArrayMap<>();
        map.put("Phone",accountEdit.getText().toString());
        map.put("PassWord",RSAUtil.encryptData(MD5.md5(passwordEdit.getText().toString())));
        postKeyValue("http://app.shop.example/user/register",map,true);
    }
}
