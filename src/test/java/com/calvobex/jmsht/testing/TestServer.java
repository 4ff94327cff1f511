package com.calvobex.jmsht.testing;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Starts the stand-in shop server once per JVM and sets shop.url/shop.updateimage: call start() before Constant is first loaded (@BeforeClass). */
public final class TestServer {
    public static final String UPLOAD_PATH = "/fileUpload/p/file!upload";

    public static void start() {
        try {
            // Each Robolectric sandbox has its own copy of every class, so a property marks "started", and
            // the server is loaded by the system class loader so that one copy serves every sandbox.
            if (System.getProperty("shop.port") == null) {
                Class<?> server = Class.forName("com.calvobex.jmsht.server.ShopServer", true, ClassLoader.getSystemClassLoader());
                Object s = server.getMethod("start", int.class).invoke(null, 0);
                String url = "http://127.0.0.1:" + server.getMethod("port").invoke(s);
                System.setProperty("shop.updateimage", url + UPLOAD_PATH);
                System.setProperty("shop.url", url);
                System.setProperty("shop.port", url.substring(url.lastIndexOf(':') + 1));
            }
            point(System.getProperty("shop.url"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Re-points this sandbox's server URLs at URL (a sandbox that loaded Constant before the server started holds the fixed address; a closed port stands for a stopped server). */
    public static void point(String url) throws Exception {
        Class<?> constant;
        try {
            constant = Class.forName("com.calvobex.jmsht.Constant");
        } catch (ClassNotFoundException notBuiltYet) {
            return;
        }
        String old = (String) constant.getField("url").get(null);
        if (old.equals(url)) return;
        for (Field f : constant.getFields()) {
            Object v = Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) ? f.get(null) : null;
            if (v instanceof String && ((String) v).startsWith(old)) {
                f.set(null, url + ((String) v).substring(old.length()));
            }
        }
        constant.getField("updateimage").set(null, System.getProperty("shop.updateimage"));
    }
}
