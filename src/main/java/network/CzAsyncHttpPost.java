package network;

import org.apache.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 异步POST：把参数以表单发到 CzAsyncHttpGet.CzApiURL，返回内容（失败为 null）交给主线程的 listener。
 */
public class CzAsyncHttpPost {

	private final CzAsyncHttpListener listener;
	private final List<NameValuePair> params;

	public CzAsyncHttpPost(CzAsyncHttpListener listener, List<NameValuePair> params) {
		this.listener = listener;
		this.params = params;
	}

	public void execute() {
		StringBuilder form = new StringBuilder();
		try {
			for (NameValuePair p : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			CzAsyncHttpGet.start(listener, CzAsyncHttpGet.CzApiURL, form.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
