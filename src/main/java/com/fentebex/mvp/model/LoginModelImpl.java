/*
 * Validates phone and password, posts them to the login endpoint, and on success signs the same
 * account into the chat client. Results reach the caller only through LoginFinish: accountError or
 * pwdError for validation, network and HTTP failures, then onMineSuccess with the raw login
 * response, then onEaseSuccess once the chat login and its data loading finish.
 */
package com.fentebex.mvp.model;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentebex.util.encode.MD5;
import com.fentebex.util.encode.RSAUtil;
import com.fentebex.util.match.AccountMatchUtil;
import com.fentebex.util.network.OKHttpUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LoginModelImpl implements LoginModel {
    @Override
    public void login(final Context context, final String account, String pwd, final LoginFinish loginFinish) {
        // Checks run in order: empty account, empty password, then phone format; the first failure
        // is reported and nothing is sent.
        if (TextUtils.isEmpty(account)) {
            loginFinish.accountError();
        } else if (TextUtils.isEmpty(pwd)) {
            loginFinish.pwdError();
        } else if (!AccountMatchUtil.isMobileNum(account)) {
            loginFinish.accountError();
        } else {
            final Map<String, String> params = new ArrayMap<>();
            params.put("phone", account);
            try {
                // The password is MD5-hashed and the hash RSA-encrypted; if that throws, pwd is
                // left out of the map and the request still goes out.
                params.put("pwd", RSAUtil.encryptData(MD5.md5(pwd)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            OKHttpUtil.postKeyValue("http://app.market.example/User/Login", params, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures are reported as a password error.
                    loginFinish.pwdError();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read before the status check, so it is consumed on both paths.
                    String result = response.body().string();
                    if (!response.isSuccessful()) {
                        loginFinish.pwdError();
                        return;
                    }
                    // The raw body goes to onMineSuccess before the chat login starts, so it
                    // always precedes onEaseSuccess.
                    loginFinish.onMineSuccess(result);
                    loginChatClient(context, account, loginFinish);
                }
            });
        }
    }

    /**
     * 登录环信服务
     *
     * @param account
     */
    private void loginChatClient(final Context context, String account, final LoginFinish loginFinish) {
        // The chat login uses the phone number as its user name.
        EMClient.getInstance().login(account, "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                // Groups and conversations are loaded before the caller is notified.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginFinish.onEaseSuccess();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String message) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
