/*
 * Builds a card-binding request as one XML-like string and registers it as the single "req"
 * parameter of a JSON network request; createQDNetResponse later supplies the response object that
 * parses the reply. Each constructor argument is placed verbatim in a single-quoted attribute, and
 * the phone type and OS version come from indexes 0 and 1 of Constants.getPhoneMessage().
 */
package com.prilalix.qdpayplugin.net.skydownload;

import android.content.Context;

import com.prilalix.net.QDNetResponse;
import com.prilalix.net.json.QDNetJsonRequest;
import com.prilalix.qdpayplugin.listener.INetErrorListener;
import com.prilalix.qdpayplugin.tools.Constants;

public class QDSkydownLoadRequest extends QDNetJsonRequest{

	QDSkydownloadResponse response; 
	public QDSkydownLoadRequest(Context context, INetErrorListener listener,
			String appsign,
			String pbcclientgid, String apporderid, String eqno,
			String phoneeqno, String displayinfo, String addinfo, String cardno,
			String cardpassword, String trackinfo, String loc, String drivertype,
			String serialnumber, String phoneos,String payeeno,String payeename,
			String payeephone,String payeeemail,String payeesign, String deviceinfo) {
		super(context, listener);
		// Plain concatenation inserts every value unescaped, and a null argument appears as the
		// text null. The type attribute is fixed to bindcard, and the element has no body, only an
		// explicit closing tag.
		String str = "<request "
			 +"type=" + "'"+"bindcard"+"' "
			 +"appsign="  + "'"+appsign +"' "
			 +"pbcclientgid="  + "'"+pbcclientgid +"' "
			 +"apporderid="  + "'"+apporderid +"' "
			 +"eqno="  + "'"+eqno +"' "
			 +"phoneeqno="  + "'"+phoneeqno +"' "
			 +"displayinfo=" + "'"+displayinfo +"' "
			 +"addinfo="  + "'"+addinfo +"' "
			 +"cardno=" + "'" + cardno + "' "
			 +"cardpassword=" + "'" + cardpassword + "' "
			 +"trackinfo="  + "'"+trackinfo +"' "
			 +"loc="  + "'"+loc +"' "
			 +"drivertype="  + "'"+drivertype +"' "
			 +"serialnumber="  + "'"+serialnumber +"' "
			 +"phoneos=" + "'" + phoneos + "' "
			 +"payeeno=" + "'" + payeeno + "' "
			 +"payeename=" + "'" + payeename + "' "
			 +"payeephone=" + "'" + payeephone + "' "
			 +"payeeemail=" + "'" + payeeemail + "' "
			 +"payeesign=" + "'" + payeesign + "' "
			 +"phonetype=" + "'" + Constants.getPhoneMessage()[0] + "' "
			 +"osversion=" + "'" + Constants.getPhoneMessage()[1]+ "' "
			 +"deviceinfo=" + "'" + deviceinfo+ "'"
			 +"></request>";
		addStr_Params("req",str);
		
	}

	@Override
	public QDNetResponse createQDNetResponse() {
		// Each call replaces the stored response, so the field holds only the most recently
		// created one.
		response = new QDSkydownloadResponse(this);
		return response;
	}


}
