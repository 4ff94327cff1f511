package com.prilalix.net;

import com.prilalix.beans.QDBean;
import com.prilalix.net.json.QDJsonParser;

import org.json.JSONObject;

/**
 * Reply of one request. A JSON reply goes through the parser the subclass names; the two XML
 * requests override parse.
 */
public class QDNetResponse {
	protected QDNetRequest request;
	protected QDBean bean;

	public QDNetResponse(QDNetRequest request) {
		this.request = request;
	}

	/** The parser for a JSON reply; null for replies read otherwise. */
	protected QDJsonParser createParser() {
		return null;
	}

	public void parse(String body) throws Exception {
		QDJsonParser parser = createParser();
		JSONObject json = new JSONObject(body);
		parser.parseJSON(json);
		bean = parser.getBean();
		bean.setServerJSON(json);
	}

	/** Reads the attributes of an XML reply's root element (rescode, resmsg) into the bean. */
	protected void parseXml(String body, QDBean xmlBean) throws Exception {
		org.xmlpull.v1.XmlPullParser parser = android.util.Xml.newPullParser();
		parser.setInput(new java.io.StringReader(body));
		while (parser.next() != org.xmlpull.v1.XmlPullParser.START_TAG) {
		}
		xmlBean.setReturnCode(parser.getAttributeValue(null, "rescode"));
		xmlBean.setDesc(parser.getAttributeValue(null, "resmsg"));
		bean = xmlBean;
	}

	public QDBean getbean() {
		return bean;
	}

	public QDNetRequest getRequest() {
		return request;
	}
}
