/*
 * Drives the password screens under Robolectric against a local test server: recovery from the
 * login screen (a name and phone check, an SMS code, then the reset), a change from the settings,
 * and a change whose server cannot be reached. Each test registers its own user through Net with
 * its own phone number, so the tests share no account. Screens are followed with Jobs.next, and
 * server replies are awaited with Jobs.waitFor. After each test the static session signature is
 * cleared, so the next test starts logged out.
 */
package com.calvobex.jmsht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.Jobs;
import com.calvobex.jmsht.testing.TestServer;
import com.calvobex.jmsht.util.Base64Util;
import com.calvobex.jmsht.util.Net;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** A17: find the password (phone, name, SMS code), reset it; change it from the settings. */
@RunWith(RobolectricTestRunner.class)
public class A17PasswordTest {
    /**
     * TestServer.start runs once before any test, because newUser and every screen call the URLs
     * held in Constant.
     */
    @BeforeClass public static void server() { TestServer.start(); }

    /**
     * Constant fields are static and outlive a test, so an empty sigen here keeps one test's login
     * from leaking into the next.
     */
    @After public void logout() { Constant.sigen = ""; }

    /** A user of this test's own, registered on the stand-in as RegistActivity2 does (code first). */
    private static void newUser(String name, String phone, String password) throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        // Requests the SMS code for this phone before registering; its reply is ignored and only
        // the registration reply is checked.
        Net.getJson(Constant.getCode_url, "phone", phone);
        // Registration counts as done when the reply contains 10000; uid, mid and imei are sent
        // empty.
        assertTrue(Net.getJson(Constant.Registered_url, "username", name, "password", password, "phone", phone,
                "uid", "", "mid", "", "imei", "").contains("10000"));
    }

    /** Types into a field the way a person does: it takes the focus (the screens hide the keyboard of the focused view). */
    private static void type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        e.requestFocus();
        shadowOf(a).setCurrentFocus(e); // Robolectric's getCurrentFocus() reports only this
        e.setText(text);
    }

    /** Waits out a result page that closes itself after 3 s (its Timer would otherwise act in a later test). */
    private static void closes(Activity page) {
        // Fails the test if Jobs.waitFor gives up before the page finishes.
        assertTrue(Jobs.waitFor(page::isFinishing));
    }

    /**
     * A name that does not belong to the phone is refused first; then the right name gets a code,
     * a wrong code is refused, and the right code opens the reset screen.
     */
    @Test public void findsAndResetsThePasswordFromLogin() throws Exception {
        newUser("forget17", "13900000017", "first17a");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgetPw).performClick();
        FindPwdActivity find = Jobs.next(login);
        // buyer02 is another account, so the name and phone do not match and the code request is
        // refused with a toast.
        type(find, R.id.username_et, "buyer02");
        type(find, R.id.phone_et, "13900000017");
        find.findViewById(R.id.yzm_btn).performClick();
        assertTrue(Jobs.waitFor(() -> "用户号与证件不匹配".equals(Jobs.toast())));
        type(find, R.id.username_et, "forget17");
        find.findViewById(R.id.yzm_btn).performClick();
        // The screen keeps the server's reply in its private field map1, and a non-null value is
        // taken as the sign that the code was sent.
        assertTrue(Jobs.waitFor(() -> ReflectionHelpers.getField(find, "map1") != null));
        String sms = A13CardPayTest.sms("13900000017"); // the code as the phone receives it
        // Appending a digit makes the code wrong; the toast is asserted without waiting, so this
        // comparison happens inside the click handler.
        type(find, R.id.yzm_et, sms + "9");
        find.findViewById(R.id.submit).performClick();
        assertEquals("验证码错误", Jobs.toast());
        type(find, R.id.yzm_et, sms);
        find.findViewById(R.id.submit).performClick();

        ResetPwdActivity reset = Jobs.next(find);
        type(reset, R.id.pwd, "second17");
        // The confirmation differs from the password (second17 against second71), so submit shows
        // the mismatch toast at once.
        type(reset, R.id.surePwd, "second71");
        reset.findViewById(R.id.submit).performClick();
        assertEquals("两次输入不匹配", Jobs.toast());
        type(reset, R.id.surePwd, "second17");
        reset.findViewById(R.id.submit).performClick();
        // A started activity shows that the server accepted the reset; the result page it opens is
        // then waited out.
        assertTrue(Jobs.waitFor(() -> shadowOf(reset).peekNextStartedActivity() != null));
        closes(Jobs.next(reset));
        // Logging in with the new password proves the server stored it.
        Jobs.login("forget17", "second17");

        // the reset sigen served once: a second reset with it is refused
        reset.findViewById(R.id.submit).performClick();
        // The refusal comes back from the server, which is why this toast is awaited rather than
        // read at once.
        assertTrue(Jobs.waitFor(() -> "验签值不匹配".equals(Jobs.toast())));
    }

    /**
     * Goes UserCentre, then SetActivity, then ChangePwdActivity: a wrong old password fails, a
     * five-character new one fails, and the right values succeed and log the user out.
     */
    @Test public void changesThePasswordFromTheSettings() throws Exception {
        newUser("change17", "13900000018", "first18a");
        Jobs.login("change17", "first18a");
        UserCentre centre = Robolectric.buildActivity(UserCentre.class).setup().get();
        centre.findViewById(R.id.set).performClick();
        SetActivity set = Jobs.next(centre);
        set.findViewById(R.id.changePwd).performClick();
        ChangePwdActivity change = Jobs.next(set);
        type(change, R.id.oldPwdEt, "first18b");
        type(change, R.id.newPwdEt, "second18");
        type(change, R.id.againPwdEt, "second18");
        change.findViewById(R.id.submit).performClick();
        // The toast is asserted without waiting, so this refusal is decided in the click handler,
        // before any server call.
        assertEquals("修改失败,失败原因(两次密码不匹配或旧密码错误)", Jobs.toast());
        // The old password is still wrong and the confirmation still reads second18, yet only the
        // length toast appears, so length is checked first.
        type(change, R.id.newPwdEt, "short");
        change.findViewById(R.id.submit).performClick();
        assertEquals("密码至少是6位", Jobs.toast());
        type(change, R.id.oldPwdEt, "first18a");
        type(change, R.id.newPwdEt, "second18");
        change.findViewById(R.id.submit).performClick();
        assertTrue(Jobs.waitFor(() -> shadowOf(change).peekNextStartedActivity() != null));
        closes(Jobs.next(change));
        // A successful change clears the session signature, leaving the user logged out.
        assertEquals("", Constant.sigen);
        // The stored password in the person preferences becomes the Base64 encoding of the new
        // password.
        assertEquals(Base64Util.encode("second18"),
                change.getSharedPreferences("person", Context.MODE_PRIVATE).getString("userpwd", ""));
        // Logging in with second18 proves the server changed the password, not only the device.
        Jobs.login("change17", "second18");
    }

    @Test public void changeThatCannotReachTheServerShowsTheFailurePage() throws Exception {
        newUser("fail17", "13900000019", "first19a");
        Jobs.login("fail17", "first19a");
        // The URL is saved and restored in finally, because the static field would otherwise break
        // every later test that changes a password.
        String url = Constant.userResetPassword_url;
        // Nothing answers on this local port, so the request fails and the failure page opens
        // instead of the success page.
        Constant.userResetPassword_url = "http://127.0.0.1:9/userResetPassword_mob.shtml";
        try {
            ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
            type(change, R.id.oldPwdEt, "first19a");
            type(change, R.id.newPwdEt, "second19");
            type(change, R.id.againPwdEt, "second19");
            change.findViewById(R.id.submit).performClick();
            assertTrue(Jobs.waitFor(() -> shadowOf(change).peekNextStartedActivity() != null));
            Activity failed = Jobs.next(change);
            assertEquals(ResetPwdFailActivity.class, failed.getClass());
            closes(failed);
            // After the failed change, Constant.pwd still holds the old password.
            assertEquals("first19a", Constant.pwd);
        } finally {
            Constant.userResetPassword_url = url;
        }
    }
}
