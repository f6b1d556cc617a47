/*
 * Callbacks a presenter uses to report login errors, success results and progress state.
 */
package com.fentebex.mvp.presenter;

public interface LoginView {

    void setErrorAccount();

    void setErrorPwd();

    void setMineSuccess(String mineAccount);

    void setEaseSuccess();

    void showProcess();

    void hidProcess();

}
