/*
 * No-op text-reply hooks; the util AsyncHttpUtil handler calls onCallBack or onError, then
 * onFinish.
 */
package com.calvobex.jmsht.util;

public class XmlCallBack {

	public void onCallBack(String response) {
	}

	public void onError(String errorMsg) {
	}

	public void onFinish() {
	}
}
