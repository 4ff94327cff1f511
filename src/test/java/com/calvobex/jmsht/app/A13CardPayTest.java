/*
 * Tests for paying an order by card. noCardPay makes a fresh order with
 * A12ConfirmAndPayTest.confirm, lets Alipay leave it unpaid, and passes the WAP intent's amount
 * and order number into NoCardPayActivity. From there, follow and row move from screen to screen
 * by consuming each started intent and building the activity it names. sms reads the code the
 * local server sent to a phone. Each test starts with the click throttle reset and a logged-in
 * user, and ends with a logout.
 */
package com.calvobex.jmsht.app;

import static com.calvobex.jmsht.app.A11GoodsDetailTest.login;
import static com.calvobex.jmsht.app.A11GoodsDetailTest.next;
import static com.calvobex.jmsht.app.A11GoodsDetailTest.text;
import static com.calvobex.jmsht.app.A11GoodsDetailTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.TestServer;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A13: pay an order awaiting payment with a bound card or a new debit or credit card; the server sends and checks the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class A13CardPayTest {
    /**
     * The phone number that codes are requested for and read back from.
     */
    static final String PHONE = "13800000001";

    @BeforeClass public static void server() {
        TestServer.start();
    }

    @Before public void order() throws Exception {
        new A12ConfirmAndPayTest().noDoubleClickGuard();
        login("testuser", "secret123");
    }

    @After public void logOut() {
        new A11GoodsDetailTest().logOut();
    }

    /** The card-pay entry for a fresh order that Alipay left unpaid. */
    static Activity noCardPay() throws Exception {
        Activity a = A12ConfirmAndPayTest.confirm("1");
        a.findViewById(R.id.nowbuy).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent wap = next();
        // NoCardPayActivity reads the amount from "money" and the order number from "orderno",
        // both taken from the WAP intent.
        return open(NoCardPayActivity.class, new Intent().putExtra("money", wap.getStringExtra("pmoney"))
                .putExtra("orderno", wap.getStringExtra("out_trade_no")));
    }

    static Activity open(Class<? extends Activity> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Clicks a button, consumes the intent it started and builds the activity that intent names. A
     * class that cannot be found becomes an AssertionError, so the test fails instead of erroring.
     */
    static Activity follow(Activity from, int button) {
        from.findViewById(button).performClick();
        Intent i = next();
        try {
            return open(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Activity row(Activity list, int position) throws Exception {
        ListView lv = list.findViewById(R.id.bankListView);
        // The bank list loads in the background, so this waits until it holds more than position
        // rows. populateItems then creates the row views so the item click can reach the row.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > position);
        shadowOf(lv).populateItems();
        shadowOf(lv).performItemClick(position);
        Intent i = next();
        return open(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
    }

    static String sms() throws Exception {
        return sms(PHONE);
    }

    /** The code the SMS gateway stand-in delivered to PHONE. */
    static String sms(String phone) throws Exception {
        // Reads the outbox of the local server for this phone and takes the first run of six
        // digits. If there is no such run, m.group throws IllegalStateException.
        try (InputStream in = new URL(Constant.url + "/sms/outbox?phone=" + phone).openStream()) {
            Matcher m = Pattern.compile("(\\d{6})").matcher(new String(in.readAllBytes(), "UTF-8"));
            m.find();
            return m.group(1);
        }
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
        shadowOf(a).setCurrentFocus(a.findViewById(id));
    }

    /**
     * Clicks pay, waits for the next screen and requires it to be the success page.
     */
    static void paid(Activity a, int button) throws Exception {
        a.findViewById(button).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ExchangeSucceedActivity.class.getName(), next().getComponent().getClassName());
    }

    /** Asks the server for a code from GetCodeActivity; the answer shows as a toast. */
    static void send(Activity g) throws Exception {
        type(g, R.id.phoneEt, PHONE);
        // Clears earlier toasts so the wait below only ends on the answer to this request.
        ShadowToast.reset();
        g.findViewById(R.id.yzmBtn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test public void payWithABoundCard() throws Exception {
        Activity cards = follow(noCardPay(), R.id.selectCard);
        // Row 1 is a credit card: its expiry field starts empty with a hint and sits two levels
        // below ll1. Paying without an expiry is refused with "请完善信息".
        Activity credit = row(cards, 1); // a credit card asks its expiry beside its CVN2, and sends none not picked
        TextView expiry = credit.findViewById(R.id.timeBtn);
        assertEquals("", expiry.getText().toString());
        assertTrue(expiry.getHint().toString().contains("有效期"));
        assertSame(credit.findViewById(R.id.ll1), expiry.getParent().getParent());
        type(credit, R.id.yzmEt, "123456");
        type(credit, R.id.cvn2Et, "123");
        credit.findViewById(R.id.pay).performClick();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
        expiry.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 7 is August, and 2027-08 shows as 2708.
        picker.updateDate(2027, 7, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "2708".equals(expiry.getText().toString())); // YYMM
        // Row 0 is the bound debit card of 中国工商银行; an empty code is refused before any request is
        // sent.
        Activity g = row(cards, 0);
        assertEquals("中国工商银行", text(g, R.id.bankName));
        type(g, R.id.yzmEt, "");
        g.findViewById(R.id.pay).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        send(g);
        // A leading "0" makes a seven-digit code, which cannot match the one that was sent.
        type(g, R.id.yzmEt, "0" + sms()); // a wrong code fails the payment
        g.findViewById(R.id.pay).performClick();
        waitFor(() -> shadowOf(g).peekNextStartedActivity() != null);
        assertEquals(ExchangeFailActivity.class.getName(), next().getComponent().getClassName());

        // A new screen built from the same intent pays the same order with the same card, so a
        // fresh code is needed.
        Activity retry = open(GetCodeActivity.class, g.getIntent());
        send(retry);
        type(retry, R.id.yzmEt, sms());
        paid(retry, R.id.pay);

        // Asking for a code on an order that is already paid leads to HomeTabActivity.
        Activity again = open(GetCodeActivity.class, g.getIntent()); // the order is paid now
        send(again);
        assertEquals(HomeTabActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test public void payWithANewDebitCard() throws Exception {
        // addCard, then storagecard, then bank row 3 opens the form for a new debit card.
        Activity s = row(follow(follow(noCardPay(), R.id.addCard), R.id.storagecard), 3);
        type(s, R.id.phone_et, "张三");
        type(s, R.id.bankcardnumber, "6217001234567890");
        type(s, R.id.shenfennumber, "110101199001011234");
        // A seven-digit phone number is refused before any code is sent.
        type(s, R.id.phone_et1, "1380000");
        s.findViewById(R.id.yzm_btn).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(s, R.id.phone_et1, "138 0000 0001"); // PHONE written with spaces: both the code and the submit take it
        s.findViewById(R.id.yzm_btn).performClick();
        waitFor(() -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        type(s, R.id.yzm_et, sms());
        paid(s, R.id.submit);
    }

    @Test public void payWithANewCreditCard() throws Exception {
        // addCard, then xinyongcard, then bank row 11 opens the form for a new credit card.
        Activity x = row(follow(follow(noCardPay(), R.id.addCard), R.id.xinyongcard), 11);
        type(x, R.id.phone_et, "张三");
        type(x, R.id.bankcardnumber, "6225881234567890");
        type(x, R.id.shenfennumber, "110101199001011234");
        type(x, R.id.phone_et1, PHONE);
        x.findViewById(R.id.yzm_btn).performClick();
        waitFor(() -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        type(x, R.id.yzm_et, sms());
        type(x, R.id.month, "08");
        type(x, R.id.year, "2027");
        type(x, R.id.cvnet, "123");
        x.findViewById(R.id.submit).performClick();
        // A four-digit year is refused; "27" passes and the payment succeeds.
        assertEquals("信用卡有效期必须为2位数", ShadowToast.getTextOfLatestToast());
        type(x, R.id.year, "27");
        paid(x, R.id.submit);
    }
}
