/*
 * Shows a phone-and-password login screen, checks the input, posts the credentials, and on success
 * saves the returned key and signs in to the Hyphenate chat client before sending the main-screen
 * broadcast and closing the host activity. BaseFragment's initViews fills the view fields that
 * initData and initEvents then use. A login tap runs onClick, then requestLogin, then onResult,
 * then loginChatClient, whose callbacks end in sendMainFlagBroadcast or an error toast. The
 * loading indicator shown in onClick spans both network steps, so every end branch must call
 * hideLoading. The saved "loginKey" and the cached "minePhone" are read later by MineFragment.
 */
package com.fentebex.fragment.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentebex.R;
import com.fentebex.activity.mine.ForgetPwdActivity;
import com.fentebex.activity.mine.RegisterActivity;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.fragment.base.BaseFragment;
import com.fentebex.util.encode.MD5;
import com.fentebex.util.encode.RSAUtil;
import com.fentebex.util.match.AccountMatchUtil;
import com.fentebex.util.store.SharedPreferencesUtils;
import com.fentebex.widget.TitleWidget;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：登录页面
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 手机号
     */
    private EditText accountInput;
    /**
     * 密码
     */
    private EditText passwordInput;
    /**
     * 登录
     */
    private TextView loginText;
    /**
     * 注册
     */
    private TextView registerText;
    /**
     * 忘记密码
     */
    private TextView forgetPasswordText;
    /**
     * 密文和明文显示切换
     */
    private CheckBox showPasswordCheck;
    /**
     * 手机验证是否正确的图标
     */
    private ImageView mobileValidIcon;

    /**
     * 标题
     */
    private TitleWidget titleWidget;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view; the
        // container only supplies layout parameters.
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    protected void initViews(View view) {
        accountInput = (EditText) view.findViewById(R.id.et_account);
        passwordInput = (EditText) view.findViewById(R.id.et_password);
        showPasswordCheck = (CheckBox) view.findViewById(R.id.cb_display_password);
        forgetPasswordText = (TextView) view.findViewById(R.id.tv_forget_password);
        loginText = (TextView) view.findViewById(R.id.tv_login);
        titleWidget = (TitleWidget) view.findViewById(R.id.view_title);
        registerText = (TextView) view.findViewById(R.id.tv_register);
        // The tick that marks a valid phone number is the view with id iv_collect.
        mobileValidIcon = (ImageView) view.findViewById(R.id.iv_collect);
    }

    @Override
    protected void initData() {
        titleWidget.setBackArrowVisible();
        // The left title button shows the close icon, and its click (see onLeftClick) closes the
        // whole activity.
        titleWidget.setTitleLeftBackGround(R.mipmap.close);
        titleWidget.setTitleBackGroundColor(R.color.white);
    }

    @Override
    protected void initEvents() {
        loginText.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        // 密文和明文切换
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 显示为明文
                if (isChecked) {
                    // HideReturnsTransformationMethod shows the typed characters, so a checked box
                    // makes the password readable; unchecking puts back dot masking.
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 显示为密文
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        titleWidget.setOnTitleCLickListener(new OnTitleCLickListener() {
            @Override
            public void onLeftClick() {
                // This finishes the host activity, not just this fragment.
                getActivity().finish();
            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
        //监听手机号输入
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, so the tick shows only while the whole text passes
                // isMobileNum; while a number is half typed it stays hidden.
                if (AccountMatchUtil.isMobileNum(s.toString())) {
                    mobileValidIcon.setVisibility(View.VISIBLE);
                } else {
                    mobileValidIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                // Checks run in a fixed order: empty phone, then empty password, then phone
                // format. A blank-but-spaced entry is not equal to "" and so reaches the format
                // check.
                if (accountInput.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
                } else if (passwordInput.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (AccountMatchUtil.isMobileNum(accountInput.getText().toString())) {
                        // The loading indicator stays up until onResult fails or a chat callback
                        // finishes.
                        showLoading("登录中...");
                        requestLogin();
                    } else {
                        Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(getActivity(), ForgetPwdActivity.class));
                break;
            case R.id.tv_register:
                startActivity(new Intent(getActivity(), RegisterActivity.class));
                break;
        }
    }

    /**
     * 登录
     */
    private void requestLogin() {
        Map<String, String> map = new ArrayMap<>();
        map.put("phone", accountInput.getText().toString());
        try {
            // The password is MD5-hashed and the hash RSA-encrypted, so the map never holds the
            // typed text.
            map.put("pwd", RSAUtil.encryptData(MD5.md5(passwordInput.getText().toString())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply is handled in onResult, which expects the State, SuccessData and Msg fields.
        postKeyValue("http://app.shop.example/User/Login", map, false);
    }

    @Override
    protected void onResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("State").equals("1")) {
                // State "1" means success; SuccessData is kept under "loginKey", which
                // MineFragment encrypts and sends as "key" on its own requests.
                SharedPreferencesUtils.saveValue(getActivity(), "loginKey", jsonObject.getString("SuccessData"));
                // MineFragment reads this number back to open the user's own home page.
                cache.put("minePhone", accountInput.getText().toString());
                // Loading is not hidden here because the chat sign-in is a second step that hides
                // it itself.
                loginChatClient();
            } else {
                Toast.makeText(getActivity(), jsonObject.getString("Msg"), Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not valid JSON, or lacks a field, only hides loading, with no
            // message.
            hideLoading();
        }
    }

    /**
     * 登录环信
     */
    private void loginChatClient() {

        // The chat account name is the same phone number used for the server login.
        EMClient.getInstance().login(accountInput.getText().toString(), "<chat-password>", new EMCallBack() {
            @Override
            public void onSuccess() {
                // The callback is not assumed to run on the main thread, so groups and
                // conversations load here and all view and toast work is posted through
                // runOnUiThread.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                LoginFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoginFragment.this.hideLoading();
                        Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
                        sendMainFlagBroadcast();
                    }
                });

            }

            @Override
            public void onError(int code, final String message) {
                LoginFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoginFragment.this.hideLoading();
                        // Adding "" turns a null message into the text "null" instead of failing.
                        Toast.makeText(LoginFragment.this.getActivity(), message + "", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("loginfragment");
        // If the app flag reports a registration that finished while this screen was covered, it
        // goes straight to the main screen; clearing the flag makes this happen once.
        if (app.isRegisterSuccess()) {
            sendMainFlagBroadcast();
            app.setRegisterSuccess(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("loginfragment");
    }

    /**
     * 跳转主页
     */
    private void sendMainFlagBroadcast() {
        Intent intent = new Intent();
        //设置跳转的fragment
        intent.putExtra("flag", 3);
        intent.setAction("com.fentebex_main_flag");
        getActivity().sendBroadcast(intent);
        // Both the chat-success path and the registration path leave the login screen here.
        getActivity().finish();
    }
}
