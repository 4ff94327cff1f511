/*
 * Sends one consume request asynchronously through the QDNet singleton and passes the parsed
 * QDConsumeBean to a listener. The listener field is read when the response arrives, not when the
 * request is sent. So setListener may follow startConsumeThread if it comes before the response;
 * with no listener the bean is dropped.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.net.QDNet;
import com.prilalix.net.QDNetRequestListener;
import com.prilalix.net.QDNetResponse;
import com.prilalix.qdpayplugin.listener.INetErrorListener;
import com.prilalix.qdpayplugin.net.consume.QDConsumeBean;
import com.prilalix.qdpayplugin.net.consume.QDConsumeRequest;
import com.prilalix.qdpayplugin.net.consume.QDConsumeResponse;
import com.prilalix.qdpayplugin.ui.listener.QDConsumeListener;

public class QDConsume {
	private QDConsumeRequest consumeRequest;
	private QDConsumeListener listener;

	public QDConsume(QDConsumeRequest request) {
		consumeRequest = request;
	}

	public void startConsumeThread(INetErrorListener errorlistener) {
		// The error listener is attached to the request itself before sending, so network failures
		// go to it, not to QDConsumeListener.
		consumeRequest.setErrorListener(errorlistener);
		QDNet.getInstance().sendNetRequestAyn(consumeRequest,
				new QDNetRequestListener() {
					@Override
					public void onResponse(QDNetResponse response) {
						QDConsumeBean bean = (QDConsumeBean) ((QDConsumeResponse) response).getbean();
						if (null != listener) {
							listener.getQDConsumeBean(bean);
						}
					}

				});
	}

	public QDConsumeListener getListener() {
		return listener;
	}

	public void setListener(QDConsumeListener listener) {
		this.listener = listener;
	}
}
