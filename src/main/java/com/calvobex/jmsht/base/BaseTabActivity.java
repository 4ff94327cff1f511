package com.calvobex.jmsht.base;

import android.app.TabActivity;

/**
 * 底部标签页的基类
 */
@SuppressWarnings("deprecation")
public class BaseTabActivity extends TabActivity {
}
