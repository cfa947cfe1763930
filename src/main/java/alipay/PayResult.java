package alipay;

/**
 * 支付宝支付结果："resultStatus={9000};memo={...};result={...}"，取出 resultStatus。
 */
public class PayResult {

	private String resultStatus = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus=")) {
				resultStatus = value(part, "resultStatus=");
			}
		}
	}

	// key={value} 中大括号里的内容
	private static String value(String part, String key) {
		String v = part.substring(key.length());
		if (v.startsWith("{") && v.endsWith("}")) {
			v = v.substring(1, v.length() - 1);
		}
		return v;
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
