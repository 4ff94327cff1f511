package com.calvobex.jmsht.util;

import android.webkit.WebChromeClient;

/**
 * 支付网页的 WebChromeClient：网页的 alert/confirm 等由系统默认的对话框显示
 */
public class MyWebChromeClient extends WebChromeClient {
}
