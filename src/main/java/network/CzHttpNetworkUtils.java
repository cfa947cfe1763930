package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 网络状态、时间戳与 md5。
 */
public class CzHttpNetworkUtils {

	/**
	 * 没有连接的网络时返回 -1，否则返回网络类型（ConnectivityManager.TYPE_*）。
	 */
	public static int checkNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	/**
	 * 时间戳：当前的秒数。
	 */
	public static String ts() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * 字符串 UTF-8 编码的 md5，小写十六进制。
	 */
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
