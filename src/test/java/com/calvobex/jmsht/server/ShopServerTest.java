package com.calvobex.jmsht.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.TestServer;
import com.calvobex.jmsht.util.Net;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stand-in server's rules as the app meets them through Net: log-in and the sigen check. */
@RunWith(RobolectricTestRunner.class)
public class ShopServerTest {
    @BeforeClass public static void server() {
        TestServer.start();
    }

    static JSONObject call(String url, String... keyValues) throws Exception {
        String s = Net.getJson(url, keyValues);
        return new JSONObject(s.substring(1, s.length() - 1));
    }

    @Test public void loginGivesSigenAndWrongPasswordGets10001() throws Exception {
        JSONObject ok = call(Constant.login_url, "phone", "testuser", "password", "secret123");
        assertEquals("10000", ok.getString("status"));
        assertEquals(32, ok.getString("sigen").length());
        assertTrue(ok.getString("portrait").startsWith(Constant.url + "/files/"));
        assertEquals("10001", call(Constant.login_url, "phone", "testuser", "password", "secret124").getString("status"));
    }

    @Test public void wrongSigenIsRefusedWith10007() throws Exception {
        String sigen = call(Constant.login_url, "phone", "13800000002", "password", "buyer456").getString("sigen");
        assertEquals("10007", call(Constant.userResetPassword_url, "sigen", sigen + "x", "password", "buyer456").getString("status"));
        assertEquals("10000", call(Constant.userResetPassword_url, "sigen", sigen, "password", "buyer456").getString("status"));
    }
}
