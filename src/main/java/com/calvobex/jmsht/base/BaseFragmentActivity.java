package com.calvobex.jmsht.base;

import android.support.v4.app.FragmentActivity;

/**
 * 各页面的基类（support FragmentActivity）
 */
public class BaseFragmentActivity extends FragmentActivity {
}
