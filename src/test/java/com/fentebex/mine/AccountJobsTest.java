/*
 * Drives the account screens through Robolectric against the server held by the AppTest base
 * class, and checks both the toasts each screen shows and the records the server keeps. The
 * private helpers carry each test. type fills a field. click clears earlier toasts before it
 * clicks, so it reads only the toast that click raised. replyTo proves a click passed local checks
 * and then polls for the toast the server reply brings. user looks up a server user record by
 * phone. The tests cover sign-in, registration by SMS code, password reset and change, log-out,
 * and the terms and about pages.
 */
package com.fentebex.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fentebex.AppTest;
import com.fentebex.R;
import com.fentebex.activity.jumplogin.JumpLoginActivity;
import com.fentebex.activity.main.MainActivity;
import com.fentebex.activity.mine.AboutUsActivity;
import com.fentebex.activity.mine.ChangePwdActivity;
import com.fentebex.activity.mine.ForgetPwdActivity;
import com.fentebex.activity.mine.RegisterActivity;
import com.fentebex.activity.mine.ResetPwdActivity;
import com.fentebex.activity.mine.SettingActivity;
import com.fentebex.activity.mine.TermActivity;
import com.fentebex.application.FenteBexApplication;
import com.fentebex.util.encode.MD5;
import com.fentebex.util.store.ACache;
import com.fentebex.util.store.SharedPreferencesUtils;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log in, register, forgotten and changed password, log out, terms and about, against the stand-in backend.
 */
public class AccountJobsTest extends AppTest {

    /**
     * Login state is read through the application object, so the Robolectric application is cast
     * to the app's own class.
     */
    private FenteBexApplication app() {
        return (FenteBexApplication) RuntimeEnvironment.getApplication();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view and returns the toast that the click showed at once, or null. */
    private String click(Activity activity, int id) {
        // Without this reset, a toast left by an earlier step would be returned as if this click
        // had raised it.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        // Only a toast shown synchronously by the click is seen here; one that follows a server
        // reply arrives later, which is what replyTo waits for.
        return latestToast();
    }

    /** Clicks the view, which shows no toast at once, and returns the toast that the server's reply brings. */
    private String replyTo(Activity activity, int id) {
        // A null toast shows the click passed every local check, so the toast awaited next can
        // only come from the server's reply.
        assertNull(click(activity, id));
        // The reply is asynchronous, so latestToast is polled until one appears.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latestToast() != null;
            }
        });
        return latestToast();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> user(String phone) {
        // Scans the store's "users" list in order and returns the first record whose mob equals
        // the phone; the list's type is unchecked, hence the suppression.
        for (Map<String, Object> user : (List<Map<String, Object>>) server.store().get("users")) {
            // Calling equals on the phone means a record without mob is skipped rather than
            // throwing.
            if (phone.equals(user.get("mob"))) {
                return user;
            }
        }
        // Returns null when no user has that phone, so callers that chain get("Key") or get("pwd")
        // then fail with a NullPointerException.
        return null;
    }

    @Test
    public void logInSavesTheKeyLogsInToChatAndOpensTheMineTab() {
        // The logIn helper from AppTest returns the login screen it used, which is needed below to
        // reach its ACache.
        JumpLoginActivity login = logIn("13800000001", "secret");
        assertEquals("登录成功", latestToast());
        // The unencoded key the app keeps must equal the server record's Key, so the key in the
        // login reply is saved unchanged.
        assertEquals(user("13800000001").get("Key"), app().getNoEncodeLoginKey());
        assertEquals("13800000001", EMClient.getInstance().getCurrentUser());
        assertEquals("13800000001", ACache.get(login).getAsString("minePhone"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent must be the main-screen flag with flag 3, the one that selects
        // the mine tab after login.
        assertEquals("com.fentebex_main_flag", sent.get(sent.size() - 1).getAction());
        assertEquals(3, sent.get(sent.size() - 1).getIntExtra("flag", 0));
        // The progress dialog shown during the request must be dismissed once the reply is
        // handled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logInChecksItsFieldsAndShowsTheServersRefusal() {
        final JumpLoginActivity login = start(JumpLoginActivity.class, null);
        // The checks run in a fixed order: empty phone first, then empty password, then phone
        // format.
        assertEquals("手机号码不能为空", click(login, R.id.tv_login));
        type(login, R.id.et_account, "13800000001");
        assertEquals("密码不能为空", click(login, R.id.tv_login));
        type(login, R.id.et_account, "2380000000");
        type(login, R.id.et_password, "secret1");
        assertEquals("请输入正确的手机号码", click(login, R.id.tv_login));
        // This number passes every local check but is not registered, so the refusal must come
        // from the server.
        type(login, R.id.et_account, "13900000000");
        assertEquals("该手机号尚未注册", replyTo(login, R.id.tv_login));
        type(login, R.id.et_account, "13800000001");
        assertEquals("密码错误", replyTo(login, R.id.tv_login));
        // After a refusal the login screen stays open and the app stays logged out.
        assertFalse(login.isFinishing());
        assertFalse(app().isLogin());
    }

    @Test
    public void registerWithTheSmsCodeLogsTheNewUserIn() {
        // The login screen is kept as a controller so it can be paused and resumed once
        // registration succeeds.
        ActivityController<JumpLoginActivity> loginScreen = Robolectric.buildActivity(JumpLoginActivity.class).setup();
        loginScreen.get().findViewById(R.id.tv_register).performClick();
        final RegisterActivity register = next(RegisterActivity.class);
        final TextView getCode = (TextView) register.findViewById(R.id.tv_get_code);
        type(register, R.id.et_account, "13900000009");
        type(register, R.id.et_new_pwd_first, "secret9");
        getCode.performClick();
        // The code counts once its reply has come: until then submitting says the code is wrong.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The code is typed again on each poll because server.lastSmsCode has no value
                // until the send request has been served.
                type(register, R.id.et_code, server.lastSmsCode());
                // A null toast means submit passed the code check and went to the server; a
                // wrong-code toast means another poll.
                return click(register, R.id.tv_submit) == null;
            }
        });
        // While the countdown runs, the get-code button stays disabled and its text ends with the
        // seconds-remaining suffix.
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return register.isFinishing();
            }
        });
        assertEquals("注册成功", latestToast());
        assertEquals(user("13900000009").get("Key"), app().getNoEncodeLoginKey());
        // Resuming the login screen makes it see the new login and finish itself.
        loginScreen.pause().resume();
        assertTrue(loginScreen.get().isFinishing());
        assertTrue(app().isLogin());
    }

    @Test
    public void registerChecksItsFieldsAndRefusesATakenNumber() {
        final RegisterActivity register = start(RegisterActivity.class, null);
        assertEquals("手机号码不能为空", click(register, R.id.tv_get_code));
        // A ten-digit number is refused by the format check before any request is sent.
        type(register, R.id.et_account, "1380000000");
        assertEquals("请输入正确的手机号码", click(register, R.id.tv_get_code));
        // Submit checks the password before the code, so the password messages appear even though
        // no code has been sent.
        assertEquals("新密码不能为空", click(register, R.id.tv_submit));
        type(register, R.id.et_new_pwd_first, "12345");
        // Five characters fall below the 6–20 range.
        assertEquals("新密码必须为6-20位", click(register, R.id.tv_submit));
        type(register, R.id.et_new_pwd_first, "123456789012345678901");
        // Twenty-one characters fall above the 6–20 range, so both ends of the range are checked.
        assertEquals("新密码必须为6-20位", click(register, R.id.tv_submit));
        type(register, R.id.et_new_pwd_first, "secret1");
        // A valid password moves the check on to the code, which is wrong because none was sent.
        assertEquals("验证码输入不正确", click(register, R.id.tv_submit));

        // This number is already registered, so the send and the code check pass and the server
        // refuses the registration.
        type(register, R.id.et_account, "13800000001");
        register.findViewById(R.id.tv_get_code).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                type(register, R.id.et_code, server.lastSmsCode());
                return click(register, R.id.tv_submit) == null;
            }
        });
        // The server's refusal arrives asynchronously after the submit that passed the code check.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latestToast() != null;
            }
        });
        assertEquals("注册失败", latestToast());
        assertFalse(register.isFinishing());
        // The code counts only for the number it was sent to.
        type(register, R.id.et_account, "13900000009");
        assertEquals("验证码输入不正确", click(register, R.id.tv_submit));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        // The screen is started directly, with no login, since a forgotten password needs none.
        final ForgetPwdActivity forget = start(ForgetPwdActivity.class, null);
        assertEquals("手机号码不能为空", click(forget, R.id.tv_get_code));
        type(forget, R.id.et_account, "13900000000");
        // The number passes local checks, so the server's reply to the code request is what
        // refuses it.
        assertEquals("此用户没有注册，请先注册！", replyTo(forget, R.id.tv_get_code));
        type(forget, R.id.et_account, "13800000003");
        final TextView getCode = (TextView) forget.findViewById(R.id.tv_get_code);
        getCode.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A disabled button means the send succeeded and the countdown has started, so
                // lastSmsCode is set.
                return !getCode.isEnabled();
            }
        });
        // Picks a six-digit code that is sure to differ from the one sent, whatever that code is.
        type(forget, R.id.et_code, "000000".equals(server.lastSmsCode()) ? "111111" : "000000");
        assertEquals("验证码输入不正确", click(forget, R.id.tv_next));
        type(forget, R.id.et_code, server.lastSmsCode());
        // The code counts only for the number it was sent to.
        type(forget, R.id.et_account, "13800000001");
        assertEquals("验证码输入不正确", click(forget, R.id.tv_next));
        type(forget, R.id.et_account, "13800000003");
        // With the right code and number, next is checked locally and the screen finishes at once
        // with no server round trip.
        forget.findViewById(R.id.tv_next).performClick();
        assertTrue(forget.isFinishing());

        final ResetPwdActivity reset = next(ResetPwdActivity.class);
        type(reset, R.id.et_new_pwd_first, "newpass");
        // Four characters are refused for length before the two entries are compared.
        type(reset, R.id.et_new_pwd_second, "newp");
        assertEquals("新密码必须为6-20位", click(reset, R.id.tv_submit));
        type(reset, R.id.et_new_pwd_second, "newpasx");
        assertEquals("两次输入密码不一致", click(reset, R.id.tv_submit));
        type(reset, R.id.et_new_pwd_second, "newpass");
        // Matching entries of valid length go to the server; the screen finishes only when the
        // reply succeeds.
        reset.findViewById(R.id.tv_submit).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reset.isFinishing();
            }
        });
        assertEquals("密码设置成功，请重新登录", latestToast());
        // The server must now hold the MD5 of the new password for this user.
        assertEquals(MD5.md5("newpass"), user("13800000003").get("pwd"));
    }

    @Test
    public void changePasswordClearsTheKey() {
        logIn("13800000002", "secret");
        final ChangePwdActivity change = start(ChangePwdActivity.class, null);
        // An empty old password is refused before anything else is checked.
        assertEquals("请输入旧密码", click(change, R.id.tv_submit));
        type(change, R.id.et_old_pwd, "wrongpass");
        type(change, R.id.et_new_pwd_first, "newpass2");
        type(change, R.id.et_new_pwd_second, "newpass2");
        // A wrong old password passes every local check, so it is the server that refuses it and
        // the screen stays open.
        assertEquals("密码修改失败", replyTo(change, R.id.tv_submit));
        assertFalse(change.isFinishing());
        type(change, R.id.et_old_pwd, "secret");
        // Five characters are refused as too short even though both entries match.
        type(change, R.id.et_new_pwd_first, "short");
        type(change, R.id.et_new_pwd_second, "short");
        assertEquals("新密码不能小于6位", click(change, R.id.tv_submit));
        // The first entry is now 21 characters and the second still five; the length check on the
        // first wins over the mismatch.
        type(change, R.id.et_new_pwd_first, "123456789012345678901");
        assertEquals("新密码不能超过20位", click(change, R.id.tv_submit));
        type(change, R.id.et_new_pwd_first, "newpass2");
        // A valid first entry that differs from the second is refused as a mismatch.
        assertEquals("新密码两次输入不一致", click(change, R.id.tv_submit));
        type(change, R.id.et_new_pwd_second, "newpass2");
        change.findViewById(R.id.tv_submit).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return change.isFinishing();
            }
        });
        assertEquals("密码修改成功,请重新登录", latestToast());
        assertEquals(MD5.md5("newpass2"), user("13800000002").get("pwd"));
        // A successful change logs the user out and sets the exit-login flag.
        assertFalse(app().isLogin());
        assertTrue(app().isExitLogin());
    }

    @Test
    public void logOutReturnsToTheFindTabAndAsksForLoginAgain() {
        logIn("13800000001", "secret");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.ll_mine).performClick();
        // Lets the tab switch finish before the mine fragment's setting icon is clicked.
        settle(300);
        main.get().findViewById(R.id.iv_setting).performClick();
        SettingActivity setting = next(SettingActivity.class);
        setting.findViewById(R.id.tv_exit).performClick();
        // Log-out asks for confirmation, and the positive button confirms it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertTrue(setting.isFinishing());
        assertFalse(app().isLogin());
        // Log-out also clears the chat client's current user.
        assertNull(EMClient.getInstance().getCurrentUser());

        // On resume the main screen sees the log-out and starts the login screen.
        main.pause().resume();
        next(JumpLoginActivity.class);
        // The mine fragment is removed and the find tab is shown.
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("mineFragment"));
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("findFragment").isVisible());
        // Tapping the mine tab while logged out opens the login screen again.
        main.get().findViewById(R.id.ll_mine).performClick();
        next(JumpLoginActivity.class);
    }

    @Test
    public void termsAndAboutShowTheirOwnText() {
        // The store's "terms" map holds each page's text under its own key.
        Map<?, ?> texts = (Map<?, ?>) server.store().get("terms");
        RegisterActivity register = start(RegisterActivity.class, null);
        register.findViewById(R.id.tv_terms).performClick();
        final TermActivity terms = next(TermActivity.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The text comes from a server reply, so the test waits until the view is no
                // longer empty.
                return ((TextView) terms.findViewById(R.id.tv_about_us)).length() > 0;
            }
        });
        assertEquals(texts.get("bcwfw"), ((TextView) terms.findViewById(R.id.tv_about_us)).getText().toString());

        // The height is stored in ACache before SettingActivity is created, so it is there when
        // that screen is built.
        ACache.get(register).put("statusBarHeight", 24);
        SettingActivity setting = start(SettingActivity.class, null);
        setting.findViewById(R.id.rl_about_us).performClick();
        final AboutUsActivity about = next(AboutUsActivity.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) about.findViewById(R.id.tv_about_us)).length() > 0;
            }
        });
        assertEquals(texts.get("gybcw"), ((TextView) about.findViewById(R.id.tv_about_us)).getText().toString());
        // The version label is a "v" followed by a digit and then anything.
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().matches("v\\d.*"));
    }
}
