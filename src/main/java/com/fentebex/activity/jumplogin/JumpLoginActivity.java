/*
 * Shows the login screen by placing a new LoginFragment into the frame_login container when the
 * view is built. The data and listener hooks are left empty, so all login behaviour lives in the
 * fragment.
 */
package com.fentebex.activity.jumplogin;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.fragment.mine.LoginFragment;

public class JumpLoginActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private LoginFragment loginFragment;
    @Override
    protected void initView() {

        setContentView(R.layout.activity_jump_login);

        //1. 获取管理者
        fragmentManager = getSupportFragmentManager();

        //2. 开启事务
        transaction = fragmentManager.beginTransaction();

        //3. 创建登录Fragment
        loginFragment = new LoginFragment();

        //4. 添加Fragment
        transaction.add(R.id.frame_login,loginFragment);

        // The add only takes effect once the transaction is committed; without this call the
        // container stays empty.
        transaction.commit();
    }

    @Override
    protected void initData() {


    }

    @Override
    protected void initListener() {

    }
}
