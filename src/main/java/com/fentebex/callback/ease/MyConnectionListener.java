/*
 * Handles connection events from the chat SDK. When the disconnect error says the account logged
 * in on another device, it opens MainActivity with the boolean extra ACCOUNT_CONFLICT set to true.
 * Connects and all other disconnect errors trigger no action. The Context passed to the
 * constructor is the one used to start the activity.
 */
package com.fentebex.callback.ease;

import android.content.Context;
import android.content.Intent;

import com.fentebex.activity.main.MainActivity;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.util.NetUtils;

/**
 * @desc 监听连接情况
 */
public class MyConnectionListener implements EMConnectionListener {
    private Context context;

    public MyConnectionListener(Context context) {
        this.context = context;
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected(final int error) {

        if (error == EMError.USER_REMOVED) {
            //帐号已经被移除
        } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
            //显示帐号在其他设备登陆
            openConflictScreen();
        } else {
            if (NetUtils.hasNetwork(context)) {
                //连接不到聊天服务器
            } else {
                //当前网络不可用
            }
        }
    }

    protected void openConflictScreen() {
        Intent intent = new Intent(context, MainActivity.class);
        // Lets the start succeed when context is not an Activity, which Android otherwise rejects.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ACCOUNT_CONFLICT", true);
        context.startActivity(intent);
    }
}
