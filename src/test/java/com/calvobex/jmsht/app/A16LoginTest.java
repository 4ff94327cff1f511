/*
 * Tests for logging in from the personal centre and for logging out. Wrong logins are counted, and
 * after four of them a captcha is required. A successful login saves the user name and a Base64
 * password in the "person" preferences. LoginActivity's tip dialog closes at once under
 * Robolectric, so tip reads it from all dialogs shown so far. Login state lives in Constant
 * fields, which each test clears afterwards.
 */
package com.calvobex.jmsht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.Jobs;
import com.calvobex.jmsht.testing.TestServer;
import com.calvobex.jmsht.util.Base64Util;
import com.calvobex.jmsht.util.Code;
import com.calvobex.jmsht.view.AqProgressDialog;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A16: log in from the personal centre (captcha after failures, saved credentials) and log out. */
@RunWith(RobolectricTestRunner.class)
public class A16LoginTest {
    @BeforeClass public static void server() { TestServer.start(); }

    @After public void logout() { Constant.sigen = ""; }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The text of LoginActivity's tip dialog (its workers close it again at once under Robolectric's clock). */
    private static String tip() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.tip) != null) {
                return ((TextView) d.findViewById(R.id.tip)).getText().toString();
            }
        }
        return "";
    }

    /** Clicks login and waits until its progress dialog (if the rules let it ask the server) has closed. */
    private static void clickLogin(Activity login) {
        login.findViewById(R.id.login).performClick();
        // Returns at once when no progress dialog was opened, as when a local rule stops the login
        // before any request.
        assertTrue(Jobs.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AqProgressDialog && d.isShowing())));
    }

    @Test public void logsInFromUserCentreWithCaptchaAfterFourFailures() {
        Constant.sigen = "";
        UserCentre centre = Robolectric.buildActivity(UserCentre.class).setup().get();
        centre.findViewById(R.id.log_register).performClick();
        LoginActivity login = Jobs.next(centre);
        View captcha = login.findViewById(R.id.linearlayout3);
        type(login, R.id.userN_et, "buyer02");
        // Four wrong passwords are refused by the server; the captcha row becomes visible only
        // after the fourth.
        for (int i = 1; i <= 4; i++) {
            type(login, R.id.pw_et, "wrong" + i + "x");
            clickLogin(login);
            assertEquals("用户名或密码不正确", tip());
            assertEquals(i == 4, captcha.getVisibility() == View.VISIBLE);
        }
        type(login, R.id.pw_et, "buyer456");
        // With the captcha showing, the right password alone is refused locally until a code is
        // entered.
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入验证码", tip());
        // Code's single instance holds the captcha that is currently shown.
        type(login, R.id.code_et, Code.getInstance().getCode());
        login.findViewById(R.id.login).performClick();
        assertTrue(Jobs.waitFor(() -> !"".equals(Constant.sigen)));
        assertEquals("2", Constant.userId);
        assertTrue(login.isFinishing());

        SharedPreferences person = login.getSharedPreferences("person", Context.MODE_PRIVATE);
        assertEquals("buyer02", person.getString("username", ""));
        assertEquals(Base64Util.encode("buyer456"), person.getString("userpwd", ""));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("buyer02", ((EditText) again.findViewById(R.id.userN_et)).getText().toString());
    }

    @Test public void nameAndPasswordLengthRulesCountAsFailuresWithoutAsking() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userN_et, "abc");
        type(login, R.id.pw_et, "secret123");
        // A three-letter name fails three times, and a five-character password makes the fourth
        // failure. Neither asks the server, yet the captcha row appears.
        for (int i = 0; i < 3; i++) {
            login.findViewById(R.id.login).performClick();
        }
        type(login, R.id.userN_et, "testuser");
        type(login, R.id.pw_et, "12345");
        login.findViewById(R.id.login).performClick();
        Jobs.settle();
        assertEquals("用户名或密码不正确", tip());
        assertEquals(View.VISIBLE, login.findViewById(R.id.linearlayout3).getVisibility());
        type(login, R.id.pw_et, "secret123");
        // A wrong captcha keeps the session empty and clears the code field.
        type(login, R.id.code_et, "????");
        login.findViewById(R.id.login).performClick();
        Jobs.settle();
        assertEquals("", Constant.sigen);
        assertEquals("", ((EditText) login.findViewById(R.id.code_et)).getText().toString());
    }

    @Test public void backDuringARefusedLoginLeavesTheClosedScreenAlone() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userN_et, "buyer02");
        type(login, R.id.pw_et, "wrong9x");
        login.findViewById(R.id.login).performClick();
        // Back on the progress dialog finishes the login screen, and the refused answer arriving
        // later shows no tip.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Jobs.settle();
        assertTrue(login.isFinishing());
        assertEquals("", tip());
    }

    @Test public void logsOutFromSettingsAfterConfirm() {
        Jobs.login("testuser", "secret123");
        UserCentre centre = Robolectric.buildActivity(UserCentre.class).setup().get();
        Jobs.settle();
        assertEquals("testuser", ((TextView) centre.findViewById(R.id.nick)).getText().toString());
        assertEquals("1200.00", ((TextView) centre.findViewById(R.id.AllIntegral)).getText().toString());
        centre.findViewById(R.id.set).performClick();
        SetActivity set = Jobs.next(centre);
        set.findViewById(R.id.exit).performClick();
        // Cancel keeps the session; sure clears it and the saved password, which reads "" instead
        // of the default "?".
        ShadowDialog.getLatestDialog().findViewById(R.id.cancle).performClick();
        assertFalse("".equals(Constant.sigen));
        set.findViewById(R.id.exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertEquals("", Constant.sigen);
        assertEquals("", set.getSharedPreferences("person", Context.MODE_PRIVATE).getString("userpwd", "?"));
        assertTrue(set.isFinishing());
    }

    @Test public void userActivityShowsTheAccountAndLogsOutToLogin() {
        Jobs.login("testuser", "secret123");
        // Clearing the avatar first shows that UserActivity downloaded it again.
        Constant.userIc = null;
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        Jobs.settle();
        assertEquals("账户:testuser", ((TextView) user.findViewById(R.id.user)).getText().toString());
        assertTrue("the downloaded avatar is kept", Constant.userIc.getWidth() > 0);
        user.findViewById(R.id.exit).performClick();
        assertEquals("", Constant.sigen);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(user).getNextStartedActivity().getComponent().getClassName());
    }
}
