// Stand-in for the Alipay demo helper OrderInfoUtil2_0: builds the app-pay order parameters and signs them (SHA1withRSA, PKCS#8 key in Base64 as the caller passes it).
package alipayutil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import android.util.Base64;

public class OrderInfoUtil2_0 {

	public static Map<String, String> buildOrderParamMap(String appId, String orderNo, String notifyUrl, String amount) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", appId);
		params.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\""
				+ amount + "\",\"subject\":\"" + orderNo + "\",\"out_trade_no\":\"" + orderNo + "\"}");
		params.put("charset", "utf-8");
		params.put("method", "alipay.trade.app.pay");
		params.put("notify_url", notifyUrl);
		params.put("sign_type", "RSA");
		params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		params.put("version", "1.0");
		return params;
	}

	/** key=value pairs (null values left out), values URL-encoded, keys in order. */
	public static String buildOrderParam(Map<String, String> map) {
		return join(map, true);
	}

	/** "sign=" and the URL-encoded Base64 signature of the raw key=value pairs; empty if the key is unusable. */
	public static String getSign(Map<String, String> map, String rsaKey) {
		String sign = "";
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(join(map, false).getBytes("UTF-8"));
			sign = URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "sign=" + sign;
	}

	private static String join(Map<String, String> map, boolean encode) {
		List<String> keys = new ArrayList<String>(map.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			String value = map.get(key);
			if (value == null)
				continue;
			if (encode) {
				try {
					value = URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new AssertionError(e);
				}
			}
			if (sb.length() > 0)
				sb.append('&');
			sb.append(key).append('=').append(value);
		}
		return sb.toString();
	}
}
