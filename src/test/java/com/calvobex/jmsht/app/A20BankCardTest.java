/*
 * Drives the bank-card screens under Robolectric against the test server: each test logs in, opens
 * the card list from the personal centre, walks into the add screen and checks the toast each
 * submission raises. The list's adapter holds one row more than there are cards, the add button's
 * row, so counts subtract one and the add row's position equals the card count. clean() runs after
 * each test, logs both users in again over Net, deletes every card except ids 601 and 602 and
 * blanks Constant.sigen, so each test starts from the same server lists.
 */
package com.calvobex.jmsht.app;

import static com.calvobex.jmsht.app.A19AddressTest.toast;
import static com.calvobex.jmsht.app.A19AddressTest.unframe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.Jobs;
import com.calvobex.jmsht.testing.TestServer;
import com.calvobex.jmsht.util.Net;
import java.lang.reflect.Method;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A20: bank cards: list, add (bank, card number, name, ID on the ID keypad; the server checks card and ID), delete. */
@RunWith(RobolectricTestRunner.class)
public class A20BankCardTest {
    @BeforeClass public static void server() { TestServer.start(); }

    /** Drops the cards the tests added. */
    @After public void clean() throws Exception {
        for (String[] u : new String[][] { { "testuser", "secret123" }, { "buyer02", "buyer456" } }) {
            // The login answer is framed, so unframe strips that before the JSON is read; its
            // sigen authorises the list and delete calls that follow.
            String sigen = new JSONObject(unframe(Net.getJson(Constant.login_url, "phone", u[0], "password", u[1]))).getString("sigen");
            JSONArray cards = new JSONObject(unframe(Net.getJson(Constant.queryUserBankCard_url, "sigen", sigen))).getJSONArray("bankcardlist");
            for (int i = 0; i < cards.length(); i++) {
                String id = cards.getJSONObject(i).getString("id");
                // String.matches must match the whole id, so only "601" and "602" survive; an id
                // such as "6010" is deleted.
                if (!id.matches("60[12]")) Net.getJson(Constant.delUserBankCard_url, "sigen", sigen, "id", id);
            }
        }
        // Blanks the static session token so it does not carry into the next test.
        Constant.sigen = "";
    }

    @Test public void listsAddsASecondCardAndDeletesIt() {
        Jobs.login("testuser", "secret123");
        Activity centre = A19AddressTest.centre();
        centre.findViewById(R.id.mybankcard).performClick();
        ActivityController<MyBankCardActivity> c = A19AddressTest.follow(centre, MyBankCardActivity.class);
        MyBankCardActivity cards = c.get();
        ListView list = cards.findViewById(R.id.bankList);
        // Two cards plus the add row.
        assertEquals(2, list.getAdapter().getCount() - 1);
        // Row 0 shows the number masked, with the first three and last four of its sixteen digits
        // kept.
        assertEquals("622*********0001", text(list.getAdapter().getView(0, null, list), R.id.bankNum));
        // With two cards, position 2 is the add row.
        list.getAdapter().getView(2, null, list).findViewById(R.id.addBankCard).performClick();
        AddBankCardActivity add = Jobs.next(cards);
        assertEquals("张三", text(add.getWindow().getDecorView(), R.id.name_et)); // the bound card's holder
        bank(add, "兴业银行");
        // Eight digits are refused as malformed, and a sixteen-digit number gives the verification
        // failure; changing only its last digit gets it added, and the add screen then finishes.
        submit(add, "62170000", "请输入正确的银行卡号");
        submit(add, "6217000000765435", "银行卡验证失败！");
        submit(add, "6217000000765434", "添加成功");
        assertTrue(add.isFinishing());
        // The pause and resume cycle is what brings the new card into the list, and settle lets
        // that answer land before row 2 is read.
        c.pause().resume();
        Jobs.settle();
        assertEquals(3, list.getAdapter().getCount() - 1);
        assertEquals("兴业银行", text(list.getAdapter().getView(2, null, list), R.id.bankName));

        // A long press on position 2, the added card, reveals that row's delete button; the row is
        // drawn again from the adapter to see it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
        row.findViewById(R.id.delete).performClick();
        // Delete asks first; the positive button confirms, and the list drops back to two cards.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.settle();
        assertEquals(2, list.getAdapter().getCount() - 1);
    }

    @Test public void firstCardNeedsAValidIdTypedOnTheKeypadAndANewCard() throws Exception {
        Jobs.login("buyer02", "buyer456");
        Activity centre = A19AddressTest.centre();
        centre.findViewById(R.id.mybankcard).performClick();
        MyBankCardActivity cards = Jobs.next(centre);
        ListView list = cards.findViewById(R.id.bankList);
        // buyer02 has no cards, so the adapter's only row is the add row at position 0.
        assertEquals(0, list.getAdapter().getCount() - 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.addBankCard).performClick();
        AddBankCardActivity add = Jobs.next(cards);
        EditText id = add.findViewById(R.id.id_et);
        KeyboardView keypad = add.findViewById(R.id.customKeyboard);
        shadowOf(add).setCurrentFocus(id); // the finger on the field (Robolectric's activity tracks focus itself)
        long t = SystemClock.uptimeMillis();
        // A touch down on the ID field is what raises the custom keypad.
        id.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, keypad.getVisibility());
        // getOnKeyboardActionListener is protected on KeyboardView, so it is reached by reflection
        // to press keys without drawing the keyboard.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        KeyboardView.OnKeyboardActionListener keys = (KeyboardView.OnKeyboardActionListener) listener.invoke(keypad);
        // Each char widens to its code and the keypad writes that digit into the focused field, as
        // the later check of the field's text shows.
        for (char ch : "110105199003071238".toCharArray()) keys.onKey(ch, null);
        ((EditText) add.findViewById(R.id.name_et)).setText("王五");
        // With this ID ending in 8 the server refuses the identity; the last digit is then deleted
        // and replaced with 9.
        submit(add, "6225880012345675", "身份证验证失败！");
        keys.onKey(-5, null); // delete
        keys.onKey('9', null);
        assertEquals("110105199003071239", id.getText().toString());
        // A number that is already bound is refused before a fresh number adds the first card.
        submit(add, "6222020000000001", "该银行卡已被绑定");
        submit(add, "6225880012345675", "添加成功");
        // Reads the server's list with the session token the login left in Constant, to check that
        // the typed name and number were stored.
        JSONObject card = new JSONObject(unframe(Net.getJson(Constant.queryUserBankCard_url, "sigen", Constant.sigen)))
                .getJSONArray("bankcardlist").getJSONObject(0);
        assertEquals("王五", card.getString("realname"));
        assertEquals("6225880012345675", card.getString("bankcardno"));
    }

    /**
     * Selects each item whose label contains NAME, so the last match wins; an absent bank leaves
     * the selection as it was.
     */
    private static void bank(AddBankCardActivity add, String name) {
        Spinner banks = add.findViewById(R.id.bankSpinning);
        for (int i = 0; i < banks.getCount(); i++) {
            if (banks.getAdapter().getItem(i).toString().contains(name)) banks.setSelection(i);
        }
        Jobs.settle();
    }

    /**
     * Focuses and fills the card number, submits, settles and requires exactly ANSWER as the
     * latest toast; other fields keep what was typed earlier, so successive calls build on each
     * other.
     */
    private static void submit(AddBankCardActivity add, String card, String answer) {
        EditText number = add.findViewById(R.id.cardNumber);
        shadowOf(add).setCurrentFocus(number);
        number.setText(card);
        add.findViewById(R.id.submit).performClick();
        Jobs.settle();
        assertEquals(answer, toast());
    }

    /**
     * Throws if the view lacks ID or it is not a TextView.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
