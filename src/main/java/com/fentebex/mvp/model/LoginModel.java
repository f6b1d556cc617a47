/*
 * Contract for a login step that reports account errors, password errors and two separate
 * successes.
 */
package com.fentebex.mvp.model;

import android.content.Context;

public interface LoginModel {
    void login(Context context, final String account, String pwd, LoginFinish loginFinish);

    public interface LoginFinish {
        void accountError();

        void pwdError();

        void onMineSuccess(String result);

        void onEaseSuccess();

    }
}
