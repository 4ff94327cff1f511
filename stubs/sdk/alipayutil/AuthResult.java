// Stand-in for the Alipay demo helper AuthResult: reads resultStatus and the result_code/auth_code pairs of an auth answer; removeBrackets strips the quotes around the values.
package alipayutil;

import java.util.Map;

public class AuthResult {

	private String resultStatus;
	private String resultCode;
	private String authCode;

	public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		if (rawResult == null)
			return;
		resultStatus = rawResult.get("resultStatus");
		String result = rawResult.get("result");
		if (result == null)
			return;
		for (String pair : result.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0)
				continue;
			String value = pair.substring(eq + 1);
			if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
				value = value.substring(1, value.length() - 1);
			String key = pair.substring(0, eq);
			if (key.equals("result_code"))
				resultCode = value;
			else if (key.equals("auth_code"))
				authCode = value;
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getAuthCode() {
		return authCode;
	}
}
