/*
 * Contract for starting a login from a context, an account and a password text.
 */
package com.fentebex.mvp.presenter;

import android.content.Context;

public interface LoginPresenter {

    void login(Context context, String account, String pwd);

}
