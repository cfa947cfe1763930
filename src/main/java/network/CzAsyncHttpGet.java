package network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步GET：在后台线程请求 url，把返回内容（失败为 null）交给主线程的 listener。
 */
public class CzAsyncHttpGet {

	// 服务器接口地址，调用者在后面接 "func=..." 参数
	public static String CzApiURL = "http://iap.vendor.example/swkd3mi/api.php?";

	static final int TIMEOUT = 15000;

	private final CzAsyncHttpListener listener;
	private final String url;

	public CzAsyncHttpGet(CzAsyncHttpListener listener, String url) {
		this.listener = listener;
		this.url = url;
	}

	public void execute() {
		start(listener, url, null);
	}

	// 后台请求；body 不为 null 时以表单 POST 发送
	static void start(final CzAsyncHttpListener listener, final String url, final byte[] body) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final String response = request(url, body);
				if (listener != null) {
					main.post(new Runnable() {
						public void run() {
							listener.onComplete(response);
						}
					});
				}
			}
		}).start();
	}

	static String request(String url, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
