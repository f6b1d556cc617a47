/*
 * Lets the user change their password. The old, new and confirm fields each have a checkbox that
 * switches between plain and masked text. On submit, the fields are checked in turn and the first
 * failure is shown as a toast. When all checks pass, the login key and the MD5-then-RSA-encoded
 * old and new passwords are posted. A reply with State "1" clears the stored login key, sets app's
 * exit-login flag and closes the screen; any other State only shows a failure toast.
 */
package com.fentebex.activity.mine;

import android.support.v4.util.ArrayMap;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.util.encode.MD5;
import com.fentebex.util.encode.RSAUtil;
import com.fentebex.util.store.SharedPreferencesUtils;
import com.fentebex.widget.TitleWidget;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity
{
    private TitleWidget titleWidget;

    private EditText oldPwdEdit;

    private CheckBox oldPwdCheckBox;

    private EditText newPwdEdit;

    private CheckBox newPwdCheckBox;

    private EditText confirmPwdEdit;

    private CheckBox confirmPwdCheckBox;

    private TextView submitView;

    /**
     * The same map is reused on every submit, and each submit overwrites the same three keys.
     */
    private Map<String, String> params = new ArrayMap<>();

    @Override
    protected void onDataReceived(String result)
    {
        super.onDataReceived(result);
        try
        {
            // Malformed JSON is only printed, so the user then sees neither the success nor the
            // failure toast.
            JSONObject object = new JSONObject(result);
            if (object.getString("State").equals("1"))
            {
                Toast.makeText(this, "密码修改成功,请重新登录", Toast.LENGTH_SHORT).show();

                // Emptying the saved loginKey and setting the exit flag together end the session,
                // which is why the toast asks the user to log in again.
                SharedPreferencesUtils.saveValue(getApplicationContext(), "loginKey", "");
                app.setExitLogin(true);

                finish();
            } else
            {
                Toast.makeText(this, "密码修改失败", Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView()
    {
        // The layout must be set before initTitle and the findViewById calls, which look up views
        // inside it.
        setContentView(R.layout.activity_change_pwd);
        initTitle();

        oldPwdEdit = (EditText) findViewById(R.id.et_old_pwd);
        oldPwdCheckBox = (CheckBox) findViewById(R.id.cb_display_first);

        newPwdEdit = (EditText) findViewById(R.id.et_new_pwd_first);
        newPwdCheckBox = (CheckBox) findViewById(R.id.cb_display_password_second);

        confirmPwdEdit = (EditText) findViewById(R.id.et_new_pwd_second);
        confirmPwdCheckBox = (CheckBox) findViewById(R.id.cb_display_password_third);

        submitView = (TextView) findViewById(R.id.tv_submit);

    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void initListener()
    {
        // titleWidget is assigned in initTitle during initView, so this method depends on initView
        // having run first.
        titleWidget.setOnTitleCLickListener(new OnTitleCLickListener()
        {
            @Override
            public void onLeftClick()
            {
                finish();
            }

            @Override
            public void onCenterClick()
            {

            }

            @Override
            public void onRightClick()
            {

            }
        });
        oldPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)//选中,显示密码
                {
                    oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else//否则，隐藏密码
                {
                    oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        newPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)//选中,显示密码
                {
                    newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else//否则，隐藏密码
                {
                    newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        confirmPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)//选中,显示密码
                {
                    confirmPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else//否则，隐藏密码
                {
                    confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        submitView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitNewPwd();
            }
        });

    }

    private void initTitle()
    {
        titleWidget = (TitleWidget) findViewById(R.id.view_title);
        titleWidget.setTitleCenterText("修改密码");
        titleWidget.setBackArrowVisible();
        titleWidget.setBackgroundResource(R.color.white);
        titleWidget.setTitleLeftBackGround(R.mipmap.arrow_black_left);
    }

    /**
     * 提交新密码
     */
    private void submitNewPwd()
    {
        // Checks run in order and stop at the first failure. Example: old "abc", new "12345",
        // confirm "12345" passes all three empty checks, then fails the length check because 5 <
        // 6.
        if (oldPwdEdit.getText().toString().equals(""))
        {
            Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
        } else if (newPwdEdit.getText().toString().equals(""))
        {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
        } else if (confirmPwdEdit.getText().toString().equals(""))
        {
            Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
        } else if (newPwdEdit.getText().toString().length() < 6)
        {
            Toast.makeText(this, "新密码不能小于6位", Toast.LENGTH_SHORT).show();
        } else if (newPwdEdit.getText().toString().length() > 20)
        {
            Toast.makeText(this, "新密码不能超过20位", Toast.LENGTH_SHORT).show();
        }else if (!newPwdEdit.getText().toString().equals(confirmPwdEdit.getText().toString()))
        {
            Toast.makeText(this, "新密码两次输入不一致", Toast.LENGTH_SHORT).show();
        } else
        {
            // The login key comes from app and is sent without extra encoding.
            params.put("key", app.getLoginKey());
            try
            {
                // Each password is MD5-hashed and the hash is RSA-encrypted. An exception here is
                // only printed, and the post below still goes ahead.
                params.put("pwd", RSAUtil.encryptData(MD5.md5(oldPwdEdit.getText().toString())));
                params.put("npwd", RSAUtil.encryptData(MD5.md5(newPwdEdit.getText().toString())));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // The loading indicator is shown before the post; the reply is handled in
            // onDataReceived.
            showLoading();
            postKeyValue("http://app.store.example/user/NewPwd", params, false);

        }

    }

}
