/*
 * Drives a login by showing progress on the view, passing the credentials to a model, and mapping
 * the model's four callbacks back onto view methods. Each presenter builds its own LoginModelImpl
 * rather than receiving one. The view is held for the presenter's whole life and is called from
 * inside the model's callback.
 */
package com.fentebex.mvp.presenter;

import android.content.Context;

import com.fentebex.mvp.model.LoginModel;
import com.fentebex.mvp.model.LoginModelImpl;

public class LoginPresenterImpl implements LoginPresenter {

    private LoginView loginView;
    private LoginModel loginModel;

    public LoginPresenterImpl(LoginView loginView) {
        this.loginView = loginView;
        this.loginModel = new LoginModelImpl();

    }

    @Override
    public void login(Context context, String account, String pwd) {
        loginView.showProcess();
        // Only the two error callbacks hide the progress indicator; both success callbacks leave
        // it showing.
        loginModel.login(context, account, pwd, new LoginModel.LoginFinish() {
            @Override
            public void accountError() {
                loginView.setErrorAccount();
                loginView.hidProcess();
            }

            @Override
            public void pwdError() {
                loginView.setErrorPwd();
                loginView.hidProcess();
            }

            @Override
            public void onMineSuccess(String mineAccount) {
                loginView.setMineSuccess(mineAccount);
            }

            @Override
            public void onEaseSuccess() {
                loginView.setEaseSuccess();
            }
        });


    }
}
