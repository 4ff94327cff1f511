/*
 * Tests for registration, from the login screen through the name and password step, the SMS step,
 * the bank card step, the confirmation and the result pages, plus the agreement page. Local checks
 * answer in a tip dialog read by dialogText. Server answers show as dialogs, toasts or started
 * activities. Jobs waits for background work and opens the activity each screen started. The SMS
 * code is read from the local server through A13CardPayTest.sms, and each test ends by clearing
 * Constant.sigen.
 */
package com.calvobex.jmsht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.Jobs;
import com.calvobex.jmsht.testing.TestServer;
import java.util.Map;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A15: register (name and password, SMS code, bank card, confirm, result pages, agreement). */
@RunWith(RobolectricTestRunner.class)
public class A15RegisterTest {
    @BeforeClass public static void server() { TestServer.start(); }

    @After public void logout() { Constant.sigen = ""; }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The text of the showing dialog that has a view ID, "" when none shows. */
    private static String dialogText(int id) {
        // Dialogs that have been closed stay in this list, so only one that is still showing and
        // holds the view counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return ((TextView) d.findViewById(id)).getText().toString();
            }
        }
        return "";
    }

    private static RegistActivity registFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.regist).performClick();
        return Jobs.next(login);
    }

    /**
     * Spinner items may be maps, which match when any value equals the text, or plain values,
     * which match by equality. Settling after the selection lets the next spinner, such as the
     * cities after a province, load before it is used. A missing text fails with that text as the
     * message.
     */
    private static void select(Spinner s, String text) {
        for (int i = 0; i < s.getCount(); i++) {
            Object item = s.getItemAtPosition(i);
            if (item instanceof Map ? ((Map<?, ?>) item).containsValue(text) : text.equals(item)) {
                s.setSelection(i);
                Jobs.settle();
                return;
            }
        }
        throw new AssertionError(text);
    }

    @Test public void registersWithSmsCodeAndBankCard() throws Exception {
        RegistActivity regist = registFromLogin();
        EditText name = regist.findViewById(R.id.phone_et);
        // The name is sent as key events instead of setText, so it passes through the field's key
        // handling as typed input does.
        for (KeyEvent k : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("new_user15".toCharArray())) {
            name.dispatchKeyEvent(k); // typed as on a keyboard: a user name takes letters and "_"
        }
        type(regist, R.id.pwd, "abcdefg");
        regist.findViewById(R.id.regist_next).performClick();
        // Letters alone are refused, because the password needs at least two kinds of characters.
        assertEquals("密码至少由2种字符组合", dialogText(R.id.rg_tip));
        type(regist, R.id.pwd, "abc12345");
        type(regist, R.id.tgm_et, "TG000001");
        regist.findViewById(R.id.regist_next).performClick();
        assertTrue(Jobs.waitFor(() -> shadowOf(regist).peekNextStartedActivity() != null));
        RegistActivity2 step2 = Jobs.next(regist);
        // The server's new user id is passed to the SMS step as "uid".
        assertEquals("1", step2.getIntent().getStringExtra("uid"));

        step2.findViewById(R.id.xieyi).performClick();
        XieyiActivity xieyi = Jobs.next(step2);
        assertTrue(((TextView) xieyi.findViewById(R.id.xieyi)).getText().toString().startsWith("用户注册协议"));

        type(step2, R.id.phone_et, "13900000015");
        step2.findViewById(R.id.yzm_btn).performClick();
        // yzmMap is set once the server has answered the code request; the code can be read from
        // the outbox only after that.
        assertTrue(Jobs.waitFor(() -> ReflectionHelpers.getField(step2, "yzmMap") != null));
        String sms = A13CardPayTest.sms("13900000015"); // the code as the phone receives it
        // The "x" prefix makes the code wrong, so the first submit is refused.
        type(step2, R.id.yzm_et, "x" + sms);
        step2.findViewById(R.id.regist).performClick();
        assertEquals("验证码输入错误", Jobs.toast());
        type(step2, R.id.yzm_et, sms);
        step2.findViewById(R.id.regist).performClick();
        assertTrue(Jobs.waitFor(() -> shadowOf(step2).peekNextStartedActivity() != null));
        assertEquals("new_user15", Constant.username);
        assertEquals("13900000015", Constant.userphone);

        BindBankCardActivity bind = Jobs.next(step2);
        select(bind.findViewById(R.id.bankSpinning), "中国工商银行");
        select(bind.findViewById(R.id.provinceSpinning), "北京市");
        select(bind.findViewById(R.id.citySpinning), "北京市");
        ListView branches = bind.findViewById(R.id.listView);
        // Picking 中国工商银行 in 北京市 loads two branches; submitting before one is checked is refused.
        assertTrue(Jobs.waitFor(() -> branches.getAdapter() != null && branches.getAdapter().getCount() == 2));
        type(bind, R.id.cardNumber, "6222020200112233445");
        type(bind, R.id.name_et, "张三");
        type(bind, R.id.id_et, "110101199001011234");
        bind.findViewById(R.id.submit).performClick();
        assertEquals("请完善您的信息!", Jobs.toast());
        // getView builds row 1 directly so its checkbox can be clicked; that row is the 海淀 branch
        // shown on the confirmation.
        branches.getAdapter().getView(1, null, branches).findViewById(R.id.checkBox1).performClick();
        bind.findViewById(R.id.submit).performClick();
        assertTrue(Jobs.waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null));

        SureRegistActivity sure = Jobs.next(bind);
        assertEquals("中国工商银行北京海淀支行", ((TextView) sure.findViewById(R.id.opBankName)).getText().toString());
        assertEquals("13900000015", ((TextView) sure.findViewById(R.id.phoneNum)).getText().toString());
        sure.findViewById(R.id.submit).performClick();
        assertTrue(Jobs.waitFor(() -> shadowOf(sure).peekNextStartedActivity() != null));
        RegistSucceedActivity done = Jobs.next(sure);
        done.findViewById(R.id.back).performClick();
        assertEquals(HomeTabActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());

        // the same card a second time: the server refuses, the failure page opens
        sure.findViewById(R.id.submit).performClick();
        assertTrue(Jobs.waitFor(() -> shadowOf(sure).peekNextStartedActivity() != null));
        assertEquals(RegistFailActivity.class.getName(), shadowOf(sure).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void nameAndPasswordRulesThenServerChecksNameAndInvitationAndTheAgreementOpens() {
        RegistActivity regist = registFromLogin();
        // Each case holds a name, a password and the expected tip. The name doubles as the
        // assertion message, so a failure shows which case broke.
        String[][] cases = {{"abc", "abc12345", "用户名长度为4-20位字符"}, {"new#user", "abc12345", "用户名特殊字符仅支持 “-” 和 “_” "},
                {"newuser", "abc12", "密码长度为6-20位字符"}, {"newuser", "abc 12345", "密码不能使用空格哦"}, {"newuser", "", "请设置密码"}};
        for (String[] c : cases) {
            type(regist, R.id.phone_et, c[0]);
            type(regist, R.id.pwd, c[1]);
            regist.findViewById(R.id.regist_next).performClick();
            assertEquals(c[0], c[2], dialogText(R.id.rg_tip));
        }
        type(regist, R.id.pwd, "abc12345");
        // The name left from the last case is newuser, so only the invitation code is refused
        // here. buyer02 then gets a different dialog, rd_text, and no next screen.
        type(regist, R.id.tgm_et, "nobody99");
        regist.findViewById(R.id.regist_next).performClick();
        assertTrue(Jobs.waitFor(() -> "该邀请码无效".equals(dialogText(R.id.rg_tip))));
        type(regist, R.id.phone_et, "buyer02");
        regist.findViewById(R.id.regist_next).performClick();
        assertTrue(Jobs.waitFor(() -> "该用户已注册，请直接登录".equals(dialogText(R.id.rd_text))));
        assertEquals(null, shadowOf(regist).getNextStartedActivity());
        regist.findViewById(R.id.xieyi).performClick();
        assertEquals(XieyiActivity.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void smsStepWantsAPhoneNumberAndACodeFirstAndTheCardStepOffersLogin() {
        // Built without extras, so the local checks run with no uid from a first step.
        RegistActivity2 step2 = Robolectric.buildActivity(RegistActivity2.class).setup().get();
        type(step2, R.id.phone_et, "1390000");
        step2.findViewById(R.id.yzm_btn).performClick();
        assertEquals("请输入正确的手机号码", dialogText(R.id.rg_tip));
        type(step2, R.id.phone_et, "13900000016");
        step2.findViewById(R.id.regist).performClick();
        assertEquals("请先获取验证码", Jobs.toast());
        BindBankCardActivity bind = Robolectric.buildActivity(BindBankCardActivity.class).setup().get();
        bind.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
    }
}
