/*
 * Runs the password-recovery step that sends an SMS code to a phone number and checks it before
 * opening ResetPwdActivity. Tapping the get-code view validates the number and requests a server
 * timestamp. When that reply arrives, onDataReceived passes the timestamp to requestVerifyMessage,
 * which posts the encrypted number to the message endpoint. A successful reply stores the returned
 * code and starts a countdown on the get-code view. The next view then compares the typed code and
 * number with verifyCode and verifyMob.
 */
package com.fentebex.activity.mine;

import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import com.fentebex.widget.CountDownTimer;
import com.fentebex.widget.TitleWidget;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText accountInput;
    private EditText codeInput;
    private TextView getCodeView;
    private TextView nextView;
    private TitleWidget titleView;
    private ImageView clearIcon;

    /**
     * Reused for every code request; put overwrites the same three keys, so a second request
     * replaces the earlier values rather than adding to them.
     */
    private Map<String, String> requestParams = new ArrayMap<>();
    private CountDownTimer countDownTimer;
    /**
     * Null until a getcheckmessage reply succeeds, and cleared again whenever a new code is
     * requested, so a code from an earlier request can never satisfy the next-step check.
     */
    private String verifyCode;
    /**
     * Captured when the code is requested, so editing the number afterwards makes the next-step
     * check fail even with the right code.
     */
    private String verifyMob;//验证码发往的手机号码
    @Override
    protected void onDataReceived(String result) {
        super.onDataReceived(result);

        // Only a State of "1" moves on to the SMS request; any other state, or unparsable JSON,
        // stops the flow without a message.
        if (requestUrl == "http://app.example/basisdata/getts") {
            try {
                JSONObject object = new JSONObject(result);
                if (object.getString("State").equals("1")) {
                    requestVerifyMessage(object.getString("SuccessData"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestUrl == "http://app.example/message/getcheckmessage") {
            try {
                JSONObject object = new JSONObject(result);
                if (object.getString("State").equals("1")) {
                    verifyCode = object.getString("Verify");
                    // 60 * 1000 ms total with 1000 ms ticks gives 60 one-second steps shown on
                    // getCodeView.
                    countDownTimer = new CountDownTimer(60 * 1000, 1000, getCodeView);
                    countDownTimer.start();
                } else {
                    // Every non-"1" state is reported as an unregistered user.
                    Toast.makeText(this, "此用户没有注册，请先注册！", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_forget_pwd);
        titleView = (TitleWidget) findViewById(R.id.view_title);
        accountInput = (EditText) findViewById(R.id.et_account);
        codeInput = (EditText) findViewById(R.id.et_code);
        getCodeView = (TextView) findViewById(R.id.tv_get_code);
        nextView = (TextView) findViewById(R.id.tv_next);
        // Despite the resource id, this icon only signals a valid mobile number, as
        // afterTextChanged sets below.
        clearIcon = (ImageView) findViewById(R.id.iv_collect);
    }

    @Override
    protected void initData() {
        titleView.setTitleCenterText("忘记密码");
        // Uses titleView, which initView assigns, so initView has to have run first.
        titleView.getCenterTextView().setTextColor(getResources().getColor(R.color.font_black));
        titleView.setBackArrowVisible();
        titleView.setTitleBackGroundColor(R.color.white);
        titleView.setTitleLeftBackGround(R.mipmap.arrow_left_green);

    }

    @Override
    protected void initListener() {
        getCodeView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        titleView.setOnTitleCLickListener(new OnTitleCLickListener() {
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
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit, so the icon appears and disappears as the number
                // becomes valid or invalid.
                if (AccountMatchUtil.isMobileNum(s.toString())) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code:
                // Empty input is tested before the format check so it gets its own message.
                if (accountInput.getText().toString().equals("")) {
                    Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                } else if (AccountMatchUtil.isMobileNum(accountInput.getText().toString())) {
                    requestTimestamp();
                } else {
                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_next:
                // All three must hold; example: a code requested for one number and the number
                // then changed to another fails the last test and falls to the incorrect-code
                // message.
                if (verifyCode != null && verifyCode.equals(codeInput.getText().toString())
                        && accountInput.getText().toString().equals(verifyMob)) {
                    Intent intent = new Intent(this, ResetPwdActivity.class);
                    intent.putExtra("mob", accountInput.getText().toString());
                    startActivity(intent);
                    finish();
                } else if (accountInput.getText().toString().equals("")) {
                    Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "验证码输入不正确", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * 用时间戳请求短信验证码
     */
    private void requestVerifyMessage(String ts) {
        // Reset before sending so a failed or pending request leaves no code that could pass the
        // next-step check.
        verifyCode = null;
        verifyMob = accountInput.getText().toString();
        requestParams.put("mob", RSAUtil.encryptData(verifyMob));
        // The ts value is "300" prefixed to the server timestamp, then encrypted; md is the MD5 of
        // "300" joined with the constant shown.
        requestParams.put("ts", RSAUtil.encryptData("300" + ts));
        requestParams.put("md", MD5.md5("300"+ "YOUR_SIGN_SALT"));
        postUrl("http://app.example/message/getcheckmessage", requestParams, true);
    }

    private void requestTimestamp() {
        // First step of the code flow; its reply is handled in the getts branch of onDataReceived.
        postKeyValue("http://app.example/basisdata/getts", null, false);
    }
}
