package com.calvobex.jmsht.app;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
