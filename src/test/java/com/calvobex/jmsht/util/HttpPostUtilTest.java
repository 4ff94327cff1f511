package com.calvobex.jmsht.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.TestServer;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The avatar upload as AccountInfoActivity sends it (img file + key) to Constant.updateimage. */
@RunWith(RobolectricTestRunner.class)
public class HttpPostUtilTest {
    @BeforeClass public static void server() {
        TestServer.start();
    }

    static String upload(String key, File file, int[] seen) throws Exception {
        HttpPostUtil uploader = new HttpPostUtil(Constant.updateimage);
        uploader.setOnUploadProcessListener(new HttpPostUtil.OnUploadProcessListener() {
            public void onUploadDone(int responseCode, String message) { seen[2] = responseCode; }
            public void onUploadProcess(int uploadSize) { seen[1] = uploadSize; }
            public void initUpload(int fileSize) { seen[0] = fileSize; }
        });
        uploader.addFileParameter("img", file);
        uploader.addTextParameter("key", key);
        return new String(uploader.send());
    }

    @Test public void uploadsTheFileUnderTheSessionKey() throws Exception {
        String login = Net.getJson(Constant.login_url, "phone", "testuser", "password", "secret123");
        String key = new JSONObject(login.substring(1, login.length() - 1)).getString("key");
        File file = File.createTempFile("head", ".png");
        byte[] bytes = new byte[10000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
        Files.write(file.toPath(), bytes);

        int[] seen = new int[3];
        String result = upload(key, file, seen);
        assertEquals("0", result.split("#")[0]);
        assertArrayEquals(new int[] {10000, 10000, 200}, seen);
        try (InputStream in = new URL(result.substring(27)).openStream()) { // the address the app keeps
            assertArrayEquals(bytes, in.readAllBytes());
        }

        assertTrue(upload(key + "x", file, seen).startsWith("1#")); // not a session's key: refused
    }
}
