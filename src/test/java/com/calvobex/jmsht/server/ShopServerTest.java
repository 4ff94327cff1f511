package com.calvobex.jmsht.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    // Constant (login_url, userResetPassword_url) is not in the build yet: the same addresses from shop.url.
    static final String LOGIN = "/Login_mob.shtml", RESET_PASSWORD = "/userResetPassword_mob.shtml";

    static String url() {
        return System.getProperty("shop.url");
    }

    static JSONObject call(String path, String... keyValues) throws Exception {
        String s = Net.getJson(url() + path, keyValues);
        return new JSONObject(s.substring(1, s.length() - 1));
    }

    @Test public void loginGivesSigenAndWrongPasswordGets10001() throws Exception {
        JSONObject ok = call(LOGIN, "phone", "testuser", "password", "secret123");
        assertEquals("10000", ok.getString("status"));
        assertEquals(32, ok.getString("sigen").length());
        assertTrue(ok.getString("portrait").startsWith(url() + "/files/"));
        assertEquals("10001", call(LOGIN, "phone", "testuser", "password", "secret124").getString("status"));
    }

    @Test public void wrongSigenIsRefusedWith10007() throws Exception {
        String sigen = call(LOGIN, "phone", "13800000002", "password", "buyer456").getString("sigen");
        assertEquals("10007", call(RESET_PASSWORD, "sigen", sigen + "x", "password", "buyer456").getString("status"));
        assertEquals("10000", call(RESET_PASSWORD, "sigen", sigen, "password", "buyer456").getString("status"));
    }
}
