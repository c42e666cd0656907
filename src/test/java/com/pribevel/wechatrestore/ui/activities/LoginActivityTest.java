package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static void fill(Activity activity, String user, String password) {
        ((TextView) activity.findViewById(R.id.etUserName)).setText(user);
        ((TextView) activity.findViewById(R.id.etPassword)).setText(password);
    }

    @Test
    public void newUserRegistersThenLogsIn() throws Exception {
        // The nanoTime suffix gives each run a fresh account name, so registration here never
        // collides with an account a previous run already created.
        String user = "newbie" + System.nanoTime();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvRegister).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, nextStarted(login)).setup().get();
        // A password of only spaces counts as empty. The toast is checked without waiting, so this
        // rejection must happen on the click itself, before any request is sent.
        fill(register, user, "  ");
        register.findViewById(R.id.tvRegister).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        fill(register, user, "pw1");
        register.findViewById(R.id.tvRegister).performClick();
        waitFor(register::isFinishing);

        // Registering the same name a second time must be refused, and the screen must stay open
        // so the user can change it.
        RegisterActivity twice = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(twice, user, "pw1");
        twice.findViewById(R.id.tvRegister).performClick();
        waitFor(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(twice.isFinishing());

        // The first login screen is still alive behind registration. A successful login finishes
        // it with RESULT_OK and caches the logged-in user.
        fill(login, user, "pw1");
        login.findViewById(R.id.tvLogin).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(CacheUtil.isLogin());
        assertEquals(user, CacheUtil.getLoginData().getUsername());
    }

    @Test
    public void wrongPasswordOrEmptyFieldsStayOnTheLoginScreen() throws Exception {
        String user = loggedInUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, "", "x");
        login.findViewById(R.id.tvLogin).performClick();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        fill(login, user, "wrong");
        login.findViewById(R.id.tvLogin).performClick();
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login leaves the user logged out, so back must not close this screen.
        login.onBackPressed();
        assertFalse(login.isFinishing());
    }
}
