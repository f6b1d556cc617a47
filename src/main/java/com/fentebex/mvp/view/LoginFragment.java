/*
 * Login screen that collects an account and a password, lets the user unmask the password, and
 * forwards the login tap to a presenter, which reports back through the LoginView methods this
 * fragment implements. initViews must run before initData and initEvents, since both use the view
 * fields it fills. onClick relies on the presenter that initData creates.
 */
package com.fentebex.mvp.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.fentebex.R;
import com.fentebex.activity.mine.ForgetPwdActivity;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.fragment.base.BaseFragment;
import com.fentebex.mvp.presenter.LoginPresenter;
import com.fentebex.mvp.presenter.LoginPresenterImpl;
import com.fentebex.mvp.presenter.LoginView;
import com.fentebex.widget.TitleWidget;

public class LoginFragment extends BaseFragment implements View.OnClickListener, LoginView {

    private EditText accountEdit;
    private EditText passwordEdit;
    private CheckBox showPasswordCheckBox;
    private TextView forgetPasswordText;
    private TextView loginText;

    private TitleWidget titleWidget;

    private LoginPresenter presenter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container receives the returned view
        // itself; attaching it here as well would give it two parents.
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        accountEdit = (EditText) rootView.findViewById(R.id.et_account);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_password);
        showPasswordCheckBox = (CheckBox) rootView.findViewById(R.id.cb_display_password);
        forgetPasswordText = (TextView) rootView.findViewById(R.id.tv_forget_password);
        loginText = (TextView) rootView.findViewById(R.id.tv_login);
        titleWidget = (TitleWidget) rootView.findViewById(R.id.view_title);
    }

    @Override
    protected void initData() {
        titleWidget.setTitleCenterText("登录");
        titleWidget.setTitleRightText("注册");
        // The fragment passes itself as the LoginView, so the presenter's callbacks land on the
        // methods below.
        presenter = new LoginPresenterImpl(this);
    }

    @Override
    protected void initEvents() {
        loginText.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked restores the dot masking.
                if (isChecked) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        titleWidget.setOnTitleCLickListener(new OnTitleCLickListener() {
            @Override
            public void onLeftClick() {
                // The left title action closes the whole host activity, not just this fragment.
                getActivity().finish();
            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both text views share this listener and are told apart by resource id; any other id is
        // ignored.
        switch (view.getId()) {
            case R.id.tv_login:
                // The field text is sent exactly as typed, with no trimming or empty check here;
                // the host activity serves as the Context.
                presenter.login(getActivity(), accountEdit.getText().toString(), passwordEdit.getText().toString());
                break;
            case R.id.tv_forget_password:
                //忘记密码
                Intent intent = new Intent(getActivity(), ForgetPwdActivity.class);
                // Opens the password reset screen on top of the current activity without finishing
                // it.
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void setErrorAccount() {

    }

    @Override
    public void setErrorPwd() {

    }

    @Override
    public void setMineSuccess(String mineAccount) {

    }

    @Override
    public void setEaseSuccess() {

    }

    @Override
    public void showProcess() {

    }

    @Override
    public void hidProcess() {

    }


}
