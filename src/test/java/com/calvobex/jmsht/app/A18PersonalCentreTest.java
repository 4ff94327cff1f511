/*
 * Covers the personal centre under Robolectric with a local test server: editing account fields
 * (the sex dialog, the birthday picker, e-mail, QQ, phone) and reading them back on the basic-info
 * page, uploading an avatar picked from the gallery, and the centre when logged out. Each
 * logged-in test registers and logs in a user of its own through Net. The editors are driven by
 * edit in one order: a value refused on the device, then optionally a value the server refuses,
 * then one it accepts. Constant.sigen is static, so it is cleared after each test.
 */
package com.calvobex.jmsht.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.Jobs;
import com.calvobex.jmsht.testing.TestServer;
import com.calvobex.jmsht.util.Net;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

/** A18: the personal centre logged in and out; account data (sex, birthday, e-mail, QQ, phone, avatar). */
@RunWith(RobolectricTestRunner.class)
public class A18PersonalCentreTest {
    /**
     * Starts the test server once for the class; the Net calls and every screen here use its URLs.
     */
    @BeforeClass public static void server() { TestServer.start(); }

    /**
     * Clears the static session so the logged-out test and later classes start without a login.
     */
    @After public void logout() { Constant.sigen = ""; }

    /** A user of this test's own, registered on the stand-in as RegistActivity2 does, then logged in. */
    private static void newUser(String name, String phone) throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        Net.getJson(Constant.getCode_url, "phone", phone);
        // The password is derived from the name, e.g. centre18 gets passcentre18; the avatar test
        // relies on this to log in again.
        Net.getJson(Constant.Registered_url, "username", name, "password", "pass" + name, "phone", phone, "uid", "", "mid", "", "imei", "");
        Jobs.login(name, "pass" + name);
    }

    private static void type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        e.requestFocus();
        shadowOf(a).setCurrentFocus(e); // Robolectric's getCurrentFocus() reports only this
        e.setText(text);
    }

    private static String text(Activity a, int id) {
        // Reads the shown text of a TextView or a subclass; any other view type throws
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens an editor from a row of the account screen, types a wrong value, one the server refuses (if any), then a right one. */
    private static void edit(AccountInfoActivity account, int row, int field, String wrong, String wrongToast, String refused,
            String refusedToast, String right) {
        account.findViewById(row).performClick();
        // Jobs.next opens the editor that the row click started.
        Activity editor = Jobs.next(account);
        type(editor, field, wrong);
        editor.findViewById(R.id.surechange).performClick();
        // Asserted without waiting, so the device-side refusal comes straight from the click
        // handler.
        assertEquals(wrongToast, Jobs.toast());
        // Passing null for refused skips the server step, as the QQ editor does.
        if (refused != null) { // the screen stays open and says why
            type(editor, field, refused);
            editor.findViewById(R.id.surechange).performClick();
            assertTrue(Jobs.waitFor(() -> refusedToast.equals(Jobs.toast())));
            // The editor staying open is what tells a server refusal apart from success, where it
            // finishes.
            assertFalse(editor.isFinishing());
        }
        type(editor, field, right);
        editor.findViewById(R.id.surechange).performClick();
        // Success is recognised only by the editor finishing itself.
        assertTrue(Jobs.waitFor(editor::isFinishing));
    }

    private static Dialog shownDialogWith(int id) {
        // Picks the first dialog still showing that contains the view; get throws
        // NoSuchElementException when none does, which fails the test.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(id) != null).findFirst().get();
    }

    @Test public void editsAccountDataFromThePersonalCentre() throws Exception {
        newUser("centre18", "13900000020");
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // Lets pending work finish before the current tab's activity is read.
        Jobs.settle();
        UserCentre centre = (UserCentre) home.getLocalActivityManager().getCurrentActivity();
        centre.findViewById(R.id.AccountInfo).performClick();
        AccountInfoActivity account = Jobs.next(centre);
        // A new user shows the default sex and the phone given at registration.
        assertEquals("保密", text(account, R.id.sex));
        assertEquals("13900000020", text(account, R.id.phoneEt));

        account.findViewById(R.id.relativeLayout4).performClick();
        // The sex row opens a dialog; the man option updates the row asynchronously, hence the
        // wait.
        shownDialogWith(R.id.man).findViewById(R.id.man).performClick();
        assertTrue(Jobs.waitFor(() -> "男".equals(text(account, R.id.sex))));
        account.findViewById(R.id.pickdate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in updateDate, so 4 is May: the basic-info page later shows
        // 1991-05-03.
        date.updateDate(1991, 4, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.settle();
        // The e-mail without an @ fails on the device; the one with an IP-address host passes that
        // check but is refused by the server.
        edit(account, R.id.info_mail, R.id.userN_et, "centre18.example.com", "请输入正确邮箱...", "centre18@10.0.0.1", "资料格式不正确",
                "centre18@example.com");
        // The QQ editor has no server refusal in this test, so null skips that step.
        edit(account, R.id.relativeLayout7, R.id.qq_et1, "0123", "我读得书少，你不要骗我...", null, null, "20181818");
        // Ten digits fail on the device; 13800000002 is valid but already used by another account,
        // so the server refuses it.
        edit(account, R.id.relativeLayout8, R.id.userN_et, "1390000002", "请输入正确手机号...", "13800000002", "手机号已被使用",
                "13900000021");

        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.baseMessage).performClick();
        BasicInfoActivity basic = Jobs.next(user);
        // The eight shown fields are joined with spaces so one assertion compares them all; a new
        // user has 0 points and no default address.
        String[] shown = {text(basic, R.id.userName), text(basic, R.id.sex), text(basic, R.id.birthday), text(basic, R.id.email),
                text(basic, R.id.qq), text(basic, R.id.phone), text(basic, R.id.integral), text(basic, R.id.defaultaddress)};
        assertEquals("centre18 男 1991-05-03 centre18@example.com 20181818 13900000021 0 请添加收货地址", String.join(" ", shown));
        basic.findViewById(R.id.change).performClick();
        // The change button starts the account screen again.
        assertEquals(AccountInfoActivity.class.getName(), shadowOf(basic).getNextStartedActivity().getComponent().getClassName());
    }

    /** The gallery answers PICK with FILE, in a row whose one column is COLUMN. */
    private static void pick(Activity account, Intent pick, String column, File file) {
        // Any URI works as long as setCursor and the result intent use the same one.
        Uri uri = Uri.parse("content://gallery.test/images/18");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(java.util.Arrays.asList(column));
        row.setResults(new Object[][] {{file.getPath()}});
        shadowOf(account.getContentResolver()).setCursor(uri, row);
        // Delivers the gallery result to the activity as if the picker had returned it.
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test public void uploadsAnAvatarPickedFromTheGallery() throws Exception {
        newUser("avatar18", "13900000022");
        String before = Constant.portrait;
        // The seed image is copied into a temp folder, so the test can check afterwards that the
        // upload left the picked file unchanged.
        File picked = new File(Files.createTempDirectory("gallery").toFile(), "me.png");
        Files.copy(Paths.get("stubs/server/seed/files/head.png"), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        AccountInfoActivity account = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        Jobs.settle();
        account.findViewById(R.id.relativeLayout2).performClick();
        shownDialogWith(R.id.btn_pick_photo).findViewById(R.id.btn_pick_photo).performClick();
        // The pick button started an activity for a result, and its intent is reused for all three
        // results below.
        Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        pick(account, pick, "_display_name", picked); // a provider that gives no file path
        // Without the DATA column no path is found, so the wrong-file toast appears.
        assertTrue(Jobs.waitFor(() -> "选择图片文件不正确".equals(Jobs.toast())));
        // Saved so the working upload URL can be restored for the third attempt.
        String imageServer = Constant.updateimage;
        Constant.updateimage = "http://127.0.0.1:1" + TestServer.UPLOAD_PATH; // the image server is down
        pick(account, pick, MediaStore.Images.Media.DATA, picked);
        assertTrue(Jobs.waitFor(() -> "连接服务器失败".equals(Jobs.toast())));
        // A failed upload leaves the stored avatar address unchanged.
        assertEquals(before, Constant.userIcAddr);
        Constant.updateimage = imageServer;
        pick(account, pick, MediaStore.Images.Media.DATA, picked);
        assertTrue(Jobs.waitFor(() -> "头像上传成功".equals(Jobs.toast())));
        assertArrayEquals("the picked photo stays as it was", Files.readAllBytes(Paths.get("stubs/server/seed/files/head.png")),
                Files.readAllBytes(picked.toPath()));
        // The new address must be a file on the local server named by 24 word characters plus
        // .png; on failure the actual value is the assertion message.
        assertTrue(Constant.userIcAddr, Constant.userIcAddr.matches("http://127\\.0\\.0\\.1:\\d+/files/\\w{24}\\.png"));

        Jobs.login("avatar18", "passavatar18");
        // Logging in again returns the uploaded image as the portrait, so the server kept it.
        assertEquals(Constant.userIcAddr, Constant.portrait);
        assertTrue(!Constant.portrait.equals(before));
    }

    @Test public void loggedOutCentreHidesTheAccountAndSendsRowsToLogin() {
        // An empty sigen is how these tests mean logged out.
        Constant.sigen = "";
        UserCentre centre = Robolectric.buildActivity(UserCentre.class).setup().get();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ll_login).getVisibility());
        assertEquals(View.INVISIBLE, centre.findViewById(R.id.set).getVisibility());
        for (int row : new int[] {R.id.ll1, R.id.myintegral, R.id.mybankcard}) {
            centre.findViewById(row).performClick();
            // getNextStartedActivity consumes each intent, so every row is checked against the
            // start that its own click made.
            assertEquals(LoginActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
